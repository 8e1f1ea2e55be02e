/*
 * Binds the latest-news header, whose layout is a single TextView. rootView and tvHeaderReadingNow
 * name the same view. Both inflate overloads end in bind, which only checks for null and casts the
 * root, because there are no children to search.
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

public final class ItemHeaderLastNewsBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvHeaderReadingNow;

  private ItemHeaderLastNewsBinding(@NonNull TextView rootView,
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
  public static ItemHeaderLastNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderLastNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and the add happens only in the branch below. attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_header_last_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderLastNewsBinding bind(@NonNull View rootView) {
    // A null root is rejected here; the casts below would otherwise accept null and build a holder
    // with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The header text is the root itself, so no child search is done. Any other root type throws
    // ClassCastException.
    TextView tvHeaderReadingNow = (TextView) rootView;

    return new ItemHeaderLastNewsBinding((TextView) rootView, tvHeaderReadingNow);
  }
}
