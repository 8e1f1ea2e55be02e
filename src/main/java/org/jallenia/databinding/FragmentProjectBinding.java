/*
 * Connects the fragment_project layout to typed fields, including a nested binding for an included
 * app bar. The inflate methods build the tree and pass it to bind. bind first finds the app bar
 * view and wraps it with AppBarLayoutNoScrollBinding.bind, then finds eight more children by id.
 * Only when every lookup succeeds does it call the private constructor; the first missing id ends
 * the search with a NullPointerException naming it.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

@SuppressWarnings("UnusedDocTags")
public final class FragmentProjectBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the view it was given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A binding object, not a view, made from the child found under R.id.appBar.
   */
  @NonNull
  public final AppBarLayoutNoScrollBinding appBar;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final LinearLayout layoutNewNews;

  @NonNull
  public final FrameLayout recyclerContainer;

  @NonNull
  public final RecyclerView recyclerViewNews;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textNewNews;

  @NonNull
  public final TextView textNewsCount;

  @NonNull
  public final FrameLayout upperBanner;

  /**
   * Private, so an instance exists only after bind has found every view.
   */
  private FragmentProjectBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayoutNoScrollBinding appBar, @NonNull FrameLayout bannerContainer,
      @NonNull LinearLayout layoutNewNews, @NonNull FrameLayout recyclerContainer,
      @NonNull RecyclerView recyclerViewNews, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView textNewNews, @NonNull TextView textNewsCount,
      @NonNull FrameLayout upperBanner) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.bannerContainer = bannerContainer;
    this.layoutNewNews = layoutNewNews;
    this.recyclerContainer = recyclerContainer;
    this.recyclerViewNews = recyclerViewNews;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textNewNews = textNewNews;
    this.textNewsCount = textNewsCount;
    this.upperBanner = upperBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProjectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the returned root is attached below with addView,
    // so bind gets the layout root itself and not parent. A true attachToParent with a null parent
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_project, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can wrap a tree inflated elsewhere, as long as it holds all these ids and its root is a
   * ConstraintLayout.
   */
  @NonNull
  public static FragmentProjectBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.appBar;
      // Kept as a plain View, because only the nested binding needs its concrete type.
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      // Runs before the other lookups; if it throws, the children after it are never checked.
      AppBarLayoutNoScrollBinding binding_appBar = AppBarLayoutNoScrollBinding.bind(appBar);

      id = R.id.bannerContainer;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.layoutNewNews;
      LinearLayout layoutNewNews = ViewBindings.findChildViewById(rootView, id);
      if (layoutNewNews == null) {
        break missingId;
      }

      id = R.id.recyclerContainer;
      FrameLayout recyclerContainer = ViewBindings.findChildViewById(rootView, id);
      if (recyclerContainer == null) {
        break missingId;
      }

      id = R.id.recyclerViewNews;
      RecyclerView recyclerViewNews = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewNews == null) {
        break missingId;
      }

      // As in each step, the first null breaks out; if only swipeRefreshLayout and upperBanner are
      // absent, swipeRefreshLayout is the id reported.
      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.textNewNews;
      TextView textNewNews = ViewBindings.findChildViewById(rootView, id);
      if (textNewNews == null) {
        break missingId;
      }

      id = R.id.textNewsCount;
      TextView textNewsCount = ViewBindings.findChildViewById(rootView, id);
      if (textNewsCount == null) {
        break missingId;
      }

      id = R.id.upperBanner;
      FrameLayout upperBanner = ViewBindings.findChildViewById(rootView, id);
      if (upperBanner == null) {
        break missingId;
      }

      // The root cast runs only after every lookup, so a wrong root type shows up as
      // ClassCastException, not as a missing id.
      return new FragmentProjectBinding((ConstraintLayout) rootView, binding_appBar,
          bannerContainer, layoutNewNews, recyclerContainer, recyclerViewNews, swipeRefreshLayout,
          textNewNews, textNewsCount, upperBanner);
    }
    // Only a break reaches this point, with id still set to the view that failed; getResourceName
    // gives its package:type/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
