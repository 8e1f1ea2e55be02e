/*
 * Binds the fragment_navigation_drawer_custom layout: a LinearLayout root holding a RecyclerView
 * and a TextView. bind looks up both IDs in order and throws a NullPointerException naming the
 * first one it cannot find; both inflate overloads end in bind.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class FragmentNavigationDrawerCustomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView leftMenuRecyclerView;

  @NonNull
  public final TextView tvMainNews;

  private FragmentNavigationDrawerCustomBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView leftMenuRecyclerView, @NonNull TextView tvMainNews) {
    this.rootView = rootView;
    this.leftMenuRecyclerView = leftMenuRecyclerView;
    this.tvMainNews = tvMainNews;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationDrawerCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationDrawerCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root; attaching, when asked,
    // happens in the next step and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_navigation_drawer_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationDrawerCustomBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Found only among descendants of the root; the RecyclerView gets no adapter or layout
      // manager from this class.
      id = R.id.leftMenuRecyclerView;
      RecyclerView leftMenuRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (leftMenuRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvMainNews;
      TextView tvMainNews = ViewBindings.findChildViewById(rootView, id);
      if (tvMainNews == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a non-LinearLayout root fails here
      // with ClassCastException.
      return new FragmentNavigationDrawerCustomBinding((LinearLayout) rootView,
          leftMenuRecyclerView, tvMainNews);
    }
    // id names leftMenuRecyclerView or tvMainNews, whichever lookup broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
