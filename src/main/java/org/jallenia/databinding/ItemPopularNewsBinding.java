/*
 * Binds the item_popular_news layout, a CardView root holding a LinearLayout, six image views and
 * three text views, to typed final fields. inflate builds the view tree and hands its root to
 * bind, and bind can also be called directly on an existing root. bind checks the ten ids one by
 * one and throws on the first absent one, so every field of a returned binding is non-null.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class ItemPopularNewsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout clCard;

  @NonNull
  public final ImageView ivEye;

  @NonNull
  public final ImageView ivGoToWebsite;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivImageNews;

  @NonNull
  public final ImageView ivLocked;

  @NonNull
  public final ImageView ivVideo;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvView;

  /**
   * Only bind calls this, once all ten lookups have succeeded; each argument is stored unchanged
   * in the field of the same name.
   */
  private ItemPopularNewsBinding(@NonNull CardView rootView, @NonNull LinearLayout clCard,
      @NonNull ImageView ivEye, @NonNull ImageView ivGoToWebsite, @NonNull ImageView ivImage,
      @NonNull ImageView ivImageNews, @NonNull ImageView ivLocked, @NonNull ImageView ivVideo,
      @NonNull TextView tvTime, @NonNull TextView tvTitle, @NonNull TextView tvView) {
    this.rootView = rootView;
    this.clCard = clCard;
    this.ivEye = ivEye;
    this.ivGoToWebsite = ivGoToWebsite;
    this.ivImage = ivImage;
    this.ivImageNews = ivImageNews;
    this.ivLocked = ivLocked;
    this.ivVideo = ivVideo;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.tvView = tvView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPopularNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated with parent only for its LayoutParams and is never attached by
   * LayoutInflater; attachToParent true adds it afterwards and needs a non-null parent.
   */
  @NonNull
  public static ItemPopularNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_popular_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CardView, but that is checked only by the cast at the return, after all ten
   * lookups.
   */
  @NonNull
  public static ItemPopularNewsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.clCard;
      LinearLayout clCard = ViewBindings.findChildViewById(rootView, id);
      if (clCard == null) {
        break missingId;
      }

      id = R.id.ivEye;
      ImageView ivEye = ViewBindings.findChildViewById(rootView, id);
      if (ivEye == null) {
        break missingId;
      }

      id = R.id.ivGoToWebsite;
      ImageView ivGoToWebsite = ViewBindings.findChildViewById(rootView, id);
      if (ivGoToWebsite == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.ivImageNews;
      ImageView ivImageNews = ViewBindings.findChildViewById(rootView, id);
      if (ivImageNews == null) {
        break missingId;
      }

      // Example: with clCard through ivImageNews present and ivLocked absent, the break fires
      // here, id stays R.id.ivLocked, and ivVideo, tvTime, tvTitle and tvView are never looked up.
      id = R.id.ivLocked;
      ImageView ivLocked = ViewBindings.findChildViewById(rootView, id);
      if (ivLocked == null) {
        break missingId;
      }

      id = R.id.ivVideo;
      ImageView ivVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivVideo == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvView;
      TextView tvView = ViewBindings.findChildViewById(rootView, id);
      if (tvView == null) {
        break missingId;
      }

      // A complete tree under a root that is not a CardView fails here with ClassCastException,
      // not with the missing-id message.
      return new ItemPopularNewsBinding((CardView) rootView, clCard, ivEye, ivGoToWebsite, ivImage,
          ivImageNews, ivLocked, ivVideo, tvTime, tvTitle, tvView);
    }
    // Converts the recorded int id into a readable resource name before throwing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
