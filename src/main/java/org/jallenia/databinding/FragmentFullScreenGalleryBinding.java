/*
 * Binds the fragment_full_screen_gallery layout: its LinearLayout root, a page indicator TextView
 * and a ViewPager2. bind checks the two child IDs in order and throws a NullPointerException
 * naming the first one it cannot find; both inflate overloads end in bind.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import org.jallenia.R;

public final class FragmentFullScreenGalleryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fullscreenContainer;

  @NonNull
  public final TextView pageIndicator;

  @NonNull
  public final ViewPager2 viewPagerFullScreen;

  private FragmentFullScreenGalleryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fullscreenContainer, @NonNull TextView pageIndicator,
      @NonNull ViewPager2 viewPagerFullScreen) {
    this.rootView = rootView;
    this.fullscreenContainer = fullscreenContainer;
    this.pageIndicator = pageIndicator;
    this.viewPagerFullScreen = viewPagerFullScreen;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFullScreenGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFullScreenGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching so the root gets LayoutParams from parent while
    // the call still returns the root itself.
    View root = inflater.inflate(R.layout.fragment_full_screen_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFullScreenGalleryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Not looked up by ID: it is the root view, cast once, so fullscreenContainer and getRoot
      // return the same object; a non-LinearLayout root fails here with ClassCastException before
      // any lookup.
      LinearLayout fullscreenContainer = (LinearLayout) rootView;

      id = R.id.pageIndicator;
      // Searches only below the root, so the root's own ID would never match here.
      TextView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.viewPagerFullScreen;
      ViewPager2 viewPagerFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerFullScreen == null) {
        break missingId;
      }

      return new FragmentFullScreenGalleryBinding((LinearLayout) rootView, fullscreenContainer,
          pageIndicator, viewPagerFullScreen);
    }
    // id still holds the ID of the failed lookup, either pageIndicator or viewPagerFullScreen.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
