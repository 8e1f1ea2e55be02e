/*
 * Binds the sign-in layout's text fields, buttons, message text and loading views to typed fields.
 * Both inflate overloads end in bind. bind looks up eleven child ids in a fixed order and stops at
 * the first one it cannot find, throwing a NullPointerException that names it. The root
 * CoordinatorLayout is held twice: privately as rootView for getRoot, and publicly as rootLayout.
 * Both are the same object.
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

public final class FragmentSignInBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same instance as the public rootLayout field.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout actionsBlock;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView forgetPasswordBtn;

  @NonNull
  public final Button goToSignUnBtn;

  @NonNull
  public final ImageView icBackground;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final TextView messageBlock;

  @NonNull
  public final EditText password;

  /**
   * This is the root itself, not a child found by id, so it is identical to what getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final LinearLayout signInBlock;

  @NonNull
  public final ProgressBar signInLoadingBar;

  @NonNull
  public final LinearLayout signInLoadingBlock;

  private FragmentSignInBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout actionsBlock, @NonNull EditText email,
      @NonNull TextView forgetPasswordBtn, @NonNull Button goToSignUnBtn,
      @NonNull ImageView icBackground, @NonNull Button loginBtn, @NonNull TextView messageBlock,
      @NonNull EditText password, @NonNull CoordinatorLayout rootLayout,
      @NonNull LinearLayout signInBlock, @NonNull ProgressBar signInLoadingBar,
      @NonNull LinearLayout signInLoadingBlock) {
    this.rootView = rootView;
    this.actionsBlock = actionsBlock;
    this.email = email;
    this.forgetPasswordBtn = forgetPasswordBtn;
    this.goToSignUnBtn = goToSignUnBtn;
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
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and never attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes only layout params because attachToRoot is false. Attaching is done
    // explicitly below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignInBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first, so breaking out of this block leaves id at the failing lookup.
    // For example, if email resolves but forget_password_btn does not, the error names
    // forget_password_btn and the later ids are not checked.
    missingId: {
      id = R.id.actions_block;
      LinearLayout actionsBlock = ViewBindings.findChildViewById(rootView, id);
      if (actionsBlock == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.forget_password_btn;
      TextView forgetPasswordBtn = ViewBindings.findChildViewById(rootView, id);
      if (forgetPasswordBtn == null) {
        break missingId;
      }

      id = R.id.go_to_sign_un_btn;
      Button goToSignUnBtn = ViewBindings.findChildViewById(rootView, id);
      if (goToSignUnBtn == null) {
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

      // The root is taken with no lookup, so id still holds R.id.password. No break follows this
      // line, so that value is never reported for rootLayout.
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

      // rootView is cast again for the constructor, so the first argument and rootLayout refer to
      // the same root. A root that is not a CoordinatorLayout would already have failed at the
      // earlier cast.
      return new FragmentSignInBinding((CoordinatorLayout) rootView, actionsBlock, email,
          forgetPasswordBtn, goToSignUnBtn, icBackground, loginBtn, messageBlock, password,
          rootLayout, signInBlock, signInLoadingBar, signInLoadingBlock);
    }
    // getResourceName turns the stored id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
