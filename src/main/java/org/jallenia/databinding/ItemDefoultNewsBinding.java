/*
 * Binds the default news card: a CardView root holding a LinearLayout card body, five ImageViews
 * and two TextViews, each exposed as a final field. inflate reads the layout, optionally adds it
 * to a parent and hands the root to bind. bind resolves the eight children in a fixed order and
 * only then casts the root and builds the holder. Any one missing child stops binding, so the
 * layout must keep every one of these ids.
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

public final class ItemDefoultNewsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout clCard;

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

  private ItemDefoultNewsBinding(@NonNull CardView rootView, @NonNull LinearLayout clCard,
      @NonNull ImageView ivGoToWebsite, @NonNull ImageView ivImage, @NonNull ImageView ivImageNews,
      @NonNull ImageView ivLocked, @NonNull ImageView ivVideo, @NonNull TextView tvTime,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clCard = clCard;
    this.ivGoToWebsite = ivGoToWebsite;
    this.ivImage = ivImage;
    this.ivImageNews = ivImageNews;
    this.ivLocked = ivLocked;
    this.ivVideo = ivVideo;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDefoultNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDefoultNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the root take layout params from parent while the add
    // happens only in the branch below, so the root is added at most once. With attachToParent
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.item_defoult_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDefoultNewsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    // Lookups run in field order and stop at the first null. For example, if clCard and
    // ivGoToWebsite are found but ivImage is not, id still holds R.id.ivImage, the last five
    // lookups never run, and the message names ivImage.
    missingId: {
      id = R.id.clCard;
      LinearLayout clCard = ViewBindings.findChildViewById(rootView, id);
      if (clCard == null) {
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

      // The cast comes after all eight lookups, so a root that is not a CardView surfaces as
      // ClassCastException only when every child is present.
      return new ItemDefoultNewsBinding((CardView) rootView, clCard, ivGoToWebsite, ivImage,
          ivImageNews, ivLocked, ivVideo, tvTime, tvTitle);
    }
    // getResourceName turns the int id held at the failing step into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
