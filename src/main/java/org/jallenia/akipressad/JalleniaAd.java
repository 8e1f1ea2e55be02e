/*
 * Requests a banner ad for a screen's target slot and its follow-up slot, shows it in the root
 * layout's ad container, and reports shows and skips back to the ad server. The layout constructor
 * posts the targets, per-target history and device data. The reply is parsed on the main thread:
 * the current target's item is used, or the next target's item if the current one is missing. The
 * banner, a close icon and, for fullscreen targets, a countdown are wired only after the image has
 * loaded. Any skip (close, click, timer or load failure) hides the container, stops the timer,
 * reports the skip and loads the queued next item with no further successor. Per-target shown ad
 * ids and show times are kept as JSON maps in SharedPreferences and sent back with every ad
 * request.
 */
package org.jallenia.akipressad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.transition.Transition;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jallenia.AkiApp;
import org.jallenia.R;
import org.jallenia.ui.CustomTarget;
import org.jallenia.ui.GlideApp;
import org.jallenia.utils.Constants;
import org.json.JSONException;
import org.json.JSONObject;

public class JalleniaAd {

    //### ad targets ###
    public static final int NO_TARGET = 0;
    /**
     * Layout and timer logic branch on these values. The fullscreen targets stretch the
     * container's height and get a countdown. The bottom targets get a fixed width taken from the
     * screen size. Zero as nextTarget means no follow-up slot is requested.
     */
    public static final int FULLSCREEN_TARGET = 1;
    public static final int FULLSCREEN_INNER_TARGET = 2;
    public static final int BOTTOM_FEED_TARGET = 3;
    public static final int BOTTOM_INNER_TARGET = 4;
    public static final int FEED_TARGET = 5;

