/*
 * Shows a mixed feed (news, polls, ad banners, promotions and a loading footer) in a RecyclerView.
 * getItemViewType picks a type code per position from the item class and config,
 * onCreateViewHolder inflates a layout for that code, and onBindViewHolder fills the row by holder
 * class. The item list lives in newsItems: setItems, addItems, setItem and remove change it, and
 * setListStringToFile and getListFromCacheFile save and restore it as JSON in the app cache
 * directory. setItems and addItems call no notify method, so the caller must notify the
 * RecyclerView after them. The fields adItem, hasSpecialItems and itemsCached are shared state
 * read across binding, clicks and caching.
 */
package org.jallenia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jallenia.AkiApp;
import org.jallenia.R;
import org.jallenia.SearchActivity;
import org.jallenia.akipressad.AdItem;
import org.jallenia.akipressad.JalleniaAd;
import org.jallenia.model.FeedConfig;
import org.jallenia.model.Item;
import org.jallenia.model.NewsItem;
import org.jallenia.model.PollItem;
import org.jallenia.model.PromotionItem;
import org.jallenia.utils.AppInterface;
import org.jallenia.utils.Constants;
import org.jallenia.utils.ItemsDeserializer;

public class AkiRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies isShowViewNum, isWithFooter and getFrom; getFrom names the cache file and is passed
     * to click listeners as the source.
     */
    private final FeedConfig config;
    private final Context context;
    private final Gson gson;
    /**
     * Read once in the constructor, so a later text size change only takes effect in a new
     * adapter; getItemLayout uses it to choose the row layout.
     */
    private final int textSizeDimen;
    /**
     * The List<Item> type used both to write the whole list to the cache file and to parse a JSON
     * array in getList.
     */
    private final Type typeOfToken;
    /**
     * The backing list; setItems and addItems in states 2 and 3 replace it whole, and getItems
     * hands out this same list.
     */
    private List<Item> newsItems;
    private AppInterface.OnListItemClickListener mListItemClickListener;
    private AppInterface.OnBottomReachedListener onBottomReachedListener;
    private RequestBuilder<Drawable> requestBuilder;
    /**
     * True when the list already matches the cache file, either because it was loaded from it or
     * just written to it; setListStringToFile then skips writing.
     */
    private boolean itemsCached = false;
    private Animation alphaAnim;
    /**
     * The ad last seen by setItems, by ad binding or via setAdItem; every holder's click handler
     * reads it, so it describes the most recent ad, not the clicked row.
     */
    private AdItem adItem;
    /**
     * Only when true does getItemViewType give ad and poll rows their own types; setItems computes
     * it and setHasSpecialItems can override it.
     */
    private boolean hasSpecialItems;
    /**
     * Static, so it is shared by every adapter instance: once set, no adapter reports an ad
     * display until setShowInfoSend(false) is called.
     */
    private static boolean showInfoSend;

    /**
     * Points to the progress bar of the footer inflated most recently.
     */
    private ProgressBar footerProgressBar;

    /**
     * context may be null; the constructor and binding fall back to AkiApp.getInstance() wherever
     * a context is needed.
     */
    public AkiRecyclerAdapter(Context context, FeedConfig config) {
        this.context = context;
        this.newsItems = new ArrayList<>();
        this.config = config;
        this.typeOfToken = new TypeToken<List<Item>>() {
        }.getType();
        this.textSizeDimen = AkiApp.getInstance().getTextSizeDimen();

        // Writing skips any field named onlineNum, so cached JSON carries no live reader counts;
        // reading skips textItems, and ItemsDeserializer builds the right Item subclass.
        gson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return (f.getName().equals("onlineNum"));
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).addDeserializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return (f.getName().equals("textItems"));
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).registerTypeAdapter(Item.class, new ItemsDeserializer()).create();

        // If a NullPointerException is caught here, requestBuilder or alphaAnim stays null;
        // binding checks requestBuilder and then loads through GlideApp with a placeholder.
        try {
            // Binding Glide to the application context ties these loads to the app's lifetime
            // rather than to an activity's.
            requestBuilder = Glide.with(context != null 
                ? context.getApplicationContext() 
                : AkiApp.getInstance())
                .asDrawable();

            alphaAnim = AnimationUtils.loadAnimation(context == null 
                ? AkiApp.getInstance() 
                : context, R.anim.fade_in_out);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder vh;

        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_item, parent, false);

            vh = new RecyclerViewHolderPoll(v);
        } else if (viewType == 3) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_banner_item, parent, false);
            vh = new RecyclerViewHolderAd(v);
        } else if (viewType == 4) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion, parent, false);
            vh = new RecyclerViewHolderPromotion(v);
        } else if (viewType == 5) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed, parent, false);
            vh = new ViewHolder(v);

        } else if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            // Overwritten each time a footer row is inflated, so getFooterProgressBar returns the
            // newest footer's bar.
            footerProgressBar = v.findViewById(R.id.footer_progress_bar);
            vh = new RecyclerViewHolderFooter(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
            vh = new ViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolder) {
            try {
                ViewHolder holder = (ViewHolder) viewHolder;
                Item currItem = getItemAt(position);

                // A non-news item can reach a news row, for example an ad when hasSpecialItems is
                // false gives type 0. Returning here also skips the bottom-reached check at the
                // end of the method.
                if (!(currItem instanceof NewsItem)) {
                    return;
                }

                NewsItem item = (NewsItem) currItem;

                if (item.title != null) {
                    holder.title.setText(Constants.spanHtmlString(item.title));
                }

                // Layouts may lack some views, so each block checks for null first. Holders are
                // recycled, so every block also hides views that an earlier item showed.
                if (holder.newsClosedView != null) {
                    // Only closedStatus 1 shows the marker; null or any other value hides it.
                    if (item.closedStatus != null && item.closedStatus == 1) {
                        holder.newsClosedView.setVisibility(View.VISIBLE);
                    } else if (holder.newsClosedView.getVisibility() == View.VISIBLE) {
                        holder.newsClosedView.setVisibility(View.GONE);
                    }
                }

		// The count shows only when config enables it and viewNum is above 0; 0 or a negative
		// value hides the group.
		if (holder.numberOfViewGroup != null) {
			if (config.isShowViewNum() && item.viewNum != null) {
				if (item.viewNum > 0) {
					holder.numberOfViewGroup.setVisibility(View.VISIBLE);
					holder.numberOfView.setText(String.valueOf(item.viewNum));
				} else {
					holder.numberOfViewGroup.setVisibility(View.GONE);
				}
			} else {
				if (holder.numberOfViewGroup.getVisibility() == View.VISIBLE)
					holder.numberOfViewGroup.setVisibility(View.GONE);
			}
		}

		if (holder.numberOfCommentsGroup != null) {
			if (item.commNum != null && item.commNum > 0) {
				holder.numberOfCommentsGroup.setVisibility(View.VISIBLE);
				holder.numberOfComments.setText(String.valueOf(item.commNum));
			} else {
				if (holder.numberOfCommentsGroup.getVisibility() == View.VISIBLE)
					holder.numberOfCommentsGroup.setVisibility(View.GONE);
			}
		}

		if (holder.date != null) {
			// An empty formatted date hides the date view rather than showing blank text.
			String date = item.getFormattedDate();
			if (!date.matches("")) {
				if (holder.date.getVisibility() == View.GONE)
					holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(date);
			} else {
				if (holder.date.getVisibility() == View.VISIBLE)
					holder.date.setVisibility(View.GONE);
			}
		}

		if (holder.nowReadingNumView != null) {

			// The count is put into the now_reading_num format string. The single shared alphaAnim
			// instance is attached to every visible counter.
			if (item.onlineNum != null && item.onlineNum > 0) {
				if (holder.nowReadingNumView.getVisibility() == View.GONE)
					holder.nowReadingNumView.setVisibility(View.VISIBLE);

				holder.nowReadingNumView.setText(String.format(context != null
								? context.getString(R.string.now_reading_num)
								: AkiApp.getInstance().getString(R.string.now_reading_num), item.onlineNum));
				holder.nowReadingNumView.clearAnimation();
				holder.nowReadingNumView.setAnimation(alphaAnim);
			} else {
				if (holder.nowReadingNumView.getVisibility() == View.VISIBLE)
					holder.nowReadingNumView.setVisibility(View.GONE);
			}
		}

		if (holder.webLaunchIcon != null) {
			// The icon marks items whose redirectUrl is non-empty.
			if (item.redirectUrl != null && !item.redirectUrl.matches("")) {
				if (holder.webLaunchIcon.getVisibility() == View.GONE)
					holder.webLaunchIcon.setVisibility(View.VISIBLE);
			} else {
				if (holder.webLaunchIcon.getVisibility() == View.VISIBLE)
					holder.webLaunchIcon.setVisibility(View.GONE);
			}
		}
		String thumb = null;
		// If image, its outer part or the thumb URL is missing or empty, the thumbnail is hidden.
		if (item.image != null && item.image.getOuter() != null) {
			thumb = item.image.getOuter().getThumb();
		}

		if (thumb != null && !thumb.isEmpty()) {

			if (holder.thumb.getVisibility() == View.GONE)
				holder.thumb.setVisibility(View.VISIBLE);

			if (requestBuilder != null) {
				requestBuilder.load(thumb)
						.into(holder.thumb);
			} else {
				GlideApp
						.with(context != null ? context : AkiApp.getInstance())
						.load(thumb)
						.placeholder(R.drawable.thumb_placeholder)
						.into(holder.thumb);
			}
		} else {
			holder.thumb.setVisibility(View.GONE);
		}
	    } catch (IllegalArgumentException | NullPointerException e) {
		    e.printStackTrace();
	    }
	} else if (viewHolder instanceof RecyclerViewHolderPoll) {
		RecyclerViewHolderPoll holderPoll = (RecyclerViewHolderPoll) viewHolder;
		try {
			// The poll branch catches ParseException because the date formatting below can throw
			// it.
			PollItem pollItem = (PollItem) getItemAt(position);

			if (pollItem.getThumb() != null && !pollItem.getThumb().isEmpty()) {

				if (holderPoll.thumb.getVisibility() == View.GONE)
					holderPoll.thumb.setVisibility(View.VISIBLE);

				if (requestBuilder != null) {
					requestBuilder.load(pollItem.getThumb())
							.into(holderPoll.thumb);
				} else {
					GlideApp
							.with(context != null ? context : AkiApp.getInstance())
							.load(pollItem.getThumb())
							.placeholder(R.drawable.thumb_placeholder)
							.into(holderPoll.thumb);
				}
			} else {
				holderPoll.thumb.setVisibility(View.GONE);
			}

			if (pollItem.title != null) {
				holderPoll.title.setText(pollItem.title);
			}

			// Besides null and empty, the literal texts "null" and "false" also count as no
			// description and hide the view.
			if (pollItem.getPollShortText() != null && !pollItem.getPollShortText().matches("")
					&& !pollItem.getPollShortText().matches("null") && !pollItem.getPollShortText().matches("false")) {
				holderPoll.shortDesc.setText(pollItem.getPollShortText());
				holderPoll.shortDesc.setVisibility(View.VISIBLE);
			} else {
				holderPoll.shortDesc.setVisibility(View.GONE);
			}

			// A null viewNum leaves both views as they were. A positive value shows the icon only
			// when the number view was GONE.
			if (pollItem.viewNum != null) {
				if (pollItem.viewNum > 0) {
					if (holderPoll.numberOfView.getVisibility() == View.GONE) {
						holderPoll.icNumberOfView.setVisibility(View.VISIBLE);
						holderPoll.numberOfView.setVisibility(View.VISIBLE);
					}
					holderPoll.numberOfView.setText(String.valueOf(pollItem.viewNum));
				} else {
					holderPoll.icNumberOfView.setVisibility(View.GONE);
					holderPoll.numberOfView.setVisibility(View.GONE);
				}
			}

			if (pollItem.commNum != null && pollItem.commNum > 0) {
				holderPoll.icNumberOfComments.setVisibility(View.VISIBLE);
				holderPoll.numberOfComments.setVisibility(View.VISIBLE);
				holderPoll.numberOfComments.setText(String.valueOf(pollItem.commNum));
			} else {
				holderPoll.icNumberOfComments.setVisibility(View.GONE);
				holderPoll.numberOfComments.setVisibility(View.GONE);
			}

			// The formatted date is only tested for emptiness; the text shown is built from
			// pollItem.time by formatToYesterdayOrToday.
			String date = pollItem.getFormattedDate();
			if (!date.matches("")) {
				if (holderPoll.date.getVisibility() == View.GONE)
					holderPoll.date.setVisibility(View.VISIBLE);
				holderPoll.date.setText(
						Constants.formatToYesterdayOrToday(pollItem.time));
			} else {
				if (holderPoll.date.getVisibility() == View.VISIBLE)
					holderPoll.date.setVisibility(View.GONE);
			}

			// Hides the info block and separator only when date, views and comments are all
			// hidden; this branch only ever hides them.
			if (holderPoll.date.getVisibility() == View.GONE &&
					holderPoll.numberOfView.getVisibility() == View.GONE &&
					holderPoll.numberOfComments.getVisibility() == View.GONE) {
				holderPoll.infoBlock.setVisibility(View.GONE);
				holderPoll.separatorView.setVisibility(View.GONE);
			}
		} catch (NullPointerException | ParseException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	} else if (viewHolder instanceof RecyclerViewHolderAd) {
		RecyclerViewHolderAd adHolder = (RecyclerViewHolderAd) viewHolder;

		try {
			// Assigns the shared field, so a later click on any row acts on the ad bound most
			// recently.
			adItem = (AdItem) getItemAt(position);
			final String showedAdIds = adItem.getAdIds();

			if (adItem == null) {
				adHolder.adRootLayout.setVisibility(View.GONE);
				return;
			}

			if (adHolder.adRootLayout.getVisibility() == View.GONE)
				adHolder.adRootLayout.setVisibility(View.VISIBLE);

			// Only 6- or 8-digit values are used, with "#" put in front; for example "FF0000"
			// becomes "#FF0000", and 8 digits are read as alpha first. Bad hex throws
			// IllegalArgumentException, which the catch below handles.
			if (adItem.getBgColor() != null && !adItem.getBgColor().matches("") &&
					(adItem.getBgColor().length() == 6 || adItem.getBgColor().length() == 8))
				adHolder.adImageBlock.setBackgroundColor(Color.parseColor("#" + adItem.getBgColor()));

			// In landscape the image width is set to the screen height, which keeps the banner at
			// its portrait width.
			if (context != null &&
					context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ConstraintSet set = new ConstraintSet();
				set.clone(adHolder.adRootLayout);
				set.constrainWidth(adHolder.adImageBlock.getId(), Constants.getScreenHeight());
				set.applyTo(adHolder.adRootLayout);
			}

			// Clears the image before the load so a recycled row does not show the previous ad in
			// the meantime.
			adHolder.adImageBlock.setImageDrawable(null);

			if (adItem.getType() == AdItem.AdType.JPEG ||
					adItem.getType() == AdItem.AdType.JPG ||
					adItem.getType() == AdItem.AdType.PNG) {

				// submit() loads with no view target, so the listener places the image itself.
				// Returning false keeps Glide's default handling, and a failed load leaves the
				// image empty and sends no display report.
				GlideApp.with(adHolder.adImageBlock.getContext())
						.load(adItem.getPath())
						.listener(new RequestListener<Drawable>() {

							@Override
							public boolean onLoadFailed(GlideException e, Object model,
							                            Target<Drawable> target, boolean isFirstResource) {
								return false;
							}

							@Override
							public boolean onResourceReady(final Drawable resource, Object model,
							                               Target<Drawable> target, DataSource dataSource,
							                               boolean isFirstResource) {
								new Handler(Looper.getMainLooper()).post(() ->
										adHolder.adImageBlock.setImageDrawable(resource));

								// The report is sent at once, before the posted image update runs.
								sendAdShowInfo(adItem, showedAdIds, context != null
										? context : adHolder.adImageBlock.getContext());

								return false;
							}
						})
						.submit();

			} else if (adItem.getType() == AdItem.AdType.GIF) {
				// setResource is left empty so the target's default setter does nothing.
				// onResourceReady sets the GIF itself, starts its animation and then reports the
				// display. Ad types other than these four show only the cleared image.
				GlideApp.with(adHolder.adImageBlock.getContext()).asGif()
						.load(adItem.getPath())
						.into(new ImageViewTarget<GifDrawable>(adHolder.adImageBlock) {
							@Override
							protected void setResource(@Nullable GifDrawable resource) {
							}

							@Override
							public void onResourceReady(@NonNull GifDrawable resource,
							                            @Nullable Transition<? super GifDrawable> transition) {
								adHolder.adImageBlock.setImageDrawable(resource);
								resource.start();
								sendAdShowInfo(adItem, showedAdIds, context != null
										? context : adHolder.adImageBlock.getContext());
							}
						});
			}
		} catch (NullPointerException | ClassCastException | IllegalArgumentException e) {
			e.printStackTrace();
		}

	} else if (viewHolder instanceof RecyclerViewHolderPromotion) {
		RecyclerViewHolderPromotion holderPromotion = (RecyclerViewHolderPromotion) viewHolder;
		try {
			PromotionItem promotion = (PromotionItem) getItemAt(position);

			holderPromotion.titleView.setText(promotion.title);
			// With dark theme on, only textColorDark is used, with no fallback to textColor;
			// colours are hex strings given "#" as for ads.
			if (AkiApp.getInstance().isDarkThemeEnabled()) {
				if (promotion.textColorDark != null)
					holderPromotion.titleView.setTextColor(Color.parseColor("#" + promotion.textColorDark));
			} else if (promotion.textColor != null) {
				holderPromotion.titleView.setTextColor(Color.parseColor("#" + promotion.textColor));
			}

			// A null, "normal" or unknown style leaves the typeface unchanged.
			if (promotion.textStyle != null && !promotion.textStyle.equals("normal")) {
				if (promotion.textStyle.equals("bold")) {
					holderPromotion.titleView.setTypeface(null, Typeface.BOLD);
				} else if (promotion.textStyle.equals("italic")) {
					holderPromotion.titleView.setTypeface(null, Typeface.ITALIC);
				} else if (promotion.textStyle.equals("bold_italic")) {
					holderPromotion.titleView.setTypeface(null, Typeface.BOLD_ITALIC);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} else if (viewHolder instanceof RecyclerViewHolderFooter) {
		RecyclerViewHolderFooter footerHolder = (RecyclerViewHolderFooter) viewHolder;
		// Tints the footer spinner with colorPrimaryOnDark through SRC_IN, which keeps the
		// spinner's shape and replaces its colour.
		footerHolder.progressBar.getIndeterminateDrawable()
				.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryOnDark),
						PorterDuff.Mode.SRC_IN);
	}

		// Runs after every bind of the footer position, including rebinding the same row, so the
		// listener may be called more than once for one position.
		if (isPositionFooter(position)) {
			if (onBottomReachedListener != null)
				onBottomReachedListener.onBottomReached(position);
		}
	}

	public AdItem getAdItem() {
		return adItem;
	}

	/**
	 * Returns the first position with type 3. With no ad, or when hasSpecialItems is false, it
	 * returns 0, the same value as an ad at position 0.
	 */
	public int getAdItemPos() {
		if (hasSpecialItems && newsItems != null && newsItems.size() > 0) {
			for (int i = 0; i < newsItems.size(); i++) {
				if (getItemViewType(i) == 3)
					return i;
			}
		}
		return 0;
	}

	public void setAdItem(AdItem adItem) {
		this.adItem = adItem;
	}

	/**
	 * Gives null for a null list or any index out of range, including -1
	 * (RecyclerView.NO_POSITION), since the exception is caught.
	 */
	public Item getItemAt(int position) {
		try {
			return newsItems != null ? newsItems.get(position) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int getItemCount() {
		return newsItems != null ? newsItems.size() : 0;
	}

	// View types: 0 news, 1 poll, 2 footer, 3 ad, 4 promotion, 5 feed
	@Override
	public int getItemViewType(int position) {
		try {
			if (hasSpecialItems && newsItems != null && position < newsItems.size() &&
					!(newsItems.get(position) instanceof NewsItem)) {
				if (newsItems.get(position) instanceof AdItem) {
					return 3;
				} else if (newsItems.get(position) instanceof PollItem) {
					return 1;
				} else if (newsItems.get(position) instanceof PromotionItem) {
					return 4;
				}
				// Other non-news item classes fall back to the plain news type.
				return 0;
			}

			if (newsItems != null && position < newsItems.size() &&
					newsItems.get(position) instanceof PromotionItem) {
				return 4;
			}

			if (getDisplayType(position).equals("feed"))
				return 5;

			if (isPositionFooter(position))
				return 2;

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * The shared flag is set before the send is tried, so a failing send is not retried. The
	 * JalleniaAd object is built with the ad id, the shown ids and the display time, and is not
	 * kept.
	 */
	private void sendAdShowInfo(AdItem item, String showedAdIds, Context context) {
		if (!showInfoSend) {
			try {
				setShowInfoSend(true);
				new JalleniaAd(context, item.getAdId(), showedAdIds,
						item.getShowedTime(), JalleniaAd.FEED_TARGET,
						JalleniaAd.NO_TARGET);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ProgressBar getFooterProgressBar() {
		return footerProgressBar;
	}

	/**
	 * The last position counts as a footer only when the list has more than one item and config
	 * has a footer; for example, with 5 items and a footer, position 4 is the footer.
	 */
	private boolean isPositionFooter(int position) {
		return (newsItems.size() > 1 &&
				position == newsItems.size() - 1 &&
				config.isWithFooter());
	}

	public boolean isHasSpecialItems() {
		return hasSpecialItems;
	}

	public void setHasSpecialItems(boolean hasSpecialItems) {
		this.hasSpecialItems = hasSpecialItems;
	}

	public void setOnBottomReachedListener(AppInterface.OnBottomReachedListener onBottomReachedListener) {
		this.onBottomReachedListener = onBottomReachedListener;
	}

	public void setShowInfoSend(boolean show) {
		showInfoSend = show;
	}

	public void setOnItemTapListener(AppInterface.OnListItemClickListener onItemTapListener) {
		this.mListItemClickListener = onItemTapListener;
	}

	/**
	 * With a footer, the last real item sits at count - 2. A non-news item there makes the cast
	 * fail, and the catch then returns "0", the same as a null time.
	 */
	public String getLastNewsDate() {
		try {
			NewsItem item;
			if (config.isWithFooter()) {
				item = (NewsItem) getItemAt(getItemCount() - 2);
				if (item != null && item.time != null)
					return item.time;
			} else {
				item = (NewsItem) getItemAt(getItemCount() - 1);
				if (item != null && item.time != null)
					return item.time;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * Returns the time of the first NewsItem, which may itself be null; "0" when the list has no
	 * news items.
	 */
	public String getFirstNewsDate() {
		try {
			if (newsItems != null && newsItems.size() > 0) {
				for (int i = 0; i < newsItems.size(); i++) {
					if (getItemAt(i) instanceof NewsItem)
						return ((NewsItem) getItemAt(i)).time;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * Returns the live backing list, not a copy, so outside changes affect the adapter.
	 */
	public List<Item> getItems() {
		return newsItems;
	}

	/**
	 * With cache true, the items argument is ignored and the list is read from the file named by
	 * config.getFrom(). hasSpecialItems and the vote state are rebuilt from the new list.
	 */
	public void setItems(List<Item> items, boolean cache) {
		List<Item> newItems = cache ? getListFromCacheFile(config.getFrom()) : items;
		if (newItems == null) newItems = new ArrayList<>();
		newsItems = newItems;
		hasSpecialItems = false;

		if (newsItems.size() > 0) {
			boolean hasPoll = false;
			for (Item si : newsItems) {
				if (si instanceof AdItem || si instanceof PollItem) {
					hasSpecialItems = true;
					if (si instanceof AdItem) {
						adItem = (AdItem) si;
					} else {
						PollItem pollItem = (PollItem) si;
						// Every poll updates app-wide vote state. A poll whose pPoll is 1 then
						// forces can-vote on and resets the stored vote to (0, 0).
						AkiApp.getInstance()
								.setUserCanVote(pollItem.getCanVote() != null && pollItem.getCanVote());

						if (pollItem.id != null && pollItem.getVoteId() != null)
							AkiApp.getInstance().setUserVote(Integer.parseInt(pollItem.id), pollItem.getVoteId());

						if (pollItem.getpPoll() != null && pollItem.getpPoll() == 1) {
							AkiApp.getInstance().setUserCanVote(true);
							AkiApp.getInstance().setUserVote(0, 0);
						}

						hasPoll = true;
					}

					// adItem is not reset in this method, so an ad kept from an earlier call plus
					// one poll is enough to stop the scan.
					if (adItem != null && hasPoll) break;
				}
			}
		}

		// A list read from the cache already matches the file, so marking it cached stops
		// setListStringToFile from writing the same data back.
		itemsCached = cache;
	}

	/**
	 * Throws for a position outside the list; marks the list as changed so the next save writes
	 * it.
	 */
	public void setItem(final Item item, int pos) {
		newsItems.set(pos, item);
		notifyItemChanged(pos);
		itemsCached = false;
	}

	/**
	 * State 3 adds the current items to the end of the passed list and adopts that list, so the
	 * caller's list is changed and becomes the backing list. hasSpecialItems is not recomputed
	 * here.
	 */
	public void addItems(List<Item> items, int state) {
		if (items == null) items = new ArrayList<>();
		if (state == 2 || state == 3) {
			// state 3 prepends the new items, state 2 replaces the list
			if (state == 3)
				items.addAll(newsItems);
			newsItems = items;
		} else {
			newsItems.addAll(items);
		}
		itemsCached = false;
	}

	/**
	 * Notifies the removal so RecyclerView updates only that row.
	 */
	public void remove(int index) {
		newsItems.remove(index);
		notifyItemRemoved(index);
	}

	/**
	 * Parses a JSON array with the same Gson, so onlineNum is kept and textItems is skipped.
	 */
	public List<Item> getList(String js) {
		return gson.fromJson(js, typeOfToken);
	}

	/**
	 * Writes nothing for a null or empty list, or when the list already matches the file;
	 * otherwise it overwrites feedName + ".json" in the cache directory, for example "main.json".
	 */
	public void setListStringToFile(String feedName) {
		try {
			FileOutputStream fos;
			JsonWriter jsonWriter;

			if (newsItems == null || newsItems.size() == 0 || itemsCached) return;

			File cacheFile = new File(context.getCacheDir(),
					String.format("%1$s.json", feedName));

			fos = new FileOutputStream(cacheFile);
			// StandardCharsets exists from API 19 (KITKAT); older versions name the charset by
			// string.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				jsonWriter = new JsonWriter(new OutputStreamWriter(
						fos, StandardCharsets.UTF_8));
			} else {
				jsonWriter = new JsonWriter(new OutputStreamWriter(
						fos, "UTF-8"));
			}

			try {
				gson.toJson(newsItems, typeOfToken, jsonWriter);
			} finally {
				// Closing the writer also closes the file stream. itemsCached is set only after
				// the whole list has been written.
				jsonWriter.close();
			}

			itemsCached = true;
		} catch (FileNotFoundException | UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void logJsonFile(File f) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(f));
			try {
				while (reader.readLine() != null) {
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file holds a JSON array, and each element is read as Item so that ItemsDeserializer
	 * picks the subclass. A missing file gives an empty list. An IOException or a parse error
	 * partway through returns the items read so far.
	 */
	private List<Item> getListFromCacheFile(String feedName) {
		List<Item> newItems = new ArrayList<>();

		try {
			File cacheFile = new File(context.getCacheDir(),
					String.format("%1$s.json", feedName));

			if (cacheFile.exists()) {
				FileInputStream fis = new FileInputStream(cacheFile);
				JsonReader reader;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					reader = new JsonReader(new InputStreamReader(fis, StandardCharsets.UTF_8));
				else
					reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));

				// This local type is the single Item type, not the list type held in the field
				// typeOfToken.
				Type itemType = new TypeToken<Item>() {
				}.getType();

				try {
					reader.beginArray();
					while (reader.hasNext()) {
						newItems.add(gson.fromJson(reader, itemType));
					}
					reader.endArray();
				} finally {
					reader.close();
				}
			}
		} catch (IOException | JsonParseException e) {
			e.printStackTrace();
		}

		return newItems;
	}

	/**
	 * Gives null when the item is not a NewsItem or the position is out of range.
	 */
	private NewsItem getNewsItemAt(final int position) {
		try {
			if (newsItems != null) {
				if (newsItems.get(position) instanceof NewsItem)
					return (NewsItem) newsItems.get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns "feed" only for a NewsItem whose displayType is "feed"; every other item, non-news
	 * items included, counts as "list".
	 */
	private String getDisplayType(int position) {
		if (getNewsItemAt(position) != null) {
			NewsItem item = getNewsItemAt(position);
			if (item != null && item.displayType != null && item.displayType.equals("feed"))
				return "feed";
		}
		return "list";
	}

	/**
	 * Only the extra_larger and larger text sizes get recycler_item_larger; -1, pre_large and any
	 * other size use recycler_item.
	 */
	private int getItemLayout() {
		return (textSizeDimen != -1 && textSizeDimen != R.dimen.pre_large_text_size) &&
				(textSizeDimen == R.dimen.extra_larger_text_size ||
						textSizeDimen == R.dimen.larger_text_size)
				? R.layout.recycler_item_larger : R.layout.recycler_item;
	}

	/**
	 * Uses the shared adItem on click, not the item at the clicked position.
	 */
	private class RecyclerViewHolderAd extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		private ImageView adImageBlock;
		private ConstraintLayout adRootLayout;

		RecyclerViewHolderAd(View itemView) {
			super(itemView);

			try {
				adRootLayout = itemView.findViewById(R.id.banner_item_root);
				adImageBlock = itemView.findViewById(R.id.banner_image);
				itemView.setOnClickListener(this);
			} catch (ClassCastException | NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View view) {
			try {
				if (adItem != null) {
					// Open type 1 opens the URL in an external viewer, ignoring "" and "#".
					// FLAG_ACTIVITY_NEW_TASK is needed in case context is not an Activity. Open
					// type 2 goes to the list listener.
					if (adItem.getOpenType() == 1 &&
							adItem.getUrl() != null &&
							!adItem.getUrl().matches("") &&
							!adItem.getUrl().matches("#") &&
							context != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.getUrl()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else if (adItem.getOpenType() == 2 && mListItemClickListener != null) {
						int position = getBindingAdapterPosition();
						mListItemClickListener.onListItemClick(getItemAt(position), position,
								config.getFrom(), adItem);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A promotion with a tag opens SearchActivity with the tag as the "tag" field; otherwise it
	 * goes to the list listener with no ad.
	 */
	private class RecyclerViewHolderPromotion extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		private TextView titleView;

		RecyclerViewHolderPromotion(View itemView) {
			super(itemView);

			try {
				titleView = itemView.findViewById(R.id.title);
				itemView.setOnClickListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View view) {
			int position = getBindingAdapterPosition();
			PromotionItem promotion = (PromotionItem) getItemAt(position);

			if (promotion.tag != null) {
				HashMap<String, Object> fields = new HashMap<>();
				fields.put("tag", promotion.tag);
				Constants.startAppActivity(context, SearchActivity.class, fields);
			} else {
				mListItemClickListener.onListItemClick(promotion, position, config.getFrom(), null);
			}
		}
	}

	/**
	 * Binding checks none of these fields for null, so a missing view raises the
	 * NullPointerException that the poll branch catches.
	 */
	private class RecyclerViewHolderPoll extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		private ImageView thumb;
		private TextView title;
		private TextView shortDesc;
		private ImageView icNumberOfView;
		private TextView numberOfView;
		private ImageView icNumberOfComments;
		private TextView numberOfComments;
		private TextView date;
		private RelativeLayout infoBlock;
		private View separatorView;

		RecyclerViewHolderPoll(View itemView) {
			super(itemView);

			try {
				thumb = itemView.findViewById(R.id.thumb);
				title = itemView.findViewById(R.id.title);
				shortDesc = itemView.findViewById(R.id.short_desc);
				icNumberOfView = itemView.findViewById(R.id.ic_view_number);
				numberOfView = itemView.findViewById(R.id.view_number);
				icNumberOfComments = itemView.findViewById(R.id.ic_comment);
				numberOfComments = itemView.findViewById(R.id.comment);
				date = itemView.findViewById(R.id.date);
				infoBlock = itemView.findViewById(R.id.info_block);
				separatorView = itemView.findViewById(R.id.separator);
				itemView.setOnClickListener(this);
			} catch (ClassCastException | NullPointerException e) {
				e.printStackTrace();
			}
		}

		/**
		 * getBindingAdapterPosition can be -1 while the layout changes, and getItemAt then passes
		 * null to the listener.
		 */
		@Override
		public void onClick(View view) {
			if (mListItemClickListener != null) {
				try {
					int position = getBindingAdapterPosition();
					mListItemClickListener.onListItemClick(getItemAt(position), position,
							config.getFrom(), adItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Static because it needs no adapter state; binding only tints its progress bar.
	 */
	private static class RecyclerViewHolderFooter extends RecyclerView.ViewHolder {
		private final ProgressBar progressBar;

		RecyclerViewHolderFooter(View itemView) {
			super(itemView);

			progressBar = itemView.findViewById(R.id.footer_progress_bar);
		}
	}

	/**
	 * Serves both the news list and the feed layouts; any field can be null when a layout lacks
	 * that id.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		private TextView title;
		private Group numberOfViewGroup;
		private TextView numberOfView;
		private Group numberOfCommentsGroup;
		private TextView numberOfComments;
		private TextView date;
		private ImageView thumb;
		private TextView nowReadingNumView;
		private ImageView newsClosedView;
		private ImageView webLaunchIcon;

		ViewHolder(View itemView) {
			super(itemView);

			try {
				title = itemView.findViewById(R.id.title);
				numberOfViewGroup = itemView.findViewById(R.id.view_number_group);
				numberOfView = itemView.findViewById(R.id.view_number);
				numberOfCommentsGroup = itemView.findViewById(R.id.comment_number_group);
				numberOfComments = itemView.findViewById(R.id.comment);
				date = itemView.findViewById(R.id.date);
				thumb = itemView.findViewById(R.id.thumb);
				nowReadingNumView = itemView.findViewById(R.id.now_reading_num);
				newsClosedView = itemView.findViewById(R.id.news_closed);
				webLaunchIcon = itemView.findViewById(R.id.web_launch_icon);
				itemView.setOnClickListener(this);
			} catch (ClassCastException | NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View view) {
			if (mListItemClickListener != null) {
				try {
					int position = getBindingAdapterPosition();
					mListItemClickListener.onListItemClick(getItemAt(position), position,
							config.getFrom(), adItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
