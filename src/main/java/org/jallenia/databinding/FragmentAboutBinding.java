package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;

public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView aboutAppBrandTitle;

  @NonNull
  public final TextView akiAdress;

  @NonNull
  public final TextView akiComercialCenter;

  @NonNull
  public final TextView akiMail;

  /**
   * Filled from the view with id aki_press_center, not from an id matching this field's name;
   * renaming either side alone leaves the other unchanged.
   */
  @NonNull
  public final TextView jalleNiaCenter;

  @NonNull
  public final TextView akiTel;

  @NonNull
  public final LinearLayout appVersionBlock;

  @NonNull
  public final LinearLayout contactsBlock;

  @NonNull
  public final TextView contactsLabel;

  @NonNull
  public final TextView copyrightCaution;

  /**
   * Refers to the same CoordinatorLayout as rootView rather than to a child found by id.
   */
  @NonNull
  public final CoordinatorLayout rootCoordinatorLayout;

  @NonNull
  public final TextView versionLabel;

  @NonNull
  public final TextView versionNum;

  private FragmentAboutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView aboutAppBrandTitle, @NonNull TextView akiAdress,
      @NonNull TextView akiComercialCenter, @NonNull TextView akiMail,
      @NonNull TextView jalleNiaCenter, @NonNull TextView akiTel,
      @NonNull LinearLayout appVersionBlock, @NonNull LinearLayout contactsBlock,
      @NonNull TextView contactsLabel, @NonNull TextView copyrightCaution,
      @NonNull CoordinatorLayout rootCoordinatorLayout, @NonNull TextView versionLabel,
      @NonNull TextView versionNum) {
    this.rootView = rootView;
    this.aboutAppBrandTitle = aboutAppBrandTitle;
    this.akiAdress = akiAdress;
    this.akiComercialCenter = akiComercialCenter;
    this.akiMail = akiMail;
    this.jalleNiaCenter = jalleNiaCenter;
    this.akiTel = akiTel;
    this.appVersionBlock = appVersionBlock;
    this.contactsBlock = contactsBlock;
    this.contactsLabel = contactsLabel;
    this.copyrightCaution = copyrightCaution;
    this.rootCoordinatorLayout = rootCoordinatorLayout;
    this.versionLabel = versionLabel;
    this.versionNum = versionNum;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not applied, and the caller must add
    // the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching is done by addView below, which
    // throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Every lookup assigns id before the call, so after a break id names exactly the view that
      // was not found.
      id = R.id.about_app_brand_title;
      TextView aboutAppBrandTitle = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppBrandTitle == null) {
        break missingId;
      }

      id = R.id.aki_adress;
      TextView akiAdress = ViewBindings.findChildViewById(rootView, id);
      if (akiAdress == null) {
        break missingId;
      }

      id = R.id.aki_comercial_center;
      TextView akiComercialCenter = ViewBindings.findChildViewById(rootView, id);
      if (akiComercialCenter == null) {
        break missingId;
      }

      id = R.id.aki_mail;
      TextView akiMail = ViewBindings.findChildViewById(rootView, id);
      if (akiMail == null) {
        break missingId;
      }

      // The id here is aki_press_center while the variable is jalleNiaCenter; the constructor
      // stores it in the jalleNiaCenter field.
      id = R.id.aki_press_center;
      TextView jalleNiaCenter = ViewBindings.findChildViewById(rootView, id);
      if (jalleNiaCenter == null) {
        break missingId;
      }

      id = R.id.aki_tel;
      TextView akiTel = ViewBindings.findChildViewById(rootView, id);
      if (akiTel == null) {
        break missingId;
      }

      id = R.id.app_version_block;
      LinearLayout appVersionBlock = ViewBindings.findChildViewById(rootView, id);
      if (appVersionBlock == null) {
        break missingId;
      }

      id = R.id.contacts_block;
      LinearLayout contactsBlock = ViewBindings.findChildViewById(rootView, id);
      if (contactsBlock == null) {
        break missingId;
      }

      id = R.id.contacts_label;
      TextView contactsLabel = ViewBindings.findChildViewById(rootView, id);
      if (contactsLabel == null) {
        break missingId;
      }

      id = R.id.copyright_caution;
      TextView copyrightCaution = ViewBindings.findChildViewById(rootView, id);
      if (copyrightCaution == null) {
        break missingId;
      }

      // This cast sits after ten lookups, so a root of another type throws ClassCastException only
      // if those ten views exist.
      CoordinatorLayout rootCoordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.version_label;
      TextView versionLabel = ViewBindings.findChildViewById(rootView, id);
      if (versionLabel == null) {
        break missingId;
      }

      id = R.id.version_num;
      TextView versionNum = ViewBindings.findChildViewById(rootView, id);
      if (versionNum == null) {
        break missingId;
      }

      // rootView is cast again for the private field, giving the same object as
      // rootCoordinatorLayout.
      return new FragmentAboutBinding((CoordinatorLayout) rootView, aboutAppBrandTitle, akiAdress,
          akiComercialCenter, akiMail, jalleNiaCenter, akiTel, appVersionBlock, contactsBlock,
          contactsLabel, copyrightCaution, rootCoordinatorLayout, versionLabel, versionNum);
    }
    // Reached only through a break, so id is always one of the ids tried above; for example, a
    // missing version number gives a message ending in id/version_num.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
