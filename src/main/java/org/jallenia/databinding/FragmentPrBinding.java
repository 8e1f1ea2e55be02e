/*
 * Connects the fragment_pr layout to typed fields for nine child views plus the root. The inflate
 * methods build the tree and pass it to bind. bind finds each child by id, stops at the first one
 * that is missing and throws with that id's resource name. Only when all are found does it call
 * the private constructor, so no field of a built binding is null.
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
public final class FragmentPrBinding implements ViewBinding {
  /**
   * Returned by getRoot and, as bind shows, the same object that rootLayout holds.
   */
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
   * Holds the root itself, cast in bind, not a separate child.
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

  /**
   * Private, so every instance passes the checks in bind first.
   */
  private FragmentPrBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentPrBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent so it can create fitting layout params, but it does not attach the
    // view; the root it returns is added by hand below, so bind always receives the layout's own
    // root. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_pr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also wrap a tree inflated elsewhere, provided it contains these ids and its root is a
   * ConstraintLayout.
   */
  @NonNull
  public static FragmentPrBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    // Ids are checked in field order; once one lookup yields null, the later ones are never tried,
    // so only one missing id is ever reported.
    missingId: {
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

      // Taken by cast because findChildViewById looks only below rootView, never at rootView
      // itself; a root that is not a ConstraintLayout throws ClassCastException here.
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

      return new FragmentPrBinding((ConstraintLayout) rootView, bannerContainer, layoutNewNews,
          recyclerContainer, recyclerViewNews, rootLayout, swipeRefreshLayout, textNewNews,
          textNewsCount, upperBanner);
    }
    // Only a break reaches this point, so id holds the view that failed; its resource name, in
    // package:type/name form, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
