/*
 * Binds the important-news card: a CardView root holding an image and two text views for time and
 * title. inflate reads the layout, optionally adds it to a parent, and hands the root to bind.
 * bind finds the three children in order, throws for the first one missing, and only then casts
 * the root and builds the holder.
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

import org.jallenia.R;

public final class ItemImportantNewsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivImageNews;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  private ItemImportantNewsBinding(@NonNull CardView rootView, @NonNull ImageView ivImageNews,
      @NonNull TextView tvTime, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivImageNews = ivImageNews;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImportantNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImportantNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_important_news, parent, false);
    // The root is added here rather than by the inflater, so it is added at most once.
    // attachToParent true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImportantNewsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    // For example, if ivImageNews is found but tvTime is not, id holds R.id.tvTime when the block
    // is left, tvTitle is never searched, and the message names tvTime.
    missingId: {
      id = R.id.ivImageNews;
      ImageView ivImageNews = ViewBindings.findChildViewById(rootView, id);
      if (ivImageNews == null) {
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

      // The CardView cast runs after all three lookups, so a wrong root type fails with
      // ClassCastException only when every child exists.
      return new ItemImportantNewsBinding((CardView) rootView, ivImageNews, tvTime, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
