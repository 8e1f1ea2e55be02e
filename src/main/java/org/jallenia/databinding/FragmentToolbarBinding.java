/*
 * Binds the toolbar layout, whose root is itself a Toolbar, and exposes its three image buttons,
 * search view and title text as typed fields. The inflate overloads end in bind. bind resolves
 * five child ids in order and throws a NullPointerException naming the first one absent. The root
 * is exposed both through getRoot and as the public toolbar field.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class FragmentToolbarBinding implements ViewBinding {
  /**
   * This is the same Toolbar held in the public toolbar field.
   */
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageButton dotsIcon;

  @NonNull
  public final ImageButton icYourta;

  @NonNull
  public final ImageButton menuIcon;

  /**
   * The type is the appcompat SearchView, so the layout must use that class; a framework
   * SearchView at this id would fail the assignment with ClassCastException.
   */
  @NonNull
  public final SearchView searchView;

  /**
   * This is the root view itself rather than a child found by id.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private FragmentToolbarBinding(@NonNull Toolbar rootView, @NonNull ImageButton dotsIcon,
      @NonNull ImageButton icYourta, @NonNull ImageButton menuIcon, @NonNull SearchView searchView,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.dotsIcon = dotsIcon;
    this.icYourta = icYourta;
    this.menuIcon = menuIcon;
    this.searchView = searchView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is a separate step and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id before it searches, so a break leaves id naming the view that was not
    // found.
    missingId: {
      id = R.id.dots_icon;
      ImageButton dotsIcon = ViewBindings.findChildViewById(rootView, id);
      if (dotsIcon == null) {
        break missingId;
      }

      id = R.id.ic_yourta;
      ImageButton icYourta = ViewBindings.findChildViewById(rootView, id);
      if (icYourta == null) {
        break missingId;
      }

      id = R.id.menu_icon;
      ImageButton menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.search_view;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // The root is cast with no lookup, so id still holds R.id.search_view. No break follows, so
      // that value is never reported.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Casting the root again gives the constructor the same Toolbar for both rootView and
      // toolbar.
      return new FragmentToolbarBinding((Toolbar) rootView, dotsIcon, icYourta, menuIcon,
          searchView, toolbar, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
