/*
 * Holds an inflated attachment item together with its remove button and preview image, so callers
 * reach those views without their own lookups. Either inflate overload reads the layout and passes
 * the root to bind, which finds both children, casts the root to FrameLayout and builds the
 * holder. A holder keeps final references, so one instance stays tied to one view tree.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class ItemAttachmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnRemove;

  @NonNull
  public final ImageView ivPreview;

  private ItemAttachmentBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnRemove,
      @NonNull ImageView ivPreview) {
    this.rootView = rootView;
    this.btnRemove = btnRemove;
    this.ivPreview = ivPreview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root can take layout params from it; the add is left to the
    // branch below, and attachToParent true needs a non-null parent because addView is called on
    // it.
    View root = inflater.inflate(R.layout.item_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAttachmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.btnRemove;
      ImageButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      // The cast runs only after both lookups succeed, so a root that is not a FrameLayout fails
      // here with ClassCastException.
      return new ItemAttachmentBinding((FrameLayout) rootView, btnRemove, ivPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
