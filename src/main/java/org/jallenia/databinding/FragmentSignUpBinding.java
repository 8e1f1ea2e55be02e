/*
 * Binds the sign-up layout's scroll container, email, password and confirm fields, submit button
 * and status views to typed fields. Either inflate overload ends in bind. bind looks up nine ids
 * in order and builds the instance only if every one resolves. The first absent id ends binding
 * with a NullPointerException carrying its resource name. The root CoordinatorLayout is exposed
 * both through getRoot and as signUpCoordinatorLayout.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class FragmentSignUpBinding implements ViewBinding {
  /**
   * The same object as signUpCoordinatorLayout; getRoot returns it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final LinearLayout signUpBlock;

  @NonNull
  public final EditText signUpConfirm;

  /**
   * This is the layout root itself, not a child looked up by id.
   */
  @NonNull
  public final CoordinatorLayout signUpCoordinatorLayout;

  @NonNull
  public final EditText signUpEmail;

  @NonNull
  public final LinearLayout signUpLoadingBlock;

  @NonNull
  public final TextView signUpMsg;

  @NonNull
  public final EditText signUpPassword;

  @NonNull
  public final Button submitSignUp;

  @NonNull
  public final TextView successfullySignUpView;

  private FragmentSignUpBinding(@NonNull CoordinatorLayout rootView,
      @NonNull NestedScrollView nestedScrollView, @NonNull LinearLayout signUpBlock,
      @NonNull EditText signUpConfirm, @NonNull CoordinatorLayout signUpCoordinatorLayout,
      @NonNull EditText signUpEmail, @NonNull LinearLayout signUpLoadingBlock,
      @NonNull TextView signUpMsg, @NonNull EditText signUpPassword, @NonNull Button submitSignUp,
      @NonNull TextView successfullySignUpView) {
    this.rootView = rootView;
    this.nestedScrollView = nestedScrollView;
    this.signUpBlock = signUpBlock;
    this.signUpConfirm = signUpConfirm;
    this.signUpCoordinatorLayout = signUpCoordinatorLayout;
    this.signUpEmail = signUpEmail;
    this.signUpLoadingBlock = signUpLoadingBlock;
    this.signUpMsg = signUpMsg;
    this.signUpPassword = signUpPassword;
    this.submitSignUp = submitSignUp;
    this.successfullySignUpView = successfullySignUpView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Any parent is used only for layout params here. Attaching happens separately, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignUpBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps past the return with id still set to the id that was just searched. That is
    // how the code after this block knows which view was absent.
    missingId: {
      id = R.id.nested_scroll_view;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.sign_up_block;
      LinearLayout signUpBlock = ViewBindings.findChildViewById(rootView, id);
      if (signUpBlock == null) {
        break missingId;
      }

      id = R.id.sign_up_confirm;
      EditText signUpConfirm = ViewBindings.findChildViewById(rootView, id);
      if (signUpConfirm == null) {
        break missingId;
      }

      // The root is used directly with no lookup. id keeps R.id.sign_up_confirm, but no break
      // follows this line, so that value is never reported.
      CoordinatorLayout signUpCoordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.sign_up_email;
      EditText signUpEmail = ViewBindings.findChildViewById(rootView, id);
      if (signUpEmail == null) {
        break missingId;
      }

      id = R.id.sign_up_loading_block;
      LinearLayout signUpLoadingBlock = ViewBindings.findChildViewById(rootView, id);
      if (signUpLoadingBlock == null) {
        break missingId;
      }

      id = R.id.sign_up_msg;
      TextView signUpMsg = ViewBindings.findChildViewById(rootView, id);
      if (signUpMsg == null) {
        break missingId;
      }

      id = R.id.sign_up_password;
      EditText signUpPassword = ViewBindings.findChildViewById(rootView, id);
      if (signUpPassword == null) {
        break missingId;
      }

      id = R.id.submit_sign_up;
      Button submitSignUp = ViewBindings.findChildViewById(rootView, id);
      if (submitSignUp == null) {
        break missingId;
      }

      id = R.id.successfully_sign_up_view;
      TextView successfullySignUpView = ViewBindings.findChildViewById(rootView, id);
      if (successfullySignUpView == null) {
        break missingId;
      }

      // The root is cast a second time, so the first argument and signUpCoordinatorLayout are one
      // object. A non-CoordinatorLayout root would already have thrown at the earlier cast.
      return new FragmentSignUpBinding((CoordinatorLayout) rootView, nestedScrollView, signUpBlock,
          signUpConfirm, signUpCoordinatorLayout, signUpEmail, signUpLoadingBlock, signUpMsg,
          signUpPassword, submitSignUp, successfullySignUpView);
    }
    // The message uses the full resource name of the first id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
