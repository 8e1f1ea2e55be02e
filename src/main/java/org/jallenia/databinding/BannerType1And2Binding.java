/*
 * Binds the banner_type_1_and_2 layout: a FrameLayout root holding a banner image, a close button
 * with its container, and a countdown text. inflate creates the views and passes the root to bind.
 * bind resolves the four children in order and stops at the first missing one with a
 * NullPointerException naming it. fullscreenBannerContainer is the root itself, so the binding
 * exposes it both as that field and through getRoot().
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class BannerType1And2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final LinearLayout closeButtonContainer;

  @NonNull
  public final TextView countdownText;

  /**
   * Refers to the same FrameLayout as rootView.
   */
  @NonNull
  public final FrameLayout fullscreenBannerContainer;

  private BannerType1And2Binding(@NonNull FrameLayout rootView, @NonNull ImageView bannerImage,
      @NonNull ImageButton closeButton, @NonNull LinearLayout closeButtonContainer,
      @NonNull TextView countdownText, @NonNull FrameLayout fullscreenBannerContainer) {
    this.rootView = rootView;
    this.bannerImage = bannerImage;
    this.closeButton = closeButton;
    this.closeButtonContainer = closeButtonContainer;
    this.countdownText = countdownText;
    this.fullscreenBannerContainer = fullscreenBannerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The short form: no parent and no attachment, so the root's layout attributes have no container
   * to be resolved against.
   */
  @NonNull
  public static BannerType1And2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerType1And2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attach set to false keeps the root's layout params fitted to
    // parent, while this method decides whether to add it.
    View root = inflater.inflate(R.layout.banner_type_1_and_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerType1And2Binding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported.
    int id;
    missingId: {
      id = R.id.banner_image;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // close_button_container is checked after close_button, so if both are absent the error
      // names close_button.
      id = R.id.close_button_container;
      LinearLayout closeButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (closeButtonContainer == null) {
        break missingId;
      }

      id = R.id.countdown_text;
      TextView countdownText = ViewBindings.findChildViewById(rootView, id);
      if (countdownText == null) {
        break missingId;
      }

      // Taken by cast because the root cannot be found among its own children. This runs only
      // after all four lookups succeed.
      FrameLayout fullscreenBannerContainer = (FrameLayout) rootView;

      return new BannerType1And2Binding((FrameLayout) rootView, bannerImage, closeButton,
          closeButtonContainer, countdownText, fullscreenBannerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
