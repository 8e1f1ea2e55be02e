/*
 * Wraps a header layout whose whole content is one TextView. The root itself is that text view, so
 * getRoot and tvHeaderReadingNow return the same object. inflate reads the layout and passes the
 * root to bind, which does no child lookup, only a null check and a cast.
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

public final class ItemHeaderKyrgizNewsBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvHeaderReadingNow;

  private ItemHeaderKyrgizNewsBinding(@NonNull TextView rootView,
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
  public static ItemHeaderKyrgizNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderKyrgizNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_header_kyrgiz_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderKyrgizNewsBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass both casts below and yield a holder whose fields
    // are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Because the root serves as the header text, a root of any other view type fails here with
    // ClassCastException.
    TextView tvHeaderReadingNow = (TextView) rootView;

    return new ItemHeaderKyrgizNewsBinding((TextView) rootView, tvHeaderReadingNow);
  }
}
