/*
 * Displays one pager page: either a zoomable picture or an embedded item. setArguments copies the
 * adapter's bundle into fields, and onCreateView uses isImage to pick a branch. A picture is
 * loaded with Glide into the PhotoView, with a progress bar and a smaller preview shown while
 * loading, and an optional caption. An embed hides the photo view and inflates a clickable embed
 * layout instead. The page position becomes the PhotoView's view ID, which is how
 * ImageViewActivity finds the current picture to save or share.
 */
package org.jallenia;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import org.jallenia.model.Image;
import org.jallenia.model.Media;
import org.jallenia.photoview.PhotoView;
import org.jallenia.ui.GlideApp;
import org.jallenia.utils.Constants;

public class ImageViewFragment extends Fragment {
    /**
     * When both are set, the media entry's image wins in getImage and isImage.
     */
    private Media media;
    private Image image;
    private String newsHash;
    /**
     * Stays -1 until arguments arrive, then becomes the PhotoView's ID.
     */
    private int position = -1;

    public ImageViewFragment() {
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // Reads the keys written by ImageViewActivity's adapter, so the fields are filled as soon
        // as the adapter sets the arguments.
        this.media = args.getParcelable("media");
        this.image = args.getParcelable("image");
        this.position = args.getInt("pos");
        this.newsHash = args.getString("news_hash");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.image_view_fragment, container, false);
        try {
            if (isImage()) {
                final PhotoView photoView = rootView.findViewById(R.id.photo_view);
                // Cleared first so the view shows nothing before Glide delivers a drawable.
                photoView.setImageDrawable(null);
                // ImageViewActivity.runMenuItemAction calls findViewById(position) on exactly this
                // ID.
                photoView.setId(this.position);
                String url = this.getHDUrl();
                // The URL is HD, else SD. With neither set, no load starts and the view stays
                // empty.
                if (url != null) {
                    final ProgressBar loadingBlock = rootView.findViewById(R.id.image_load_progress);
                    // The main request loads the HD URL, and the thumbnail request loads the SD or
                    // thumbnail URL downscaled to 300×300 while the main one runs. With hd and sd
                    // both set, main is hd and preview is sd. With only sd, both use sd. With only
                    // a thumbnail, getHDUrl is null and nothing loads.
                    GlideApp.with(this)
                            .load(url)
                            .thumbnail(GlideApp.with(this)
                                    .asDrawable()
                                    .override(300, 300)
                                    .load(getThumbUrl()))
                            .into(new DrawableImageViewTarget(photoView) {
                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    super.onLoadStarted(placeholder);
                                    loadingBlock.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    // On failure the picture and the spinner are both hidden.
                                    photoView.setVisibility(View.GONE);
                                    loadingBlock.setVisibility(View.GONE);
                                }

                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    // Undoes the hide from onLoadFailed if a resource still
                                    // arrives for this target.
                                    if (photoView.getVisibility() == View.GONE) {
                                        photoView.setVisibility(View.VISIBLE);
                                    }
                                    photoView.setImageDrawable(resource);
                                    loadingBlock.setVisibility(View.GONE);
                                }
                            });
                }
                Image image = getImage();
                // The caption layout is filled only when a title or an author exists.
                if (image != null && (image.getTitle() != null || image.getAuthor() != null)) {
                    ConstraintLayout constraintLayout = rootView.findViewById(R.id.image_comment_layout);
                    Constants.setImageWithComment(constraintLayout, image);
                }
            } else if (this.media != null && this.media.getEmbed() != null) {
                rootView.findViewById(R.id.photo_view).setVisibility(View.GONE);
                LinearLayout pageContainer = rootView.findViewById(R.id.embed_layout);
                pageContainer.setVisibility(View.VISIBLE);
                View itemView = inflater.inflate(R.layout.item_embed, pageContainer, false);
                ConstraintLayout embedLayout = itemView.findViewById(R.id.item_embed_layout);
                pageContainer.addView(itemView);
                Constants.setEmbedView(getContext(), this.media.getEmbed(), embedLayout);
                // newsHash identifies the news item for the embed click, and the null argument is
                // passed through as is.
                itemView.setOnClickListener(v -> AkiApp.getInstance().setOnEmbedClick(getContext(), this.media.getEmbed(), null, newsHash));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private boolean isImage() {
        // Media counts as a picture only with an image and the type "image". Otherwise only the
        // standalone image field decides, so non-picture media with no image gives false.
        if (this.media != null && this.media.getImage() != null && this.media.getType() != null && this.media.getType().equals("image")) {
            return true;
        }
        return this.image != null;
    }

    /**
     * The preview prefers the SD URL over the thumbnail, one quality step below getHDUrl.
     */
    private String getThumbUrl() {
        if (isImage()) {
            Image image = getImage();
            if (image != null) {
                if (image.getSd() != null) {
                    return image.getSd();
                } else if (image.getThumb() != null) {
                    return image.getThumb();
                }
            }
        }
        return null;
    }

    /**
     * Returns the media entry's image even when the type is not "image". Callers check isImage
     * first.
     */
    private Image getImage() {
        if (this.media != null && this.media.getImage() != null) {
            return this.media.getImage();
        }
        return this.image;
    }

    /**
     * Prefers HD and falls back to SD. A thumbnail alone is never used for the main load.
     */
    private String getHDUrl() {
        if (isImage()) {
            Image image = getImage();
            if (image != null) {
                if (image.getHd() != null) {
                    return image.getHd();
                } else if (image.getSd() != null) {
                    return image.getSd();
                }
            }
        }
        return null;
    }

}
