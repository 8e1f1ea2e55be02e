/*
 * Binds the locked-content layout, whose root is a LinearLayout, exposing the root plus a
 * subscribe button and a small text view. bind looks up the two child ids and throws a
 * NullPointerException naming whichever is absent first. The root appears both as rootView and as
 * the public isLockedLayout field.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class IsLockedLayoutBinding implements ViewBinding {
  /**
   * This is the same LinearLayout held in isLockedLayout and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the root itself, not a child found by id.
   */
  @NonNull
  public final LinearLayout isLockedLayout;

  @NonNull
  public final Button subscribeButton;

  @NonNull
  public final TextView textSmall;

  private IsLockedLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout isLockedLayout, @NonNull Button subscribeButton,
      @NonNull TextView textSmall) {
    this.rootView = rootView;
    this.isLockedLayout = isLockedLayout;
    this.subscribeButton = subscribeButton;
    this.textSmall = textSmall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IsLockedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IsLockedLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies only layout params. attachToParent true requires a non-null
    // parent for the addView that follows.
    View root = inflater.inflate(R.layout.is_locked_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IsLockedLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast happens before id is first assigned. A root that is not a LinearLayout throws
      // ClassCastException here instead of the missing-view error.
      LinearLayout isLockedLayout = (LinearLayout) rootView;

      // The first id assignment comes before the first possible break, so id is always set when
      // the block is left early.
      id = R.id.subscribeButton;
      Button subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.textSmall;
      TextView textSmall = ViewBindings.findChildViewById(rootView, id);
      if (textSmall == null) {
        break missingId;
      }

      return new IsLockedLayoutBinding((LinearLayout) rootView, isLockedLayout, subscribeButton,
          textSmall);
    }
    // id is either R.id.subscribeButton or R.id.textSmall here, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
