/*
 * Wraps the app_bar_layout_details layout, whose root is a Toolbar carrying five image buttons and
 * a title text. inflate creates the tree and delegates to bind. bind resolves each child by id in
 * a fixed order and returns an instance only when all six are present; otherwise it throws, naming
 * the first missing id. toolbar and the private root are the same view: one is exposed as a field,
 * the other through getRoot().
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class AppBarLayoutDetailsBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageButton icGoHome;

  @NonNull
  public final ImageButton icRefresh;

  @NonNull
  public final ImageButton icTextFormatIcon;

  @NonNull
  public final ImageButton icYourta;

  @NonNull
  public final ImageButton ivArrowBack;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Stores views that are already resolved. Only bind calls it, so every field is non-null once
   * the instance exists.
   */
  private AppBarLayoutDetailsBinding(@NonNull Toolbar rootView, @NonNull ImageButton icGoHome,
      @NonNull ImageButton icRefresh, @NonNull ImageButton icTextFormatIcon,
      @NonNull ImageButton icYourta, @NonNull ImageButton ivArrowBack, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.icGoHome = icGoHome;
    this.icRefresh = icRefresh;
    this.icTextFormatIcon = icTextFormatIcon;
    this.icYourta = icYourta;
    this.ivArrowBack = ivArrowBack;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarLayoutDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarLayoutDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching happens below, so the view is added
    // exactly once.
    View root = inflater.inflate(R.layout.app_bar_layout_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarLayoutDetailsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported.
    int id;
    missingId: {
      // Lookups run in this order. The break on the first null skips the rest, so later views are
      // never searched once one is missing.
      id = R.id.icGoHome;
      ImageButton icGoHome = ViewBindings.findChildViewById(rootView, id);
      if (icGoHome == null) {
        break missingId;
      }

      id = R.id.icRefresh;
      ImageButton icRefresh = ViewBindings.findChildViewById(rootView, id);
      if (icRefresh == null) {
        break missingId;
      }

      id = R.id.icTextFormatIcon;
      ImageButton icTextFormatIcon = ViewBindings.findChildViewById(rootView, id);
      if (icTextFormatIcon == null) {
        break missingId;
      }

      id = R.id.ic_yourta;
      ImageButton icYourta = ViewBindings.findChildViewById(rootView, id);
      if (icYourta == null) {
        break missingId;
      }

      id = R.id.iv_arrow_back;
      ImageButton ivArrowBack = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowBack == null) {
        break missingId;
      }

      // The Toolbar is the root itself and cannot be found among its children, so it is taken by
      // cast. A root of another type fails with ClassCastException before toolbar_title is
      // searched.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new AppBarLayoutDetailsBinding((Toolbar) rootView, icGoHome, icRefresh,
          icTextFormatIcon, icYourta, ivArrowBack, toolbar, toolbarTitle);
    }
    // getResourceName turns the numeric id into its resource name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
