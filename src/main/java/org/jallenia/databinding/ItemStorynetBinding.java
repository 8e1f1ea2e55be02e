/*
 * Binds the item_storynet layout, a LinearLayout root with a date TextView and a title TextView,
 * to two final fields. inflate builds the tree and passes the root to bind, which finds tvNewsDate
 * and then tvTitle and throws with the name of the first one missing.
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

public final class ItemStorynetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvNewsDate;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; bind calls it only when both text views were found.
   */
  private ItemStorynetBinding(@NonNull LinearLayout rootView, @NonNull TextView tvNewsDate,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvNewsDate = tvNewsDate;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStorynetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because the root is added to it by hand after
   * inflation.
   */
  @NonNull
  public static ItemStorynetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_storynet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout; the cast happens only after both lookups have passed.
   */
  @NonNull
  public static ItemStorynetBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.tvNewsDate;
      TextView tvNewsDate = ViewBindings.findChildViewById(rootView, id);
      if (tvNewsDate == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Both lookups have succeeded by now, so neither field can be null.
      return new ItemStorynetBinding((LinearLayout) rootView, tvNewsDate, tvTitle);
    }
    // Reached only through a break, with id naming whichever of the two lookups failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
