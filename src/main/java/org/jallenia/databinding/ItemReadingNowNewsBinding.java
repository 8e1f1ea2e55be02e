/*
 * Binds the item_reading_now_news layout, a CardView root with five image views, two TextViews and
 * a MaterialTextView title, to typed fields. inflate creates the tree and sends its root through
 * bind, which looks up the eight ids in order and throws on the first one it cannot find. A
 * returned binding therefore has every field set and non-null, and getRoot hands back the
 * CardView.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import org.jallenia.R;

public final class ItemReadingNowNewsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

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
  public final TextView tvReadingNow;

  @NonNull
  public final TextView tvTime;

  /**
   * Typed as MaterialTextView rather than TextView, so the layout must declare that class or a
   * subclass under tvTitle, or bind fails with ClassCastException.
   */
  @NonNull
  public final MaterialTextView tvTitle;

  /**
   * Reached only through bind, after every lookup has returned a view; the arguments are stored as
   * given.
   */
  private ItemReadingNowNewsBinding(@NonNull CardView rootView, @NonNull ImageView ivGoToWebsite,
      @NonNull ImageView ivImage, @NonNull ImageView ivImageNews, @NonNull ImageView ivLocked,
      @NonNull ImageView ivVideo, @NonNull TextView tvReadingNow, @NonNull TextView tvTime,
      @NonNull MaterialTextView tvTitle) {
    this.rootView = rootView;
    this.ivGoToWebsite = ivGoToWebsite;
    this.ivImage = ivImage;
    this.ivImageNews = ivImageNews;
    this.ivLocked = ivLocked;
    this.ivVideo = ivVideo;
    this.tvReadingNow = tvReadingNow;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReadingNowNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must not be null because the root is added to it after
   * inflating; LayoutInflater itself never attaches the root here.
   */
  @NonNull
  public static ItemReadingNowNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_reading_now_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CardView, and the cast is the last check, made after the eight lookups.
   */
  @NonNull
  public static ItemReadingNowNewsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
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

      id = R.id.tvReadingNow;
      TextView tvReadingNow = ViewBindings.findChildViewById(rootView, id);
      if (tvReadingNow == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The lookup result is cast to MaterialTextView at this assignment; a plain TextView with
      // this id is not null, so it throws ClassCastException here and never reaches the break.
      id = R.id.tvTitle;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all eight views were found; a root that is not a CardView throws
      // ClassCastException here.
      return new ItemReadingNowNewsBinding((CardView) rootView, ivGoToWebsite, ivImage, ivImageNews,
          ivLocked, ivVideo, tvReadingNow, tvTime, tvTitle);
    }
    // id still holds the lookup that failed, so the exception names that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
