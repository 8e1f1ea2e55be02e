/*
 * Gives typed access to the views of the bottom_sheet_text_size layout: two buttons, a seek bar
 * and two text views. Either inflate overload builds the view tree and passes its root to bind.
 * bind finds each child by id and calls the private constructor only when every lookup succeeds.
 * Otherwise it throws. The root LinearLayout is held twice, as the private rootView and as
 * bottomSheetLayout, so both fields refer to the same object.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class BottomSheetTextSizeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up by id: bind takes it from the root itself, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout bottomSheetLayout;

  @NonNull
  public final Button btnApply;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final TextView textSizeLabel;

  @NonNull
  public final SeekBar textSizeSeekBar;

  @NonNull
  public final TextView textSizeTitle;

  private BottomSheetTextSizeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheetLayout, @NonNull Button btnApply,
      @NonNull Button btnCancel, @NonNull TextView textSizeLabel,
      @NonNull SeekBar textSizeSeekBar, @NonNull TextView textSizeTitle) {
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.btnApply = btnApply;
    this.btnCancel = btnCancel;
    this.textSizeLabel = textSizeLabel;
    this.textSizeSeekBar = textSizeSeekBar;
    this.textSizeTitle = textSizeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetTextSizeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout_ attributes are not turned into layout params and
    // the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetTextSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attachToParent is true, so the parent here only
    // supplies layout params. The root is added below. A true flag with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_text_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetTextSizeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before any child is searched.
      LinearLayout bottomSheetLayout = (LinearLayout) rootView;

      // id always holds the id being tried, so when several views are absent only the first
      // missing one in this order is reported.
      id = R.id.btnApply;
      Button btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.textSizeLabel;
      TextView textSizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (textSizeLabel == null) {
        break missingId;
      }

      id = R.id.textSizeSeekBar;
      SeekBar textSizeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (textSizeSeekBar == null) {
        break missingId;
      }

      id = R.id.textSizeTitle;
      TextView textSizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (textSizeTitle == null) {
        break missingId;
      }

      return new BottomSheetTextSizeBinding((LinearLayout) rootView, bottomSheetLayout, btnApply,
          btnCancel, textSizeLabel, textSizeSeekBar, textSizeTitle);
    }
    // getResourceName turns the numeric id into its package:id/entry name; for example, a missing
    // apply button yields a message ending in id/btnApply.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
