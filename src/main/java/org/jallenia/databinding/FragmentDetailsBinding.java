/*
 * Wraps the inflated fragment_details layout in one object that holds typed references to its root
 * ConstraintLayout and to 36 views found beneath it. Callers either inflate the layout through one
 * of the two inflate overloads, which both end in bind, or pass an already inflated view straight
 * to bind. bind resolves each ID once, in a fixed order, and stops at the first ID it cannot find
 * by throwing a NullPointerException that names that ID. Once built, the object only hands out the
 * same view instances; it keeps no other state and never looks views up again.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;
import org.osmdroid.views.MapView;

/**
 * All fields are final and set once by the private constructor, so an instance can only come from
 * bind, and its views stay tied to the one root they were found under; re-inflating the layout
 * needs a new binding.
 */
public final class FragmentDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it already typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A FragmentContainerView, so it hosts a fragment of its own; this class only locates the
   * container and puts nothing into it.
   */
  @NonNull
  public final FragmentContainerView appBar;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * Held as a plain View, like divider4 and divider5, so only View methods are available on it
   * without a cast.
   */
  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  @NonNull
  public final View divider5;

  @NonNull
  public final FrameLayout headerImageContainer;

  @NonNull
  public final LinearLayout imageOverlayText;

  @NonNull
  public final LinearLayout isLockedLayout;

  @NonNull
  public final ImageView ivEye;

  @NonNull
  public final ImageView ivHeaderImage;

  @NonNull
  public final LinearLayout llFooterContainer;

  @NonNull
  public final ProgressBar loadingIndicator;

  /**
   * The osmdroid map widget; this class only finds it and makes no map or lifecycle calls on it.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final LinearLayout metadataContainer;

  @NonNull
  public final TextView newsCategory;

  @NonNull
  public final LinearLayout newsContainer;

  @NonNull
  public final LinearLayout newsContainer2;

  @NonNull
  public final TextView newsKeyWords;

  /**
   * One of three RecyclerViews here, with rvLanguages and rvStorynet; this class sets no adapter
   * or layout manager on any of them.
   */
  @NonNull
  public final RecyclerView newsRecycler;

  @NonNull
  public final TextView newsTime;

  @NonNull
  public final TextView newsTitle;

  @NonNull
  public final RecyclerView rvLanguages;

  @NonNull
  public final RecyclerView rvStorynet;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Typed as a LinearLayout, not a Button, so it is a container; subscribeButton is the only
   * Button field.
   */
  @NonNull
  public final LinearLayout shareButton;

  @NonNull
  public final Button subscribeButton;

  /**
   * The refresh wrapper is looked up by ID like every other field, so it must sit below the root,
   * not be the root itself.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textSmall;

  @NonNull
  public final TextView tvFooter;

  @NonNull
  public final TextView tvImageAuthor;

  @NonNull
  public final TextView tvImageTitle;

  @NonNull
  public final TextView tvLink;

  @NonNull
  public final TextView tvPrev;

  @NonNull
  public final TextView tvPrevNext;

  @NonNull
  public final TextView tvViews;

  @NonNull
  public final FrameLayout upperBanner;

  /**
   * Parameters come in the same order as the fields; bind is the only caller and has already
   * rejected every null, so no checks are repeated here.
   */
  private FragmentDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView appBar, @NonNull FrameLayout bannerContainer,
      @NonNull View divider3, @NonNull View divider4, @NonNull View divider5,
      @NonNull FrameLayout headerImageContainer, @NonNull LinearLayout imageOverlayText,
      @NonNull LinearLayout isLockedLayout, @NonNull ImageView ivEye,
      @NonNull ImageView ivHeaderImage, @NonNull LinearLayout llFooterContainer,
      @NonNull ProgressBar loadingIndicator, @NonNull MapView mapView,
      @NonNull LinearLayout metadataContainer, @NonNull TextView newsCategory,
      @NonNull LinearLayout newsContainer, @NonNull LinearLayout newsContainer2,
      @NonNull TextView newsKeyWords, @NonNull RecyclerView newsRecycler, @NonNull TextView newsTime,
      @NonNull TextView newsTitle, @NonNull RecyclerView rvLanguages,
      @NonNull RecyclerView rvStorynet, @NonNull NestedScrollView scrollView,
      @NonNull LinearLayout shareButton, @NonNull Button subscribeButton,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView textSmall,
      @NonNull TextView tvFooter, @NonNull TextView tvImageAuthor, @NonNull TextView tvImageTitle,
      @NonNull TextView tvLink, @NonNull TextView tvPrev, @NonNull TextView tvPrevNext,
      @NonNull TextView tvViews, @NonNull FrameLayout upperBanner) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.bannerContainer = bannerContainer;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.divider5 = divider5;
    this.headerImageContainer = headerImageContainer;
    this.imageOverlayText = imageOverlayText;
    this.isLockedLayout = isLockedLayout;
    this.ivEye = ivEye;
    this.ivHeaderImage = ivHeaderImage;
    this.llFooterContainer = llFooterContainer;
    this.loadingIndicator = loadingIndicator;
    this.mapView = mapView;
    this.metadataContainer = metadataContainer;
    this.newsCategory = newsCategory;
    this.newsContainer = newsContainer;
    this.newsContainer2 = newsContainer2;
    this.newsKeyWords = newsKeyWords;
    this.newsRecycler = newsRecycler;
    this.newsTime = newsTime;
    this.newsTitle = newsTitle;
    this.rvLanguages = rvLanguages;
    this.rvStorynet = rvStorynet;
    this.scrollView = scrollView;
    this.shareButton = shareButton;
    this.subscribeButton = subscribeButton;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textSmall = textSmall;
    this.tvFooter = tvFooter;
    this.tvImageAuthor = tvImageAuthor;
    this.tvImageTitle = tvImageTitle;
    this.tvLink = tvLink;
    this.tvPrev = tvPrev;
    this.tvPrevNext = tvPrevNext;
    this.tvViews = tvViews;
    this.upperBanner = upperBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view that was passed to bind, so handing it to a parent or a fragment host
    // puts the whole bound hierarchy on screen.
    return rootView;
  }

  @NonNull
  public static FragmentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build LayoutParams from, so layout_ attributes on
    // the layout's root element are not applied; use the three-argument form when a parent exists.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false still lets the inflater create LayoutParams for the
    // root from the parent, and the call returns the inflated root itself; attaching here would
    // return parent instead, which bind cannot use.
    View root = inflater.inflate(R.layout.fragment_details, parent, false);
    if (attachToParent) {
      // With attachToParent true a null parent throws NullPointerException at this call, so the
      // flag requires a real parent.
      parent.addView(root);
    }
    // Inflated and attached views go through the same lookups as any view passed to bind directly.
    return bind(root);
  }

  @NonNull
  public static FragmentDetailsBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; it is set before each lookup so that after a break
    // it still names the view that was missing.
    int id;
    // Leaving this labeled block is only possible through a break, and every break means a
    // required view was not found; success returns from inside the block.
    missingId: {
      id = R.id.appBar;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, and yields null when none has the ID; if the match has a different class, the
      // assignment throws ClassCastException.
      FragmentContainerView appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bannerContainer;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.divider5;
      View divider5 = ViewBindings.findChildViewById(rootView, id);
      if (divider5 == null) {
        break missingId;
      }

      id = R.id.headerImageContainer;
      FrameLayout headerImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerImageContainer == null) {
        break missingId;
      }

      id = R.id.imageOverlayText;
      LinearLayout imageOverlayText = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlayText == null) {
        break missingId;
      }

      id = R.id.isLockedLayout;
      LinearLayout isLockedLayout = ViewBindings.findChildViewById(rootView, id);
      if (isLockedLayout == null) {
        break missingId;
      }

      id = R.id.ivEye;
      ImageView ivEye = ViewBindings.findChildViewById(rootView, id);
      if (ivEye == null) {
        break missingId;
      }

      id = R.id.ivHeaderImage;
      ImageView ivHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (ivHeaderImage == null) {
        break missingId;
      }

      id = R.id.llFooterContainer;
      LinearLayout llFooterContainer = ViewBindings.findChildViewById(rootView, id);
      if (llFooterContainer == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.mapView;
      // Example: if the layout lacks mapView, the first twelve lookups succeed, id is then
      // R.id.mapView, the break skips the other 24 lookups, and the error names mapView.
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.metadataContainer;
      LinearLayout metadataContainer = ViewBindings.findChildViewById(rootView, id);
      if (metadataContainer == null) {
        break missingId;
      }

      id = R.id.newsCategory;
      TextView newsCategory = ViewBindings.findChildViewById(rootView, id);
      if (newsCategory == null) {
        break missingId;
      }

      id = R.id.newsContainer;
      LinearLayout newsContainer = ViewBindings.findChildViewById(rootView, id);
      if (newsContainer == null) {
        break missingId;
      }

      id = R.id.newsContainer2;
      LinearLayout newsContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (newsContainer2 == null) {
        break missingId;
      }

      id = R.id.newsKeyWords;
      TextView newsKeyWords = ViewBindings.findChildViewById(rootView, id);
      if (newsKeyWords == null) {
        break missingId;
      }

      id = R.id.newsRecycler;
      RecyclerView newsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (newsRecycler == null) {
        break missingId;
      }

      id = R.id.newsTime;
      TextView newsTime = ViewBindings.findChildViewById(rootView, id);
      if (newsTime == null) {
        break missingId;
      }

      id = R.id.newsTitle;
      TextView newsTitle = ViewBindings.findChildViewById(rootView, id);
      if (newsTitle == null) {
        break missingId;
      }

      id = R.id.rvLanguages;
      RecyclerView rvLanguages = ViewBindings.findChildViewById(rootView, id);
      if (rvLanguages == null) {
        break missingId;
      }

      id = R.id.rvStorynet;
      RecyclerView rvStorynet = ViewBindings.findChildViewById(rootView, id);
      if (rvStorynet == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.shareButton;
      LinearLayout shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.subscribeButton;
      Button subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.textSmall;
      TextView textSmall = ViewBindings.findChildViewById(rootView, id);
      if (textSmall == null) {
        break missingId;
      }

      id = R.id.tvFooter;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      id = R.id.tvImageAuthor;
      TextView tvImageAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvImageAuthor == null) {
        break missingId;
      }

      id = R.id.tvImageTitle;
      TextView tvImageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvImageTitle == null) {
        break missingId;
      }

      id = R.id.tvLink;
      TextView tvLink = ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      id = R.id.tvPrev;
      TextView tvPrev = ViewBindings.findChildViewById(rootView, id);
      if (tvPrev == null) {
        break missingId;
      }

      id = R.id.tvPrevNext;
      TextView tvPrevNext = ViewBindings.findChildViewById(rootView, id);
      if (tvPrevNext == null) {
        break missingId;
      }

      id = R.id.tvViews;
      TextView tvViews = ViewBindings.findChildViewById(rootView, id);
      if (tvViews == null) {
        break missingId;
      }

      id = R.id.upperBanner;
      FrameLayout upperBanner = ViewBindings.findChildViewById(rootView, id);
      if (upperBanner == null) {
        break missingId;
      }

      // The cast runs only after all 36 lookups succeed, so a root that is not a ConstraintLayout
      // fails here with ClassCastException rather than with the missing-view message.
      return new FragmentDetailsBinding((ConstraintLayout) rootView, appBar, bannerContainer,
          divider3, divider4, divider5, headerImageContainer, imageOverlayText, isLockedLayout,
          ivEye, ivHeaderImage, llFooterContainer, loadingIndicator, mapView, metadataContainer,
          newsCategory, newsContainer, newsContainer2, newsKeyWords, newsRecycler, newsTime,
          newsTitle, rvLanguages, rvStorynet, scrollView, shareButton, subscribeButton,
          swipeRefreshLayout, textSmall, tvFooter, tvImageAuthor, tvImageTitle, tvLink, tvPrev,
          tvPrevNext, tvViews, upperBanner);
    }
    // Turns the int ID into a readable resource name of the form package:id/entry, e.g. ending in
    // id/mapView, so the message does not show a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of bind and inflate are not forced to catch it; one
    // missing view makes the whole binding fail.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
