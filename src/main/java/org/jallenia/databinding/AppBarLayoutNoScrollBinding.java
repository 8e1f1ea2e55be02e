/*
 * Binds the app_bar_layout_no_scroll layout, whose root is an AppBarLayout with a Toolbar named
 * toolbar_no_scrol, two image buttons and a title text among its descendants. inflate builds the
 * tree and hands it to bind. bind searches for the four children by id and returns an instance
 * only when all are found. Unlike the Toolbar-rooted bindings, the toolbar here is a child, so it
 * is looked up rather than cast from the root.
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

import com.google.android.material.appbar.AppBarLayout;

import org.jallenia.R;

public final class AppBarLayoutNoScrollBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final ImageButton icYourta;

  @NonNull
  public final ImageButton ivArrowBack;

  @NonNull
  public final Toolbar toolbarNoScrol;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, so instances come only from bind, which makes sure each argument is non-null.
   */
  private AppBarLayoutNoScrollBinding(@NonNull AppBarLayout rootView,
      @NonNull ImageButton icYourta, @NonNull ImageButton ivArrowBack,
      @NonNull Toolbar toolbarNoScrol, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.icYourta = icYourta;
    this.ivArrowBack = ivArrowBack;
    this.toolbarNoScrol = toolbarNoScrol;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarLayoutNoScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarLayoutNoScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attachment, if asked for, happens through addView,
    // so a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.app_bar_layout_no_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarLayoutNoScrollBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported.
    int id;
    missingId: {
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

      // Found as a descendant of the root rather than by cast, since the root is the AppBarLayout.
      id = R.id.toolbar_no_scrol;
      Toolbar toolbarNoScrol = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNoScrol == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root cast happens only after every lookup succeeds. A root that is not an AppBarLayout
      // therefore throws ClassCastException rather than the missing-view error.
      return new AppBarLayoutNoScrollBinding((AppBarLayout) rootView, icYourta, ivArrowBack,
          toolbarNoScrol, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
