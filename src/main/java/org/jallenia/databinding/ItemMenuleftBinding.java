/*
 * Binds the left menu item: a LinearLayout root with one TextView child, exposed as
 * tvChangeLanguage. inflate reads the layout and passes the root to bind. bind finds that child or
 * throws naming its id, then casts the root to LinearLayout.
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

public final class ItemMenuleftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvChangeLanguage;

  private ItemMenuleftBinding(@NonNull LinearLayout rootView, @NonNull TextView tvChangeLanguage) {
    this.rootView = rootView;
    this.tvChangeLanguage = tvChangeLanguage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMenuleftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuleftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root; the branch below does, so a true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_menuleft, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuleftBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.tvChangeLanguage;
      TextView tvChangeLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeLanguage == null) {
        break missingId;
      }

      // The child id matches the one ItemLanguageBinding uses, so the root type is what separates
      // the two. A ConstraintLayout root fails here with ClassCastException.
      return new ItemMenuleftBinding((LinearLayout) rootView, tvChangeLanguage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
