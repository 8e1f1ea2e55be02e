/*
 * Binds the fragment_full_screen_image layout: a FrameLayout root and one PhotoView inside it.
 * bind takes the root as flBackground and looks up only the PhotoView, throwing a
 * NullPointerException with its resource name if it is absent.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;

import org.jallenia.R;

public final class FragmentFullScreenImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flBackground;

  @NonNull
  public final PhotoView fullscreenImageView;

  private FragmentFullScreenImageBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flBackground, @NonNull PhotoView fullscreenImageView) {
    this.rootView = rootView;
    this.flBackground = flBackground;
    this.fullscreenImageView = fullscreenImageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFullScreenImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFullScreenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root gets LayoutParams from parent and the
    // inflated root is returned.
    View root = inflater.inflate(R.layout.fragment_full_screen_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFullScreenImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root doubles as flBackground, so flBackground and getRoot give the same FrameLayout;
      // any other root class fails here with ClassCastException.
      FrameLayout flBackground = (FrameLayout) rootView;

      id = R.id.fullscreenImageView;
      // This is the only ID lookup, so it is also the only cause of the missing-view error below.
      PhotoView fullscreenImageView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenImageView == null) {
        break missingId;
      }

      return new FragmentFullScreenImageBinding((FrameLayout) rootView, flBackground,
          fullscreenImageView);
    }
    // Reached only when fullscreenImageView is missing, so the message always names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
