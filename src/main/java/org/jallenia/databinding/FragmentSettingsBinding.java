/*
 * Binds the settings layout and hands back its three checkboxes and two text views as typed
 * fields. Callers use either inflate overload, or call bind on a view that is already inflated.
 * bind checks the five ids in turn and builds the instance only when all are present. Otherwise it
 * throws a NullPointerException naming the first id it could not find.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;

import org.jallenia.R;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * This is the view passed to bind, not a separate child, and getRoot returns it typed as
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCheckBox checkBoxCache;

  @NonNull
  public final MaterialCheckBox checkBoxNotification;

  @NonNull
  public final MaterialCheckBox checkBoxUpdateOnOpen;

  @NonNull
  public final TextView tvFirsFragment;

  @NonNull
  public final TextView tvFirsFragmentResult;

  private FragmentSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCheckBox checkBoxCache, @NonNull MaterialCheckBox checkBoxNotification,
      @NonNull MaterialCheckBox checkBoxUpdateOnOpen, @NonNull TextView tvFirsFragment,
      @NonNull TextView tvFirsFragmentResult) {
    this.rootView = rootView;
    this.checkBoxCache = checkBoxCache;
    this.checkBoxNotification = checkBoxNotification;
    this.checkBoxUpdateOnOpen = checkBoxUpdateOnOpen;
    this.tvFirsFragment = tvFirsFragment;
    this.tvFirsFragmentResult = tvFirsFragmentResult;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Any parent only supplies layout params here. The next step does the attaching, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the return and leaves id at the lookup that failed; the lines after the block
    // report that id.
    missingId: {
      id = R.id.checkBoxCache;
      MaterialCheckBox checkBoxCache = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxCache == null) {
        break missingId;
      }

      id = R.id.checkBoxNotification;
      MaterialCheckBox checkBoxNotification = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxNotification == null) {
        break missingId;
      }

      id = R.id.checkBoxUpdateOnOpen;
      MaterialCheckBox checkBoxUpdateOnOpen = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxUpdateOnOpen == null) {
        break missingId;
      }

      id = R.id.tv_firs_fragment;
      TextView tvFirsFragment = ViewBindings.findChildViewById(rootView, id);
      if (tvFirsFragment == null) {
        break missingId;
      }

      id = R.id.tv_firs_fragment_result;
      TextView tvFirsFragmentResult = ViewBindings.findChildViewById(rootView, id);
      if (tvFirsFragmentResult == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a layout with a different root type fails here with
      // ClassCastException.
      return new FragmentSettingsBinding((FrameLayout) rootView, checkBoxCache, checkBoxNotification,
          checkBoxUpdateOnOpen, tvFirsFragment, tvFirsFragmentResult);
    }
    // The message carries the full resource name of the absent view, not its numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
