/*
 * Connects the fragment_popularity layout to typed fields for the root and four required child
 * views. The inflate methods create the tree and pass it to bind. bind looks up each child by id
 * and builds the object only when all four are found; otherwise it throws, naming the missing id.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

@SuppressWarnings("UnusedDocTags")
public final class FragmentPopularityBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the view it was given to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final RecyclerView recyclerViewNews;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final FrameLayout upperBanner;

  private FragmentPopularityBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull RecyclerView recyclerViewNews,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull FrameLayout upperBanner) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.recyclerViewNews = recyclerViewNews;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.upperBanner = upperBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPopularityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPopularityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only to shape layout params, and attaching is done below with addView,
    // so the binding wraps the inflated root, not parent. A true attachToParent with a null parent
    // ends in a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_popularity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPopularityBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    // The lookup order is bannerContainer, recyclerViewNews, swipeRefreshLayout, upperBanner; if
    // only the last two are absent, the error names swipeRefreshLayout.
    missingId: {
      id = R.id.bannerContainer;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.recyclerViewNews;
      RecyclerView recyclerViewNews = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewNews == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.upperBanner;
      FrameLayout upperBanner = ViewBindings.findChildViewById(rootView, id);
      if (upperBanner == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds, so a root of another type that does hold
      // all four ids fails here with ClassCastException.
      return new FragmentPopularityBinding((ConstraintLayout) rootView, bannerContainer,
          recyclerViewNews, swipeRefreshLayout, upperBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
