/*
 * Gives typed access to the fragment_code_verification layout. It holds the same set of views,
 * under the same ids, as the change-password code binding, but inflates a different layout.
 * inflate builds the tree and passes the root to bind. bind resolves each child by id in a fixed
 * order and casts the root to CoordinatorLayout. It then stores everything in final fields, or
 * throws naming the first missing id.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class FragmentCodeVerificationBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText etVerificationCode;

  /**
   * Holds the root itself, the same object as rootView.
   */
  @NonNull
  public final CoordinatorLayout layoutVerification;

  @NonNull
  public final TextView tvPhoneInfo;

  @NonNull
  public final TextView tvResendCode;

  @NonNull
  public final TextView tvVerificationTitle;

  private FragmentCodeVerificationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnSubmit, @NonNull EditText etVerificationCode,
      @NonNull CoordinatorLayout layoutVerification, @NonNull TextView tvPhoneInfo,
      @NonNull TextView tvResendCode, @NonNull TextView tvVerificationTitle) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.etVerificationCode = etVerificationCode;
    this.layoutVerification = layoutVerification;
    this.tvPhoneInfo = tvPhoneInfo;
    this.tvResendCode = tvResendCode;
    this.tvVerificationTitle = tvVerificationTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCodeVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned unattached and without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCodeVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; attaching happens in the addView below, which throws
    // NullPointerException if the flag is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_code_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCodeVerificationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Checks stop at the first missing child, so later views are never looked up once one is
      // absent.
      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.etVerificationCode;
      EditText etVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode == null) {
        break missingId;
      }

      // The root cast comes after the button and input lookups, so those two must exist before a
      // wrong root type is detected.
      CoordinatorLayout layoutVerification = (CoordinatorLayout) rootView;

      id = R.id.tvPhoneInfo;
      TextView tvPhoneInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneInfo == null) {
        break missingId;
      }

      // Uses the snake-case id tv_resend_code, while the other ids here are camel case.
      id = R.id.tv_resend_code;
      TextView tvResendCode = ViewBindings.findChildViewById(rootView, id);
      if (tvResendCode == null) {
        break missingId;
      }

      id = R.id.tvVerificationTitle;
      TextView tvVerificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVerificationTitle == null) {
        break missingId;
      }

      return new FragmentCodeVerificationBinding((CoordinatorLayout) rootView, btnSubmit,
          etVerificationCode, layoutVerification, tvPhoneInfo, tvResendCode, tvVerificationTitle);
    }
    // Only reached by a break, so id is the view that was not found; its resource name, such as
    // one ending in id/btnSubmit, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
