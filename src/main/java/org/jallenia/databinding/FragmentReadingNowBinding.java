/*
 * Connects the fragment_reading_now layout to typed fields for the root and four required
 * children. The inflate methods create the tree and pass it to bind. bind finds each child by id
 * and builds the object only when all four are present; otherwise it throws, naming the first
 * missing id.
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
public final class FragmentReadingNowBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the view it was given.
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

  /**
   * Private, so instances come only from bind after all lookups succeed.
   */
  private FragmentReadingNowBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentReadingNowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReadingNowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params; attaching happens through addView below, which keeps the
    // returned root as the layout's own root. A true attachToParent needs a non-null parent, or
    // addView throws.
    View root = inflater.inflate(R.layout.fragment_reading_now, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReadingNowBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    // Order is bannerContainer, recyclerViewNews, swipeRefreshLayout, upperBanner; with
    // recyclerViewNews and upperBanner both absent, the message names recyclerViewNews.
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

      // A root of another type that holds all four ids fails here with ClassCastException.
      return new FragmentReadingNowBinding((ConstraintLayout) rootView, bannerContainer,
          recyclerViewNews, swipeRefreshLayout, upperBanner);
    }
    // id still holds the lookup that failed when a break leads here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
