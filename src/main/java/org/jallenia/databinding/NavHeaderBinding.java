/*
 * Binds the nav_header layout, a LinearLayout root with two TextViews, to typed fields. inflate
 * creates the tree and passes its root to bind, which looks up tv_login_in_aki and then tvNumber
 * and throws on the first one missing, so a returned binding always has both fields set.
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

public final class NavHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvLoginInAki;

  @NonNull
  public final TextView tvNumber;

  /**
   * Only bind creates instances, and only once both views have been found.
   */
  private NavHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView tvLoginInAki,
      @NonNull TextView tvNumber) {
    this.rootView = rootView;
    this.tvLoginInAki = tvLoginInAki;
    this.tvNumber = tvNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used for the root's LayoutParams; attachToParent true requires it to be non-null,
   * since addView is called on it afterwards.
   */
  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, which the cast checks only at the return.
   */
  @NonNull
  public static NavHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      // The layout id is tv_login_in_aki while the field is tvLoginInAki; the lookup depends on
      // the id exactly as written here.
      id = R.id.tv_login_in_aki;
      TextView tvLoginInAki = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginInAki == null) {
        break missingId;
      }

      id = R.id.tvNumber;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      // Reached only when both lookups returned views.
      return new NavHeaderBinding((LinearLayout) rootView, tvLoginInAki, tvNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