    /**
     * The chosen value is sent as the skip_from field of the skip report. Source retention means
     * it only guides lint checks on int arguments.
     */
    @IntDef ({SkipFrom.CLOSE_ICON, SkipFrom.TIMER_END, SkipFrom.ON_CLICK_AD, SkipFrom.LOAD_FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SkipFrom {
        int CLOSE_ICON = 1;
        int TIMER_END = 2;
        int ON_CLICK_AD = 3;
        int LOAD_FAILED = 4;
    }

    //data object name for passing an ad item
    public static final String DETAIL_AD_ITEM = "org.jallenia.akipressad.JalleniaAd.DETAIL_AD_ITEM";

    /**
     * Seconds a fullscreen ad stays up before it skips itself. It is multiplied by 1000 for the
     * CountDownTimer.
     */
    private static final int SKIP_TIMEOUT = 9;
    /**
     * Close icon edge sizes in dp, converted with Constants.getPx. The small size applies to
     * SIZE_FLOAT_BOTTOM and SIZE_FEED banners, and the dp7 padding is added on top.
     */
    private static final int CLOSE_ICON_WIDTH_HEIGHT = 32;
    private static final int CLOSE_ICON_WIDTH_HEIGHT_SMALL = 24;


    /**
     * The layout must contain a child with id jallenia_admob. It stays null in the display-count
     * constructor, so none of the view methods may run on that path.
     */
    private ConstraintLayout targetRoot;
    private Context context;
    private String projectNewsId;
    private int target; //target of current ad item
    private int nextTarget; //target of next ad item
    /**
     * Set either by the display-count constructor or by the first getAdItem call that finds an
     * item. It is written to preferences only when the shown-ad report gets a reply of "1".
     */
    private String showedAdIds;
    /**
     * Non-null only while a fullscreen countdown runs. skipAd cancels and clears it, so a manual
     * skip cannot be followed by a TIMER_END skip.
     */
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;

    //### urls ###
    private static final String JALLENIA_AD_URL = "https://ads.portal.example/ad/?v=%1$s";
    /**
     * Templates whose %1$s is filled by Constants.formatApiUrl. The shown and skipped variants
     * only add a query flag, and all three are sent as POST form requests.
     */
    private static final String JALLENIA_SHOWED_AD_URL = "https://ads.portal.example/ad/?v=%1$s&show_ad=1";
    private static final String JALLENIA_SKIPPED_AD_URL = "https://ads.portal.example/ad/?v=%1$s&skip_ad=1";


    /**
     * Shared by both public constructors. It fetches the app-wide preferences that hold the
     * per-target ad history.
     */
    private JalleniaAd(Context context) {
        this.context = context;
        sharedPref = AkiApp.getInstance().getSharedPref();
    }

    //to count banner displayed
    public JalleniaAd (Context context, int adId, String showedAdIds, String showedAdTime, int target, int nextTarget) {
        // Only records a display that is rendered elsewhere: no layout root is kept and no ad is
        // fetched. Nothing is sent unless the context is non-null, the network is up and adId is
        // positive. Any exception is printed and swallowed.
        this(context);
        this.target = target;
        this.nextTarget = nextTarget;
        try {
            if (context != null && Constants.isNetworkAvailable(context) && adId > 0) {

                // The show time is stored before the request is sent, whatever the server answers.
                // The ids are stored only after a "1" reply in sendAdDisplayedInfo.
                setSharedPrefKey(String.valueOf(target), R.string.pref_showed_ad_time, showedAdTime);

                AdItem adItem = new AdItem();
                adItem.setAdId(adId);
                adItem.setShowedTime(showedAdTime);
                adItem.setTarget(target);
                this.showedAdIds = showedAdIds;

                sendAdDisplayedInfo(adItem); //send server request to increment counter
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JalleniaAd(Context context, ConstraintLayout root, int target, int nextTarget, String projectNewsId) {
        this(context);
        this.targetRoot = root;
        this.target = target;
        this.nextTarget = nextTarget;
        this.projectNewsId = projectNewsId;

        // Without network or a root layout, the object does nothing further.
        if ((Constants.isNetworkAvailable(context) && root != null)){
            getJalleniaAd();
        }
    }

    private void getJalleniaAd() {
        try {
            String url = Constants.formatApiUrl(JALLENIA_AD_URL, AkiApp.getInstance(), 0);
            OkHttpClient client = AkiApp.getInstance().getClient();

            FormBody.Builder body = new FormBody.Builder();
            int deviceTokenID = AkiApp.getInstance().getDeviceTokenID();
            String deviceToken = AkiApp.getInstance().getDeviceToken();
            // Each target key is sent as its decimal string. The same strings key both the
            // preference maps and the server's JSON reply.
            body.add("target", String.valueOf(target))
                    .add("next_target", String.valueOf(nextTarget))
                    .add("target_params", getAdTargetParams()) //{"1":{"ad_ids":"","showed_ad_time":""},"2":{"ad_ids":"","showed_ad_time":""}}
                    .add("project_news_id", projectNewsId)
                    .add("status_bar_height", String.valueOf(AkiApp.getInstance().getStatusBarHeight()))
                    .add("soft_buttons_bar_height", String.valueOf(AkiApp.getInstance().getSoftButtonsBarHeight()));

            //send the device token if available, otherwise the full device info
            if (deviceTokenID != 0 && deviceToken != null) {
                // The token path also adds the display density. The other path lets getDeviceInfo
                // append its own fields and return the builder, which is why it is reassigned.
                body.add("ate", deviceToken)
                        .add("density", String.valueOf(context.getResources().getDisplayMetrics().density))
                        .add("ned", String.valueOf(deviceTokenID));
            } else {
                body = AkiApp.getInstance().getDeviceInfo(body);
            }

            // User credentials are added only for an authenticated user, on top of either device
            // branch.
            if (AkiApp.getInstance().userAuthed()){
                String login = AkiApp.getInstance().getUserLogin();
                String token = AkiApp.getInstance().getUserToken();
                body.add("ln", login)
                        .add("te", token)
                        .add("md", "1005"); //hardcoded mobile device
            }

            Request request = new Request.Builder().url(url).post(body.build()).build();

            // OkHttp runs these callbacks on a background thread. Any view or Glide work must
            // therefore be posted to the main looper, as onResponse does.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx reply is closed and turned into an exception, so nothing is parsed
                    // or shown for it.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    String strResponse = null;
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // The body is read here, on the network thread. Only the resulting
                            // string crosses to the main thread.
                            strResponse = responseBody.string();
                        }

                        if (strResponse != null) {
                            final String responseText = strResponse;

                            // Parsing runs inside the main-thread runnable, so a malformed reply
                            // or a layout error is printed and swallowed there instead of
                            // crashing.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                try {
                                    JSONObject json = Constants.getJSONObj(responseText);
                                    // Example: target 1 and nextTarget 5 with a reply holding only
                                    // key "5" gives a null current item. The next item then loads
                                    // as the main banner with no successor. The current item is
                                    // parsed first, so its ad_ids win when getAdItem sets
                                    // showedAdIds.
                                    AdItem currentAdItem = getAdItem(json, target);

                                    AdItem nextAdItem = getAdItem(json, nextTarget);

                                    //fall back to the next target's ad if there is no ad for this target
                                    if (currentAdItem != null) {
                                        loadBannerAd(currentAdItem, nextAdItem);
                                    } else if (nextAdItem != null){
                                        loadBannerAd(nextAdItem, null);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (NullPointerException | IllegalArgumentException ex) {
            ex.printStackTrace();
        }

    }

    //load regular banner ad
    private void loadBannerAd(AdItem adItem, AdItem nextAdItem) {

        // Each load creates a fresh view, but with the fixed id jallenia_admob_image. setViews
        // constrains it by that id, and setSkipUI anchors the close icon to it.
        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.jallenia_admob_image);

        //set new view width and height, bg color
        setViews(adItem, imageView);

        //set main banner
        if (adItem.getType() == AdItem.AdType.JPEG || adItem.getType() == AdItem.AdType.JPG || adItem.getType() == AdItem.AdType.PNG){
            // Only JPEG, JPG, PNG and GIF types are handled. For any other type, setViews has
            // already cleared the container but nothing is loaded, reported or skipped.
            GlideApp.with(context).asDrawable().load(adItem.getPath()).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // A failed load falls through to the next item only when one exists. adView is
                    // passed as null, so the container's visibility is left as it is and the skip
                    // is still reported.
                    if (nextAdItem != null) {
                        skipAd(null, adItem, nextAdItem, SkipFrom.LOAD_FAILED);
                    }
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    imageView.setImageDrawable(resource);
                    // Wiring happens only once the image is ready. The shown report and the
                    // show-time write therefore cover only banners that actually loaded.
                    setBannerAd(adItem, imageView, nextAdItem);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        } else if (adItem.getType() == AdItem.AdType.GIF) {
            GlideApp.with(context).asGif().load(adItem.getPath()).into(new CustomTarget<GifDrawable>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (nextAdItem != null) {
                        skipAd(null, adItem, nextAdItem, SkipFrom.LOAD_FAILED);
                    }
                }

                @Override
                public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                    // The GIF is started before it is attached; otherwise it would show as a still
                    // frame.
                    resource.start();
                    imageView.setImageDrawable(resource);
                    setBannerAd(adItem, imageView, nextAdItem);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }

    }

    private void setViews(AdItem adItem, ImageView imageView) {

        // Clears any previous banner, close icon and timer text, then sizes the container and the
        // image by target. Width 0 equals MATCH_CONSTRAINT, so for non-bottom targets the image
        // spans the container between its left and right constraints.
        ConstraintLayout adView = targetRoot.findViewById(R.id.jallenia_admob);

        adView.removeAllViews();

        int width = 0;
        int height;

        if (adItem.getTarget() == FULLSCREEN_TARGET || adItem.getTarget() == FULLSCREEN_INNER_TARGET) {
            height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        } else {
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        }

        // Bottom targets take index 0 of Constants.getScreenDim in portrait and index 1 in
        // landscape as a fixed pixel width.
        if (adItem.getTarget() == BOTTOM_FEED_TARGET || adItem.getTarget() == BOTTOM_INNER_TARGET) { //for portrait
            int[] screenDim = Constants.getScreenDim(context);
            width = screenDim[0];

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //for landscape
                width = screenDim[1];
            }
        }

        imageView.setAdjustViewBounds(true);
        imageView.setClickable(true);
        imageView.setFocusable(true);

        // FIT_CENTER is ImageView's default, so only other scale types are mapped and set.
        if (adItem.getScaleType() != null && adItem.getScaleType() != AdItem.BannerScaleType.FIT_CENTER) {
            imageView.setScaleType(getFormattedScaleType(adItem.getScaleType()));
        }

        // The colour comes without a leading '#' and must be 6 or 8 hex digits. For example,
        // "FF0000" becomes "#FF0000", while any other length leaves the background unset.
        if (adItem.getBgColor() != null && !adItem.getBgColor().matches("") && (adItem.getBgColor().length() == 6 || adItem.getBgColor().length() == 8)) {
            imageView.setBackgroundColor(Color.parseColor("#" + adItem.getBgColor()));
        }

        adView.addView(imageView);

        // Two separate sets are used. The first is cloned from the root and sets the container's
        // height and top. The second is cloned from the container after addView, so it already
        // knows the new image view.
        ConstraintSet constraintSet1 = new ConstraintSet();
        constraintSet1.clone(targetRoot);
        constraintSet1.constrainHeight(adView.getId(), height);

        ConstraintSet constraintSet2 = new ConstraintSet();
        constraintSet2.clone(adView);

        // Fullscreen targets pin the container to the parent top and pin the image top and bottom,
        // filling the height. Other targets clear the container's top constraint, so it keeps its
        // other constraints at wrap-content height.
        if (adItem.getTarget() == FULLSCREEN_TARGET || adItem.getTarget() == FULLSCREEN_INNER_TARGET) {
            constraintSet1.connect(adView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet2.connect(imageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet2.connect(imageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        } else {
            constraintSet1.clear(adView.getId(), ConstraintSet.TOP);
        }

        // The root set is applied before the image constraints are finished; the two sets touch
        // different layouts.
        constraintSet1.applyTo(targetRoot);

        constraintSet2.connect(imageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet2.connect(imageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet2.constrainWidth(imageView.getId(), width);
        constraintSet2.constrainHeight(imageView.getId(), height);

        constraintSet2.applyTo(adView);

    }

    /**
     * Runs on the main thread from a Glide callback. It makes the container visible, wires the
     * click-through, adds the skip controls, then reports the show and saves its time under the
     * item's own target key.
     */
    private void setBannerAd(AdItem adItem, ImageView imageView, AdItem nextAdItem) throws ArrayIndexOutOfBoundsException, NullPointerException{

        ConstraintLayout adView = targetRoot.findViewById(R.id.jallenia_admob);

        if (adView.getVisibility() == View.GONE) {
            adView.setVisibility(View.VISIBLE);
        }

        imageView.setOnClickListener(v -> {
            Uri address = Uri.parse(adItem.getUrl());
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an Activity.
            openLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openLinkIntent);

            //clicking the ad skips it
            skipAd(adView, adItem, nextAdItem, SkipFrom.ON_CLICK_AD);
        });

        setSkipUI(adItem, adView, nextAdItem);

        sendAdDisplayedInfo(adItem); //send server request to increment counter
        setSharedPrefKey(String.valueOf(adItem.getTarget()), R.string.pref_showed_ad_time, adItem.getShowedTime());
    }

    private void setSkipUI(AdItem adItem, ConstraintLayout adView, AdItem nextAdItem) {

        // Builds the close icon as a square view and tints it with transparent_accent over the
        // loaded image.
        ImageView imageView = new ImageView(context);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setId(R.id.jallenia_admob_close_icon);

        ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.SRC_ATOP);
        ImageViewCompat.setImageTintList(imageView, ContextCompat.getColorStateList(context, R.color.transparent_accent));

        // The square edge is the icon size in px plus the dp7 padding. That padding is then
        // applied only to the left and bottom, so the drawn icon sits in the top-right corner of
        // the enlarged square.
        int widthHeight = Constants.getPx(CLOSE_ICON_WIDTH_HEIGHT, context);

        if (adItem.getBannerSize() == AdItem.BannerSize.SIZE_FLOAT_BOTTOM || adItem.getBannerSize() == AdItem.BannerSize.SIZE_FEED) {
            widthHeight = Constants.getPx(CLOSE_ICON_WIDTH_HEIGHT_SMALL, context);
        }

        int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp7);
        widthHeight += padding;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(widthHeight, widthHeight);
        imageView.setLayoutParams(params);
        imageView.setPadding(padding, 0, 0, padding);

        adView.addView(imageView);

        ConstraintSet constraintSet2 = new ConstraintSet();
        constraintSet2.clone(adView);

        // The margin is 15 dp from the image's top-right corner, or 2 dp for the small banner
        // sizes.
        int margin = Constants.getPx(15, context);

        if (adItem.getBannerSize() == AdItem.BannerSize.SIZE_FLOAT_BOTTOM || adItem.getBannerSize() == AdItem.BannerSize.SIZE_FEED) {
            margin = Constants.getPx(2, context);
        }

        // 0 equals ConstraintSet.PARENT_ID, so without the banner image the icon anchors to the
        // container's top-right instead.
        int targetConstraint = 0;

        if (adView.findViewById(R.id.jallenia_admob_image) != null) {
            targetConstraint = R.id.jallenia_admob_image;
        }

        constraintSet2.connect(imageView.getId(), ConstraintSet.TOP, targetConstraint, ConstraintSet.TOP, margin);
        constraintSet2.connect(imageView.getId(), ConstraintSet.RIGHT, targetConstraint, ConstraintSet.RIGHT, margin);

        constraintSet2.applyTo(adView);

        // The icon image itself comes from the server-given path. The click listener works even
        // before the icon has finished loading.
        GlideApp.with(context).load(adItem.getCloseIconPath()).into(imageView);
        imageView.setOnClickListener(v -> skipAd(adView, adItem, nextAdItem, SkipFrom.CLOSE_ICON));

        // Only fullscreen targets get the countdown label at the bottom-right and the automatic
        // skip.
        if (adItem.getTarget() == FULLSCREEN_TARGET || adItem.getTarget() == FULLSCREEN_INNER_TARGET) {

            TextView timerView = new TextView(context);
            timerView.setId(R.id.jallenia_admob_timer_view);
            timerView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlackTranslucent));
            timerView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            timerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.normal_text_size));
            int paddingVertical = Constants.getPx(4, context);
            int paddingHorizontal = Constants.getPx(8, context);
            timerView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            timerView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));

            adView.addView(timerView);

            ConstraintSet constraintSet3 = new ConstraintSet();
            constraintSet3.clone(adView);
            constraintSet3.connect(timerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, Constants.getPx(15, context));
            constraintSet3.connect(timerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, Constants.getPx(15, context));
            constraintSet3.applyTo(adView);

            // The one-element array lets the anonymous timer change the shown value, since a
            // captured local int could not be reassigned.
            int[] timer = {SKIP_TIMEOUT};
            // The timer runs SKIP_TIMEOUT (9) s with 1 s ticks, so the label counts down from
            // SKIP_TIMEOUT toward 1; onTick fires before decrementing, and onFinish skips the ad
            // rather than leaving it on screen.
            countDownTimer = new CountDownTimer(SKIP_TIMEOUT*1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    timerView.setText(String.valueOf(timer[0]));
                    timer[0]--;
                }

                public void onFinish() {
                    // The timer is still referenced here; skipAd cancels the finished timer and
                    // clears the field.
                    skipAd(adView, adItem, nextAdItem, SkipFrom.TIMER_END);
                }
            }.start();
        }

    }

