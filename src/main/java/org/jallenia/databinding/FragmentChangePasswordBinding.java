/*
 * Gives typed access to the fragment_change_password layout: email and password fields, a login
 * button, a message view, a background image and two blocks, one holding a progress bar. inflate
 * creates the tree and calls bind. bind resolves eight children by id and casts the root to
 * CoordinatorLayout. Any missing child stops binding with an exception that names its id. Callers
 * then read the public final fields and use getRoot as the fragment's view.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class FragmentChangePasswordBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final EditText email;

  @NonNull
  public final ImageView icBackground;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final TextView messageBlock;

  @NonNull
  public final EditText password;

  /**
   * The root itself, so it is the same object getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final LinearLayout signInBlock;

  @NonNull
  public final ProgressBar signInLoadingBar;

  @NonNull
  public final LinearLayout signInLoadingBlock;

  private FragmentChangePasswordBinding(@NonNull CoordinatorLayout rootView,
      @NonNull EditText email, @NonNull ImageView icBackground, @NonNull Button loginBtn,
      @NonNull TextView messageBlock, @NonNull EditText password,
      @NonNull CoordinatorLayout rootLayout, @NonNull LinearLayout signInBlock,
      @NonNull ProgressBar signInLoadingBar, @NonNull LinearLayout signInLoadingBlock) {
    this.rootView = rootView;
    this.email = email;
    this.icBackground = icBackground;
    this.loginBtn = loginBtn;
    this.messageBlock = messageBlock;
    this.password = password;
    this.rootLayout = rootLayout;
    this.signInBlock = signInBlock;
    this.signInLoadingBar = signInLoadingBar;
    this.signInLoadingBlock = signInLoadingBlock;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching: the root is returned detached and without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; when attachToParent is true the root is added below instead, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangePasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Children are checked in a fixed order, and the first absent one ends the block with id
      // still set to it.
      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.ic_background;
      ImageView icBackground = ViewBindings.findChildViewById(rootView, id);
      if (icBackground == null) {
        break missingId;
      }

      id = R.id.login_btn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.message_block;
      TextView messageBlock = ViewBindings.findChildViewById(rootView, id);
      if (messageBlock == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      // The root cast comes after five lookups, so a non-CoordinatorLayout root is detected only
      // once those views are found.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      id = R.id.sign_in_block;
      LinearLayout signInBlock = ViewBindings.findChildViewById(rootView, id);
      if (signInBlock == null) {
        break missingId;
      }

      id = R.id.sign_in_loading_bar;
      ProgressBar signInLoadingBar = ViewBindings.findChildViewById(rootView, id);
      if (signInLoadingBar == null) {
        break missingId;
      }

      id = R.id.sign_in_loading_block;
      LinearLayout signInLoadingBlock = ViewBindings.findChildViewById(rootView, id);
      if (signInLoadingBlock == null) {
        break missingId;
      }

      // Both rootView and rootLayout receive the same root object.
      return new FragmentChangePasswordBinding((CoordinatorLayout) rootView, email, icBackground,
          loginBtn, messageBlock, password, rootLayout, signInBlock, signInLoadingBar,
          signInLoadingBlock);
    }
    // Converts the failing id to a readable entry; for example, a missing progress bar produces a
    // message ending in id/sign_in_loading_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
