/*
 * Binds the app_bar_layout_fullscreen layout, a Toolbar root holding one back-arrow button.
 * inflate builds the tree and calls bind, which requires iv_arrow_back and otherwise throws. The
 * returned instance exposes the button and the toolbar, which is also the getRoot() view.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class AppBarLayoutFullscreenBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageButton ivArrowBack;

  @NonNull
  public final Toolbar toolbar;

  private AppBarLayoutFullscreenBinding(@NonNull Toolbar rootView,
      @NonNull ImageButton ivArrowBack, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.ivArrowBack = ivArrowBack;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarLayoutFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarLayoutFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly. When attachToParent is true the root is added afterward,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.app_bar_layout_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarLayoutFullscreenBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported.
    int id;
    missingId: {
      id = R.id.iv_arrow_back;
      ImageButton ivArrowBack = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowBack == null) {
        break missingId;
      }

      // This is a cast, not a lookup: the root view is the toolbar, so toolbar and rootView hold
      // the same object.
      Toolbar toolbar = (Toolbar) rootView;

      return new AppBarLayoutFullscreenBinding((Toolbar) rootView, ivArrowBack, toolbar);
    }
    // Reachable only when iv_arrow_back is missing, since that is the single lookup here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
