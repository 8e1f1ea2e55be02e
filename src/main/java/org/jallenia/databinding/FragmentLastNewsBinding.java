/*
 * Binds the fragment_last_news layout: a ConstraintLayout root plus eight views, among them two
 * banner frames, a RecyclerView in its own FrameLayout, a SwipeRefreshLayout and two TextViews.
 * bind resolves the child IDs in field order, takes the root itself as rootLayout, and throws a
 * NullPointerException naming the first ID it cannot find. Both inflate overloads end in bind, and
 * the finished object only hands out those views.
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

public final class FragmentLastNewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final LinearLayout layoutNewNews;

  @NonNull
  public final FrameLayout recyclerContainer;

  @NonNull
  public final RecyclerView recyclerViewNews;

  /**
   * The same object as the private rootView, exposed as a public field alongside getRoot.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textNewNews;

  @NonNull
  public final TextView textNewsCount;

  @NonNull
  public final FrameLayout upperBanner;

  private FragmentLastNewsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull LinearLayout layoutNewNews,
      @NonNull FrameLayout recyclerContainer, @NonNull RecyclerView recyclerViewNews,
      @NonNull ConstraintLayout rootLayout, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView textNewNews, @NonNull TextView textNewsCount,
      @NonNull FrameLayout upperBanner) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.layoutNewNews = layoutNewNews;
    this.recyclerContainer = recyclerContainer;
    this.recyclerViewNews = recyclerViewNews;
    this.rootLayout = rootLayout;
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
  public static FragmentLastNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout's root element gets no parent LayoutParams this way, so its layout_ attributes
    // are ignored; prefer the three-argument form when a parent exists.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLastNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the call returns the layout root that bind needs, while parent
    // still supplies its LayoutParams.
    View root = inflater.inflate(R.layout.fragment_last_news, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLastNewsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup sets id first, so a break leaves id naming the view that was missing.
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

      // The root is cast in the middle of the lookups, so a root that is not a ConstraintLayout
      // throws ClassCastException only after the first four lookups succeed, and before the last
      // four run.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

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

      // The root is passed twice, once as rootView and once as rootLayout, so both hold the same
      // instance.
      return new FragmentLastNewsBinding((ConstraintLayout) rootView, bannerContainer,
          layoutNewNews, recyclerContainer, recyclerViewNews, rootLayout, swipeRefreshLayout,
          textNewNews, textNewsCount, upperBanner);
    }
    // Example: a layout without textNewsCount passes six lookups, breaks with id equal to
    // R.id.textNewsCount, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
