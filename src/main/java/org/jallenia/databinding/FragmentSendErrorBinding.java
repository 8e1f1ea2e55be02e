/*
 * Turns the send-error screen layout into a typed set of views, so a fragment can reach the app
 * bar, attach buttons, message field and attachment list without looking them up itself. Both
 * inflate overloads end in bind. bind resolves every required id under the root and calls the
 * private constructor only when all of them are found. If any view is absent, binding stops with a
 * NullPointerException naming that resource.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.jallenia.R;

public final class FragmentSendErrorBinding implements ViewBinding {
  /**
   * getRoot returns this same view. Keeping the field private means callers reach it only through
   * getRoot, already typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a nested binding wrapped around the view found under R.id.appBar, so the included
   * layout's views are reached through it rather than through a plain View.
   */
  @NonNull
  public final AppBarLayoutNoScrollBinding appBar;

  @NonNull
  public final MaterialButton btnAttachPhoto;

  @NonNull
  public final MaterialButton btnAttachVideo;

  @NonNull
  public final MaterialButton btnSendError;

  @NonNull
  public final TextInputEditText etErrorMessage;

  @NonNull
  public final LinearLayout llAttachButtons;

  @NonNull
  public final RecyclerView rvAttachments;

  @NonNull
  public final TextInputLayout tilErrorMessage;

  private FragmentSendErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayoutNoScrollBinding appBar, @NonNull MaterialButton btnAttachPhoto,
      @NonNull MaterialButton btnAttachVideo, @NonNull MaterialButton btnSendError,
      @NonNull TextInputEditText etErrorMessage, @NonNull LinearLayout llAttachButtons,
      @NonNull RecyclerView rvAttachments, @NonNull TextInputLayout tilErrorMessage) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnAttachPhoto = btnAttachPhoto;
    this.btnAttachVideo = btnAttachVideo;
    this.btnSendError = btnSendError;
    this.etErrorMessage = etErrorMessage;
    this.llAttachButtons = llAttachButtons;
    this.rvAttachments = rvAttachments;
    this.tilErrorMessage = tilErrorMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSendErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSendErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params because attachToRoot is false. Attaching
    // happens in the next step, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_send_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSendErrorBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before it searches, so a break leaves id holding the first id that was not
    // found. For example, if the app bar and photo button resolve but btnAttachVideo does not, the
    // exception names btnAttachVideo and the later ids are never checked.
    missingId: {
      id = R.id.appBar;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      // Any failure inside the nested bind propagates from this call before the remaining ids are
      // checked.
      AppBarLayoutNoScrollBinding binding_appBar = AppBarLayoutNoScrollBinding.bind(appBar);

      id = R.id.btnAttachPhoto;
      MaterialButton btnAttachPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachPhoto == null) {
        break missingId;
      }

      id = R.id.btnAttachVideo;
      MaterialButton btnAttachVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachVideo == null) {
        break missingId;
      }

      id = R.id.btnSendError;
      MaterialButton btnSendError = ViewBindings.findChildViewById(rootView, id);
      if (btnSendError == null) {
        break missingId;
      }

      id = R.id.etErrorMessage;
      TextInputEditText etErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (etErrorMessage == null) {
        break missingId;
      }

      id = R.id.llAttachButtons;
      LinearLayout llAttachButtons = ViewBindings.findChildViewById(rootView, id);
      if (llAttachButtons == null) {
        break missingId;
      }

      id = R.id.rvAttachments;
      RecyclerView rvAttachments = ViewBindings.findChildViewById(rootView, id);
      if (rvAttachments == null) {
        break missingId;
      }

      id = R.id.tilErrorMessage;
      TextInputLayout tilErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tilErrorMessage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FragmentSendErrorBinding((ConstraintLayout) rootView, binding_appBar,
          btnAttachPhoto, btnAttachVideo, btnSendError, etErrorMessage, llAttachButtons,
          rvAttachments, tilErrorMessage);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