    /**
     * adView is null when called from a load failure. The visibility check skips clearing a
     * container that is already hidden. The next item is loaded with a null successor, so at most
     * one fallback ad follows any banner.
     */
    private void skipAd(ConstraintLayout adView, AdItem adItem, AdItem nextAdItem, int skipFrom) {
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            adView.removeAllViews();
            adView.setVisibility(View.GONE);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        sendAdSkippedInfo(adItem, skipFrom); //send server request to notify that user skipped

        //load next ad
        if (nextAdItem != null) {
            loadBannerAd(nextAdItem, null);
        }

    }

    private void sendAdDisplayedInfo(AdItem adItem) {
        try {
            OkHttpClient client = AkiApp.getInstance().getClient();

            // Builds a client from the app's shared client with no config changes and sends the
            // shown report through it.
            OkHttpClient.Builder builder = client.newBuilder();
            OkHttpClient newClient = builder.build();

            FormBody.Builder body = getAdInfoBody(adItem);

            String url = Constants.formatApiUrl(JALLENIA_SHOWED_AD_URL, context, 0);
            Request request = new Request.Builder().url(url).post(body.build()).build();

            newClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    String strResponse = null;
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            strResponse = responseBody.string();
                        }

                        // matches("1") requires the whole body to be exactly "1". Only then is
                        // showedAdIds stored under the item's target key, for example
                        // {"1":"<ids>"}.
                        if (showedAdIds != null && strResponse != null && strResponse.matches("1")) {
                            //write to sharedPrefs if it was successfully stored on server
                            setSharedPrefKey(String.valueOf(adItem.getTarget()), R.string.pref_showed_ad_ids, showedAdIds);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a skip together with its SkipFrom reason. The reply body is closed unread and its
     * status is ignored.
     */
    private void sendAdSkippedInfo(AdItem adItem, @SkipFrom int skipFrom) {
        try {
            OkHttpClient client = AkiApp.getInstance().getClient();

            OkHttpClient.Builder builder = client.newBuilder();
            OkHttpClient newClient = builder.build();

            FormBody.Builder body = getAdInfoBody(adItem)
                    .add("skip_from", String.valueOf(skipFrom));

            String url = Constants.formatApiUrl(JALLENIA_SKIPPED_AD_URL, context, 0);
            Request request = new Request.Builder().url(url).post(body.build()).build();

            newClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Common fields for both shown and skipped reports. They come from the app's device token data
     * and the item's id, target, banner id and size.
     */
    private FormBody.Builder getAdInfoBody(AdItem adItem) {
        return new FormBody.Builder()
                .add("ate", AkiApp.getInstance().getDeviceToken())
                .add("ned", String.valueOf(AkiApp.getInstance().getDeviceTokenID()))
                .add("ad_id", String.valueOf(adItem.getAdId()))
                .add("target", String.valueOf(adItem.getTarget()))
                .add("banner_id", String.valueOf(adItem.getBannerId()))
                .add("size", String.valueOf(adItem.getBannerSize()))
                .add("md", "1005"); //hardcoded mobile device
    }

    //{"1":{"ad_ids":"","showed_ad_time":""},"2":{"ad_ids":"","showed_ad_time":""}}
    private String getAdTargetParams() {
        // Builds one JSON entry per target from stored history, with defaults "0" for ids and ":0"
        // for time. Example: target 1 with stored ids {"1":"7"} and nextTarget 5 gives
        // {"1":{"ad_ids":"7","showed_ad_time":":0"},"5":{"ad_ids":"0","showed_ad_time":":0"}}.
        JSONObject jResult = new JSONObject();
        try {
            //current ad's params
            String currentTargetKey = String.valueOf(target);

            String adIds = getAdPrefValue(currentTargetKey, R.string.pref_showed_ad_ids, "0");
            String adTime = getAdPrefValue(currentTargetKey, R.string.pref_showed_ad_time, ":0");

            JSONObject jo = new JSONObject();
            jo.put("ad_ids", adIds);
            jo.put("showed_ad_time", adTime);

            jResult.put(currentTargetKey, jo);

            //next ad's params
            if (nextTarget > 0) {
                String nextTargetKey = String.valueOf(nextTarget);

                String nextAdIds = getAdPrefValue(nextTargetKey, R.string.pref_showed_ad_ids, "0");
                String nextAdTime = getAdPrefValue(nextTargetKey, R.string.pref_showed_ad_time, ":0");

                jo = new JSONObject();
                jo.put("ad_ids", nextAdIds);
                jo.put("showed_ad_time", nextAdTime);

                jResult.put(nextTargetKey, jo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException is printed, and the entries built so far are still sent.
        return jResult.toString();
    }

    //get latest displayed ad's ids and time
    private String getAdPrefValue(String target, int prefKey, String defaultValue) {
        try {
            // The preference is one JSON object mapping each target key to a string. A missing
            // preference is read as "{}", so the default is returned.
            JSONObject jo = Constants.getJSONObj(sharedPref.getString(context.getResources().getString(prefKey), "{}"));
            if (jo.has(target)) {
                defaultValue = jo.getString(target);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    private AdItem getAdItem(JSONObject json, int target) throws JSONException {

        // An item exists only if the target key maps to a non-empty object with "ad_id". A key
        // holding a non-object makes getJSONObject throw, which the main-thread runnable catches.
        if (json.has(String.valueOf(target))) {

            JSONObject jo = json.getJSONObject(String.valueOf(target));
            if (jo.length() > 0 && jo.has("ad_id")) { //banner exists
                AdItem adItem = new AdItem();
                adItem.setAdFromJsonObj(target, jo);

                // Only the first item found sets showedAdIds, and getString throws if that item
                // has no "ad_ids".
                if (showedAdIds == null) {
                    showedAdIds = jo.getString("ad_ids");
                }

                return adItem;
            }
        }

        return null;
    }

    private ImageView.ScaleType getFormattedScaleType(Integer scaleType) {
        ImageView.ScaleType newScaleType = ImageView.ScaleType.FIT_CENTER;

        // The Integer is unboxed, so callers must pass non-null, as setViews checks. Unknown codes
        // fall back to FIT_CENTER.
        switch (scaleType) {
            case AdItem.BannerScaleType.FIT_START:
                newScaleType = ImageView.ScaleType.FIT_START;
                break;
            case AdItem.BannerScaleType.FIT_END:
                newScaleType = ImageView.ScaleType.FIT_END;
                break;
            case AdItem.BannerScaleType.FIT_XY:
                newScaleType = ImageView.ScaleType.FIT_XY;
                break;
            case AdItem.BannerScaleType.CENTER:
                newScaleType = ImageView.ScaleType.CENTER;
                break;
            case AdItem.BannerScaleType.CENTER_CROP:
                newScaleType = ImageView.ScaleType.CENTER_CROP;
                break;
            case AdItem.BannerScaleType.CENTER_INSIDE:
                newScaleType = ImageView.ScaleType.CENTER_INSIDE;
                break;
            case AdItem.BannerScaleType.MATRIX:
                newScaleType = ImageView.ScaleType.MATRIX;
                break;
        }

        return newScaleType;
    }

    /**
     * Does a read-modify-write of the whole JSON map stored under the resource-named key. Example:
     * stored {"1":"a"} plus key "5" and value "b" becomes {"1":"a","5":"b"}. apply() writes
     * asynchronously.
     */
    private void setSharedPrefKey(String key, int prefKey, String value) {
        try {
            JSONObject jo = Constants.getJSONObj(sharedPref.getString(context.getString(prefKey), "{}"));
            jo.put(key, value);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(context.getString(prefKey), jo.toString());
            editor.apply();
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

}
