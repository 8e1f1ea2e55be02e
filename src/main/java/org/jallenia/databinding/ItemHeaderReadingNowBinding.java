/*
 * Binds the reading-now header, whose layout is a lone TextView. The single view is kept as
 * rootView and as tvHeaderReadingNow, so updates through either field affect the same widget.
 * inflate reads the layout and calls bind, which only checks for null and casts.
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

public final class ItemHeaderReadingNowBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvHeaderReadingNow;

  private ItemHeaderReadingNowBinding(@NonNull TextView rootView,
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
  public static ItemHeaderReadingNowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderReadingNowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take its layout params, while attachToRoot false leaves adding
    // to the branch below. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_header_reading_now, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderReadingNowBinding bind(@NonNull View rootView) {
    // A null root would slip through the casts below, since casting null never throws, so it is
    // rejected here by name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child to find: the root is the header text, and a root of another type fails
    // with ClassCastException.
    TextView tvHeaderReadingNow = (TextView) rootView;

    return new ItemHeaderReadingNowBinding((TextView) rootView, tvHeaderReadingNow);
  }
}
