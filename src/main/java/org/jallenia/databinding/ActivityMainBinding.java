/*
 * Holds typed references to the views of the activity_main layout: a DrawerLayout root, a drawer
 * container, two fragment containers and a bottom navigation bar. inflate builds the view tree and
 * hands the root to bind. bind looks up each required child once and packs them into an instance
 * whose fields never change. Callers then reach views through the public fields and put getRoot()
 * on screen. If any required child is absent, bind throws instead of returning a partly filled
 * binding.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.jallenia.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Same object as drawerLayout; it is kept separately so getRoot() can return it.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout navDrawerContainer;

  @NonNull
  public final FragmentContainerView navHostFragmentActivityMain;

  @NonNull
  public final BottomNavigationView navView;

  @NonNull
  public final FragmentContainerView toolbarFragmentContainer;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout navDrawerContainer,
      @NonNull FragmentContainerView navHostFragmentActivityMain,
      @NonNull BottomNavigationView navView,
      @NonNull FragmentContainerView toolbarFragmentContainer) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navDrawerContainer = navDrawerContainer;
    this.navHostFragmentActivityMain = navHostFragmentActivityMain;
    this.navView = navView;
    this.toolbarFragmentContainer = toolbarFragmentContainer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent-based layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for parent
    // while this method decides on attachment. If attachToParent is true and parent is null,
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported.
    int id;
    missingId: {
      // The root is the drawer itself, so it is cast rather than looked up. A root that is not a
      // DrawerLayout throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.nav_drawer_container;
      FrameLayout navDrawerContainer = ViewBindings.findChildViewById(rootView, id);
      if (navDrawerContainer == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment_activity_main;
      FragmentContainerView navHostFragmentActivityMain = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragmentActivityMain == null) {
        break missingId;
      }

      id = R.id.nav_view;
      BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.toolbar_fragment_container;
      FragmentContainerView toolbarFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFragmentContainer == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, navDrawerContainer,
          navHostFragmentActivityMain, navView, toolbarFragmentContainer);
    }
    // This is reached only by a break, so id is the first absent view in lookup order. For
    // example, if nav_view and toolbar_fragment_container are both absent, only nav_view is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
