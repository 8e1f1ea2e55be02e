/*
 * Connects the fragment_on_kyrgiz layout to typed references for its views, so callers read fields
 * instead of repeating id lookups. The inflate methods build the view tree and pass it to bind.
 * bind finds each required child by id and calls the private constructor only when all of them
 * exist, so every public field of a built binding is non-null. The fields are final and set once,
 * and the object keeps no other state.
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
public final class FragmentOnKyrgizBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot; bind fills it with the same object that goes into
   * rootLayout.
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
   * Private, so instances come only from bind, after every view has been found.
   */
  private FragmentOnKyrgizBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentOnKyrgizBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to take layout params from, and the root stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnKyrgizBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater create layout params suited to
    // parent and still return the inflated root itself, not parent; addView then attaches it by
    // hand. A true attachToParent needs a non-null parent, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_on_kyrgiz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a tree inflated elsewhere, as long as it holds these ids and its root is a
   * ConstraintLayout; otherwise a cast throws ClassCastException.
   */
  @NonNull
  public static FragmentOnKyrgizBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    // Checks run in field order, and the first null skips the rest; if bannerContainer exists but
    // layoutNewNews and textNewNews are both absent, only layoutNewNews is named.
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

      // The root becomes rootLayout by a cast, not a lookup, because findChildViewById searches
      // only below the view it is given.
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

      return new FragmentOnKyrgizBinding((ConstraintLayout) rootView, bannerContainer,
          layoutNewNews, recyclerContainer, recyclerViewNews, rootLayout, swipeRefreshLayout,
          textNewNews, textNewsCount, upperBanner);
    }
    // Reached only through a break, with id still holding the id that failed; getResourceName
    // turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
