/*
 * Holds typed references to the views of the item_next_news layout: a ConstraintLayout root with
 * 25 named descendants, among them an osmdroid MapView, two RecyclerViews, image views and text
 * views. Callers get an instance from inflate, which builds the tree and passes its root to bind,
 * or by calling bind on a root they already have. bind looks up each id in a fixed order and
 * throws on the first one it cannot find, so a binding that is returned has every field set and
 * non-null. Nothing here sets text, images or adapters on the views.
 */
package org.jallenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallenia.R;
import org.osmdroid.views.MapView;

public final class ItemNextNewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is assigned once, in the constructor, and is never null because bind
   * rejects any lookup that comes back null.
   */
  @NonNull
  public final View divider2Item;

  @NonNull
  public final View divider3Item;

  @NonNull
  public final View divider4Item;

  @NonNull
  public final View divider5Item;

  @NonNull
  public final FrameLayout headerImageContainerItem;

  @NonNull
  public final LinearLayout imageOverlayTextItem;

  @NonNull
  public final ImageView ivEyeItem;

  @NonNull
  public final ImageView ivHeaderImageItem;

  @NonNull
  public final MapView mapViewItem;

  @NonNull
  public final LinearLayout metadataContainerItem;

  @NonNull
  public final TextView newsCategoryItem;

  @NonNull
  public final LinearLayout newsContainerItem;

  @NonNull
  public final TextView newsKeyWordsItem;

  @NonNull
  public final TextView newsTimeItem;

  @NonNull
  public final TextView newsTitleItem;

  @NonNull
  public final RecyclerView rvLanguagesItem;

  @NonNull
  public final RecyclerView rvStorynetItem;

  @NonNull
  public final TextView tvFooterItem;

  @NonNull
  public final TextView tvImageAuthorItem;

  @NonNull
  public final TextView tvImageTitleItem;

  @NonNull
  public final TextView tvLinkItem;

  @NonNull
  public final TextView tvPrevItem;

  @NonNull
  public final TextView tvPrevNextItem;

  @NonNull
  public final TextView tvReadStorynetItem;

  @NonNull
  public final TextView tvViewsItem;

  /**
   * Private, so bind is the only way to create a binding, and it calls this only after all 25
   * lookups succeeded; each argument goes unchanged into the field of the same name.
   */
  private ItemNextNewsBinding(@NonNull ConstraintLayout rootView, @NonNull View divider2Item,
      @NonNull View divider3Item, @NonNull View divider4Item, @NonNull View divider5Item,
      @NonNull FrameLayout headerImageContainerItem, @NonNull LinearLayout imageOverlayTextItem,
      @NonNull ImageView ivEyeItem, @NonNull ImageView ivHeaderImageItem,
      @NonNull MapView mapViewItem, @NonNull LinearLayout metadataContainerItem,
      @NonNull TextView newsCategoryItem, @NonNull LinearLayout newsContainerItem,
      @NonNull TextView newsKeyWordsItem, @NonNull TextView newsTimeItem,
      @NonNull TextView newsTitleItem, @NonNull RecyclerView rvLanguagesItem,
      @NonNull RecyclerView rvStorynetItem, @NonNull TextView tvFooterItem,
      @NonNull TextView tvImageAuthorItem, @NonNull TextView tvImageTitleItem,
      @NonNull TextView tvLinkItem, @NonNull TextView tvPrevItem, @NonNull TextView tvPrevNextItem,
      @NonNull TextView tvReadStorynetItem, @NonNull TextView tvViewsItem) {
    this.rootView = rootView;
    this.divider2Item = divider2Item;
    this.divider3Item = divider3Item;
    this.divider4Item = divider4Item;
    this.divider5Item = divider5Item;
    this.headerImageContainerItem = headerImageContainerItem;
    this.imageOverlayTextItem = imageOverlayTextItem;
    this.ivEyeItem = ivEyeItem;
    this.ivHeaderImageItem = ivHeaderImageItem;
    this.mapViewItem = mapViewItem;
    this.metadataContainerItem = metadataContainerItem;
    this.newsCategoryItem = newsCategoryItem;
    this.newsContainerItem = newsContainerItem;
    this.newsKeyWordsItem = newsKeyWordsItem;
    this.newsTimeItem = newsTimeItem;
    this.newsTitleItem = newsTitleItem;
    this.rvLanguagesItem = rvLanguagesItem;
    this.rvStorynetItem = rvStorynetItem;
    this.tvFooterItem = tvFooterItem;
    this.tvImageAuthorItem = tvImageAuthorItem;
    this.tvImageTitleItem = tvImageTitleItem;
    this.tvLinkItem = tvLinkItem;
    this.tvPrevItem = tvPrevItem;
    this.tvPrevNextItem = tvPrevNextItem;
    this.tvReadStorynetItem = tvReadStorynetItem;
    this.tvViewsItem = tvViewsItem;
  }

  /**
   * Returns the same view that bind received, narrowed to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so LayoutInflater has no parent to build LayoutParams from for the
   * root's layout_ attributes, and the root is attached to nothing.
   */
  @NonNull
  public static ItemNextNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to LayoutInflater only so it can build LayoutParams for the root;
   * attachToParent true needs a non-null parent, since addView is then called on it.
   */
  @NonNull
  public static ItemNextNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_next_news, parent, false);
    // Attaching by hand after inflating keeps the returned root the inflated view itself, because
    // inflate with attach set to true would return parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    // A layout that lacks any of the 25 ids throws here rather than handing back a partial
    // binding.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds all 25 ids, but rootView must be a ConstraintLayout; the
   * cast runs only at the return, so a wrong root type shows up as ClassCastException and not as a
   * missing-id error.
   */
  @NonNull
  public static ItemNextNewsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block past the return, leaving id set to the one
    // that failed; the error path after the block runs only on such a miss.
    missingId: {
      id = R.id.divider2_item;
      // findChildViewById searches below rootView, not rootView itself, and returns null when the
      // id is absent or the root is not a ViewGroup.
      View divider2Item = ViewBindings.findChildViewById(rootView, id);
      if (divider2Item == null) {
        break missingId;
      }

      // Lookups run in field order and stop at the first miss: with divider2_item found and
      // divider3_item absent, the block exits here with id equal to R.id.divider3_item, and no
      // later view is searched for.
      id = R.id.divider3_item;
      View divider3Item = ViewBindings.findChildViewById(rootView, id);
      if (divider3Item == null) {
        break missingId;
      }

      id = R.id.divider4_item;
      View divider4Item = ViewBindings.findChildViewById(rootView, id);
      if (divider4Item == null) {
        break missingId;
      }

      id = R.id.divider5_item;
      View divider5Item = ViewBindings.findChildViewById(rootView, id);
      if (divider5Item == null) {
        break missingId;
      }

      id = R.id.headerImageContainer_item;
      FrameLayout headerImageContainerItem = ViewBindings.findChildViewById(rootView, id);
      if (headerImageContainerItem == null) {
        break missingId;
      }

      id = R.id.imageOverlayText_item;
      LinearLayout imageOverlayTextItem = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlayTextItem == null) {
        break missingId;
      }

      id = R.id.ivEye_item;
      ImageView ivEyeItem = ViewBindings.findChildViewById(rootView, id);
      if (ivEyeItem == null) {
        break missingId;
      }

      id = R.id.ivHeaderImage_item;
      ImageView ivHeaderImageItem = ViewBindings.findChildViewById(rootView, id);
      if (ivHeaderImageItem == null) {
        break missingId;
      }

      id = R.id.mapView_item;
      // The lookup is typed by the variable that receives it, so a view under this id that is not
      // a MapView throws ClassCastException at this assignment instead of taking the missing-id
      // path.
      MapView mapViewItem = ViewBindings.findChildViewById(rootView, id);
      if (mapViewItem == null) {
        break missingId;
      }

      id = R.id.metadataContainer_item;
      LinearLayout metadataContainerItem = ViewBindings.findChildViewById(rootView, id);
      if (metadataContainerItem == null) {
        break missingId;
      }

      id = R.id.newsCategory_item;
      TextView newsCategoryItem = ViewBindings.findChildViewById(rootView, id);
      if (newsCategoryItem == null) {
        break missingId;
      }

      id = R.id.newsContainer_item;
      LinearLayout newsContainerItem = ViewBindings.findChildViewById(rootView, id);
      if (newsContainerItem == null) {
        break missingId;
      }

      id = R.id.newsKeyWords_item;
      TextView newsKeyWordsItem = ViewBindings.findChildViewById(rootView, id);
      if (newsKeyWordsItem == null) {
        break missingId;
      }

      id = R.id.newsTime_item;
      TextView newsTimeItem = ViewBindings.findChildViewById(rootView, id);
      if (newsTimeItem == null) {
        break missingId;
      }

      id = R.id.newsTitle_item;
      TextView newsTitleItem = ViewBindings.findChildViewById(rootView, id);
      if (newsTitleItem == null) {
        break missingId;
      }

      id = R.id.rvLanguages_item;
      RecyclerView rvLanguagesItem = ViewBindings.findChildViewById(rootView, id);
      if (rvLanguagesItem == null) {
        break missingId;
      }

      id = R.id.rvStorynet_item;
      RecyclerView rvStorynetItem = ViewBindings.findChildViewById(rootView, id);
      if (rvStorynetItem == null) {
        break missingId;
      }

      id = R.id.tvFooter_item;
      TextView tvFooterItem = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterItem == null) {
        break missingId;
      }

      id = R.id.tvImageAuthor_item;
      TextView tvImageAuthorItem = ViewBindings.findChildViewById(rootView, id);
      if (tvImageAuthorItem == null) {
        break missingId;
      }

      id = R.id.tvImageTitle_item;
      TextView tvImageTitleItem = ViewBindings.findChildViewById(rootView, id);
      if (tvImageTitleItem == null) {
        break missingId;
      }

      id = R.id.tvLink_item;
      TextView tvLinkItem = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkItem == null) {
        break missingId;
      }

      id = R.id.tvPrev_item;
      TextView tvPrevItem = ViewBindings.findChildViewById(rootView, id);
      if (tvPrevItem == null) {
        break missingId;
      }

      id = R.id.tvPrevNext_item;
      TextView tvPrevNextItem = ViewBindings.findChildViewById(rootView, id);
      if (tvPrevNextItem == null) {
        break missingId;
      }

      id = R.id.tvReadStorynet_item;
      TextView tvReadStorynetItem = ViewBindings.findChildViewById(rootView, id);
      if (tvReadStorynetItem == null) {
        break missingId;
      }

      id = R.id.tvViews_item;
      TextView tvViewsItem = ViewBindings.findChildViewById(rootView, id);
      if (tvViewsItem == null) {
        break missingId;
      }

      // Reached only when all 25 lookups returned non-null views.
      return new ItemNextNewsBinding((ConstraintLayout) rootView, divider2Item, divider3Item,
          divider4Item, divider5Item, headerImageContainerItem, imageOverlayTextItem, ivEyeItem,
          ivHeaderImageItem, mapViewItem, metadataContainerItem, newsCategoryItem, newsContainerItem,
          newsKeyWordsItem, newsTimeItem, newsTitleItem, rvLanguagesItem, rvStorynetItem,
          tvFooterItem, tvImageAuthorItem, tvImageTitleItem, tvLinkItem, tvPrevItem, tvPrevNextItem,
          tvReadStorynetItem, tvViewsItem);
    }
    // Turns the recorded int id into its full resource name, in package:type/entry form;
    // getResourceName throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the first absent id, for instance one ending in id/divider3_item in the
    // example above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
