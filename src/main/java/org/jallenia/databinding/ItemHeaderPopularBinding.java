/*
 * Binds the popular-section header, whose layout root is a single TextView. That root is stored
 * twice, as rootView and as tvHeaderReadingNow, so both fields always point at the same view.
 * inflate reads the layout and calls bind, which checks for null and casts.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.jallenia.R;

public final class ItemHeaderPopularBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvHeaderReadingNow;

  private ItemHeaderPopularBinding(@NonNull TextView rootView,
      @NonNull TextView tvHeaderReadingNow) {
    this.rootView = rootView;
    this.tvHeaderReadingNow = tvHeaderReadingNow;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHeaderPopularBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderPopularBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done below, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_header_popular, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderPopularBinding bind(@NonNull View rootView) {
    // This stops a null root early, since casting null to TextView would succeed and leave both
    // fields null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed because the root is the text view. A root that is not a TextView
    // fails here with ClassCastException.
    TextView tvHeaderReadingNow = (TextView) rootView;

    return new ItemHeaderPopularBinding((TextView) rootView, tvHeaderReadingNow);
  }
}
