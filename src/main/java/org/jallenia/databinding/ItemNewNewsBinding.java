/*
 * Binds the new-news item: a LinearLayout root holding two TextViews, textNewNews and
 * textNewsCount. inflate reads the layout, optionally adds it to a parent, and calls bind. bind
 * finds both children in order and throws for the first one missing. Only when both are present
 * does it cast the root and build the holder.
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

import org.jallenia.R;

public final class ItemNewNewsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textNewNews;

  @NonNull
  public final TextView textNewsCount;

  private ItemNewNewsBinding(@NonNull LinearLayout rootView, @NonNull TextView textNewNews,
      @NonNull TextView textNewsCount) {
    this.rootView = rootView;
    this.textNewNews = textNewNews;
    this.textNewsCount = textNewsCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the parent's layout params without adding the root;
    // the branch below adds it once, and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_new_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewNewsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    // For example, if textNewNews is found but textNewsCount is not, id holds R.id.textNewsCount
    // when the block is left, and the message below names it.
    missingId: {
      id = R.id.textNewNews;
      TextView textNewNews = ViewBindings.findChildViewById(rootView, id);
      if (textNewNews == null) {
        break missingId;
      }

      id = R.id.textNewsCount;
      TextView textNewsCount = ViewBindings.findChildViewById(rootView, id);
      if (textNewsCount == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after both lookups have
      // succeeded.
      return new ItemNewNewsBinding((LinearLayout) rootView, textNewNews, textNewsCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
