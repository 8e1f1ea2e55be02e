/*
 * Binds a header layout that consists of one TextView root. bind keeps that root as both rootView
 * and tvHeaderReadingNow, so they are one object. The inflate overloads read the layout,
 * optionally attach it and pass the root to bind, which checks for null and casts.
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

public final class ItemHeaderPrBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvHeaderReadingNow;

  private ItemHeaderPrBinding(@NonNull TextView rootView, @NonNull TextView tvHeaderReadingNow) {
    this.rootView = rootView;
    this.tvHeaderReadingNow = tvHeaderReadingNow;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHeaderPrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderPrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached during inflation; the branch below adds it, so a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.item_header_pr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderPrBinding bind(@NonNull View rootView) {
    // Casting null to TextView would not throw, so this check is what keeps a null root from
    // producing a holder with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The header text view is the root itself. Any other root type throws ClassCastException here.
    TextView tvHeaderReadingNow = (TextView) rootView;

    return new ItemHeaderPrBinding((TextView) rootView, tvHeaderReadingNow);
  }
}
