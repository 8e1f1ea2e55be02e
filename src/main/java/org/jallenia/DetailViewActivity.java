/*
 * Shows one item on its own screen, with its title, date, image, linked items, text body, story
 * links, tags, comments, poll options and share actions; the item is a news article, a poll or an
 * ad item, looked up in the application object under the id extra. When a news item arrives
 * without any body, onCreate first requests the full item, and setNewsItem parses the reply on the
 * main thread before setNews draws it; in every other case setNews draws at once. setNews is
 * re-entered with a type code: 0 for the first draw, 1 after a fetch, 2 after a refresh, vote or
 * text size change. That code decides whether a view is reported, analytics are sent and comments
 * are rebuilt. Network callbacks run on OkHttp threads and post to the main looper before touching
 * views, while item, newsItem, pollItem, votedID and the fetching and updated flags are shared by
 * all of these paths. When the screen finishes after an update, the item goes back into the
 * application object and is returned with its list position.
 */
package org.jallenia;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jallenia.akipressad.AdItem;
import org.jallenia.akipressad.JalleniaAd;
import org.jallenia.model.Image;
import org.jallenia.model.Item;
import org.jallenia.model.NewsItem;
import org.jallenia.model.PollItem;
import org.jallenia.model.PollParam;
import org.jallenia.model.PrimitiveItem;
import org.jallenia.model.TextItem;
import org.jallenia.ui.CommentRecyclerAdapter;
import org.jallenia.ui.GlideApp;
import org.jallenia.ui.TextItemAdapter;
import org.jallenia.utils.AkiTypefaceSpan;
import org.jallenia.utils.AppInterface;
import org.jallenia.utils.Constants;
import org.jallenia.utils.ItemsDeserializer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the swipe refresh listener and the comment reply listener, so refresh
 * gestures and reply taps from the comment adapter land in onRefresh and onCommentReplyClick
 * below.
 */
@SuppressWarnings({ "ConstantConditions", "FieldCanBeLocal" })
public class DetailViewActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AppInterface.OnCommentReplyClickListener {

    // Intent extra key for the caller's list position of the item; onCreate reads it with -1 as
    // the default, and finish sends it back in the result so the caller can update that row.
    public static final String DETAIL_NEWS_ITEM_POS = "org.jallenia.DetailViewActivity.DETAIL_NEWS_ITEM_POS";
    // Intent extra key naming where the item was opened from; it is stored in newsItemSource and
    // sent as an analytics label and as the from and source form fields of the view and fetch
    // requests.
    public static final String DETAIL_ITEM_ACCESS_POINT = "org.jallenia.DetailViewActivity.DETAIL_ITEM_ACCESS_POINT";
    // fullVersionLink shows the item url from getItemUrl and opens it on tap;
    // showHidePostLoadingBlocks hides it while the full item is being loaded.
    private TextView newsDate, fullVersionLink, newsTitle;
    // The item currently shown; newsItem or pollItem point to the same object when it has that
    // subtype, and setNewsItem replaces them after a fetch, while an ad item leaves both typed
    // fields null.
    private Item item;
    private NewsItem newsItem;
    private PollItem pollItem;
    // textLayout holds the three alternative text views (recycler, web view, plain string) that
    // cleanTextLayout switches between.
    private ConstraintLayout newsImageLayout, commentLayout, textLayout;
    // Group shown, with a retry icon, when the full item could not be fetched.
    private Group cannotPostLoadNews;
    // newsItemDate caches the formatted date so that later redraws can restore it in setNewsText.
    private String newsId, newsItemSource, newsItemDate;
    // Assigned only in setNewsComments; the comment code later uses it to detect the bottom of the
    // page for paging and to lock nested scrolling while the entry is open.
    private NestedScrollView mScrollView;
    // RecyclerView
    private RecyclerView mCommRecyclerView;
    // Adapter
    private CommentRecyclerAdapter commentRecyclerAdapter;
    // Menu
    private Menu mainMenu;
    // postLoadingBlock is the placeholder shown while a short item's full body is fetched; once an
    // update has arrived it is emptied and stays hidden.
    private LinearLayout shareButton, postLoadingBlock;
    // commentAddField is the inline entry that only hands focus on; commentAddFixedField inside
    // commentAddFixedBlock is where text is typed and sent from.
    private EditText commentAddField, commentAddFixedField;
    private ConstraintLayout commentAddFixedBlock;
    // Listener handed to the comment adapter for reply taps; setNewsComments sets it to this
    // activity.
    private AppInterface.OnCommentReplyClickListener mCommentReplyClickListener;
    private SwipeRefreshLayout swipeLayout;
    // newsItemUpdated makes finish return the item to the caller; retrievingNewsItem blocks a
    // second refresh or reload while a fetch is running.
    private boolean newsItemUpdated = false, userSubscribed = false, retrievingNewsItem = false;
    // hideMenuItem hides the reload action while a first fetch is pending; showAdInfoSend makes
    // sure the ad display is reported only once.
    private boolean hasComments = false, hideMenuItem = false, showAdInfoSend;
    // commLoading prevents overlapping comment page loads; isSpecial marks polls and ad items,
    // which add is_special and special_type to every request.
    private boolean commLoading = false, isSpecial = false;
    // votedID is the poll option chosen on this screen, with 0 meaning none; newsItemPos is the
    // caller's list position.
    private int votedID = 0, newsItemPos;
    // Kept so cleanFinish can cancel the pending full item request and its callback can see that
    // it was cancelled.
    private Call mGetNewsCall;

    // Reads the item, classifies it, then either draws it or starts loading its full body. The id
    // extra is required: without it, or when the lookup returns nothing, the activity finishes
    // without animation. The entry is removed from the application object right after lookup, so
    // reopening with the same id depends on finish putting it back. A null, number format or index
    // failure during setup also finishes the activity, except an initialiser error, which only
    // sets the toolbar title.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_view);
        try {
            // initToolbar throws when there is no action bar, and that exception lands in the
            // catch at the end of this method.
            initToolbar();
            boolean redirect = false;
            item = null;
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra("id")) {
                Bundle extras = getIntent().getExtras();
                // The item comes from the application object by id; a missing entry leaves item
                // null, and the check further down then finishes the screen.
                item = AkiApp.getInstance().getDetailNewsItem(extras.getString("id"));
                if (item instanceof NewsItem)
                    newsItem = (NewsItem) item;
                else if (item instanceof PollItem || item instanceof AdItem) {
                    isSpecial = true;
                    if (item instanceof PollItem)
                        pollItem = (PollItem) item;
                }
                newsItemPos = extras.getInt(DETAIL_NEWS_ITEM_POS, -1);
                newsItemSource = extras.getString(DETAIL_ITEM_ACCESS_POINT);
                // The entry is cleared once taken, so the application object does not keep holding
                // it for this screen.
                AkiApp.getInstance().setDetailNewsItem(extras.getString("id"), null);
                // An ad passed as a parcelable extra is placed in the second ad zone, whatever the
                // item type.
                if (extras.getParcelable("org.jallenia.akipressad.JalleniaAd.DETAIL_AD_ITEM") != null)
                    setAdItem(extras.getParcelable("org.jallenia.akipressad.JalleniaAd.DETAIL_AD_ITEM"));
                if (newsItemSource != null)
                    AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.news_en), getString(R.string.source_en), newsItemSource);
            } else redirect = true;
            // Finishes quietly when there was no id extra or nothing was found for it.
            if (redirect || (newsItem == null && item == null && pollItem == null)) {
                cleanFinish(false);
                return;
            }
            // Counts as subscribed only for an authenticated user whose stored flag is exactly the
            // string 1; this flag decides whether locked text, comment entry and replies are
            // offered.
            userSubscribed = AkiApp.getInstance().userAuthed() && AkiApp.getInstance().getUserSubscribed() != null && AkiApp.getInstance().getUserSubscribed().matches("1");
            // newsId is reused as the id in every request, as the poll id parsed to an int, and in
            // the result built by finish.
            newsId = item.id;
            newsTitle = findViewById(R.id.detail_news_title);
            newsDate = findViewById(R.id.detail_news_date);
            setNewsTitle();
            // The formatted date is cached in newsItemDate so that setNewsText can restore it on
            // later passes.
            newsDate.setText((newsItemDate = item.getFormattedDate()));
            TextView projectName = findViewById(R.id.project_name);
            // The project label shows only for news items that name a project; otherwise it is
            // hidden.
            if (newsItem != null && newsItem.project != null)
                projectName.setText(newsItem.project); else {
                if (projectName.getVisibility() == View.VISIBLE)
                    projectName.setVisibility(View.GONE);
            }
            swipeLayout = findViewById(R.id.swipe_layout);
            swipeLayout.setOnRefreshListener(this);
            fullVersionLink = findViewById(R.id.news_url);
            commentLayout = findViewById(R.id.comment_layout_root);
            postLoadingBlock = findViewById(R.id.post_loading_block);
            cannotPostLoadNews = findViewById(R.id.cannot_post_load_news);
            newsImageLayout = findViewById(R.id.news_item_image_layout);
            textLayout = findViewById(R.id.include_news_text_layout);
            shareButton = findViewById(R.id.floating_share_news_button);
            // Polls and items that already carry a body are drawn now, and a news item with no
            // text source at all is fetched first. The screen name is sent here only for this
            // direct draw; after a fetch, setNews(1) sends it.
            if (pollItem != null || !isItemShort()) {
                setNews(0);
                AkiApp.getInstance().sendAnalyticsScreenName(getScreenName(true));
            } else {
                // only a short item is available, so the full one is loaded from the server
                postLoadingBlock.setVisibility(View.VISIBLE);
                // Hides the reload action until the fetch completes; onCreateOptionsMenu reads
                // this flag when invalidateOptionsMenu rebuilds the menu.
                hideMenuItem = true;
                invalidateOptionsMenu();
                findViewById(R.id.retry_post_load).setOnClickListener(v -> {
                    if (Constants.isNetworkAvailable(DetailViewActivity.this)) {
                        showHidePostLoadingBlocks(false);
                        retrieveNewsItem(1);
                    } else showCannotPostLoadBlock();
                });
                if (Constants.isNetworkAvailable(DetailViewActivity.this))
                    retrieveNewsItem(1); else showCannotPostLoadBlock();
            }
            shareButton.setOnClickListener(view -> showShareNewsDialog());
        } catch (NullPointerException | ExceptionInInitializerError | NumberFormatException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            if (e instanceof ExceptionInInitializerError && getSupportActionBar() != null)
                getSupportActionBar().setTitle(R.string.toolbar_title);
            else cleanFinish(false);
        }
    }

    // Installs the layout's toolbar as the action bar with an up arrow. The title is drawn in the
    // toolbar's own TextView with a typeface span, and the action bar's built-in title is turned
    // off. A missing action bar throws a NullPointerException that onCreate catches.
    private void initToolbar() throws ExceptionInInitializerError, NullPointerException {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        SpannableString titleText = new SpannableString(getResources().getString(R.string.toolbar_title));
        // The span covers the whole title, and the font file name is passed to AkiTypefaceSpan as
        // it stands.
        titleText.setSpan(new AkiTypefaceSpan(this, "13979.ttf"), 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) toolbar.findViewById(R.id.title)).setText(titleText);
    }

    // True when none of the four text sources is set, meaning only a list summary was handed over.
    // It reads newsItem directly, so newsItem must be non-null; onCreate calls it only when there
    // is no poll.
    public boolean isItemShort() {
        return newsItem.text == null && newsItem.htmlText == null && newsItem.textItems == null && newsItem.textItemsList == null;
    }

    // Inflates the banner layout into the second ad zone and loads the ad image. JPEG, JPG and PNG
    // go through a submitted Glide request whose listener sets the drawable, and GIFs go into an
    // ImageViewTarget that starts the animation. In both cases the display report and the click
    // listener are added only once the image is ready, so a failed load leaves an empty banner
    // that does not react to taps. Any other type adds the banner without loading anything.
    private void setAdItem(final AdItem adItem) {
        if (null == adItem)
            return;
        ConstraintLayout adRootView = findViewById(R.id.jallenia_admob_zone2);
        ConstraintLayout adLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.ad_banner_item, adRootView, false);
        final ImageView imageView = adLayout.findViewById(R.id.banner_image);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        // Stops the image from taking on the pressed state of its parent, so it responds to its
        // own clicks only.
        imageView.setDuplicateParentStateEnabled(false);
        // Opens the ad url in an external viewer only for open type 1 with a url that is neither
        // empty nor a bare #; every other ad ignores taps.
        final View.OnClickListener listener = view -> {
            if (adItem.getOpenType() != null && adItem.getOpenType() == 1 && adItem.getUrl() != null &&
                    !adItem.getUrl().matches("") && !adItem.getUrl().matches("#")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.getUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };
        if (adItem.getType() == AdItem.AdType.JPEG || adItem.getType() == AdItem.AdType.JPG || adItem.getType() == AdItem.AdType.PNG) {
            GlideApp.with(this)
                    .load(adItem.getPath())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false keeps Glide's default failure handling; the banner
                            // stays without an image or a listener.
                            return false;
                        }

                        // The request was submitted rather than loaded into the view, so setting
                        // the drawable here is what puts the image on screen.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imageView.setImageDrawable(resource);
                            sendAdShowInfo(adItem);
                            imageView.setOnClickListener(listener);
                            // Returning false lets the request complete normally, which also
                            // completes the submitted future.
                            return false;
                        }
                    }).submit();
        } else if (adItem.getType() == AdItem.AdType.GIF) {
            GlideApp.with(this)
                    .asGif()
                    .load(adItem.getPath())
                    .into(new ImageViewTarget<GifDrawable>(imageView) {
                        // Left empty; the drawable is set only in onResourceReady below, which
                        // this target overrides completely.
                        @Override
                        protected void setResource(@Nullable GifDrawable resource) {
                        }

                        @Override
                        public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                            imageView.setImageDrawable(resource);
                            // The GIF must be started here, because the overridden onResourceReady
                            // replaces the base code that would start an animatable resource.
                            resource.start();
                            sendAdShowInfo(adItem);
                            imageView.setOnClickListener(listener);
                        }
                    });
        }
        // The zone becomes visible immediately, before the image has finished loading.
        adRootView.addView(adLayout);
        adRootView.setVisibility(View.VISIBLE);
    }

    // Reports the ad display at most once per activity. The flag is set before the report is made,
    // so a failing report is not retried. The report is made by constructing an JalleniaAd with
    // the ad id and its show time, and the resulting object is not kept.
    private void sendAdShowInfo(AdItem adItem) {
        if (!showAdInfoSend) {
            try {
                showAdInfoSend = true;
                new JalleniaAd(this, adItem.getAdId(), null, adItem.getShowedTime(), 5, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Shows the title with HTML tags stripped; if stripping throws, the raw title is shown
    // instead, so the header still gets a title.
    private void setNewsTitle() {
        try {
            newsTitle.setText(Constants.stripHtmlTags(item.title));
        } catch (Exception e) {
            newsTitle.setText(item.title);
            e.printStackTrace();
        }
    }

    // Draws the whole item, with type choosing the side effects: 0 for the first draw, 1 after a
    // fetch, 2 after a refresh or vote. Polls take the special path; other items build the image,
    // linked items, text, extra text, story links and tags. The text step is posted to the title
    // view's queue and runs after this pass. Types 0 and 1 request the in-page ad; only type 1
    // sends the screen name, because onCreate sends it for type 0. A null or number format failure
    // silently stops the rest of the pass.
    private void setNews(int type) {
        try {
            if (type > 0)
                setNewsTitle();
            // The view counter appears only for a positive count, and nothing here hides it again
            // afterwards.
            if (item.viewNum != null && item.viewNum > 0) {
                TextView viewNum = findViewById(R.id.view_number);
                findViewById(R.id.view_number_group).setVisibility(View.VISIBLE);
                viewNum.setText(String.valueOf(item.viewNum));
            }
            if (pollItem != null) {
                setNewsSpecial(type);
            } else {
                setNewsImage();
                setNewsBinds();
                newsTitle.post(() -> setNewsText(type));
                setNewsExtraText();
                setNewsStoryNet();
                setNewsTags();
            }
            if (shareButton.getVisibility() == View.GONE)
                shareButton.setVisibility(View.VISIBLE);
            if (type != 2) {
                if (type == 1)
                    AkiApp.getInstance().sendAnalyticsScreenName(getScreenName(true));
                // The in-page ad is requested only when the layout has both the root and the ad
                // container; the numeric arguments are passed as they stand.
                if (findViewById(R.id.root_constraint_layout) != null && findViewById(R.id.jallenia_admob) != null)
                    AkiApp.getInstance().getJalleniaAd(getApplicationContext(), findViewById(R.id.root_constraint_layout), 2, 4, newsId);
            }
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // Builds the analytics screen name by putting the stripped title and the item url into the
    // title_with_url format. When there is no news item, title or url, it returns the generic news
    // view name if def is true and null otherwise; retrieveNewsItem relies on that null to skip
    // its refresh event.
    private String getScreenName(boolean def) {
        String name = def ?  getString(R.string.news_view) : null;
        return newsItem != null && item.title != null && getItemUrl() != null ?
                String.format(getString(R.string.title_with_url), Constants.stripHtmlTags(item.title), getItemUrl()) : name;
    }

    // Shows the item's inner image, using the sd path and falling back to the thumbnail when there
    // is none. A one-image list with position 0 is packed into extras so that tapping opens the
    // viewer on that image. The view is cleared and given the rectangle placeholder first, so a
    // redraw starts from the placeholder and not from the previous image. Without an image the
    // whole image block is hidden.
    private void setNewsImage() {
        if (newsItem != null && newsItem.image != null && newsItem.image.getInner() != null) {
            Image img = newsItem.image.getInner();
            String imgPath = img.getSd();
            if (imgPath == null)
                imgPath = img.getThumb();
            ArrayList<Image> images = new ArrayList<>();
            images.add(img);
            Bundle extras = new Bundle();
            extras.putParcelableArrayList("images", images);
            extras.putInt("pos", 0);
            ImageView newsImage = newsImageLayout.findViewById(R.id.news_item_image);
            newsImage.setImageDrawable(null);
            if (newsImageLayout.getVisibility() == View.GONE)
                newsImageLayout.setVisibility(View.VISIBLE);
            // The rectangle drawable stays visible until Constants.setImageWithViewer replaces it.
            newsImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.rectangle));
            Constants.setImageWithViewer(this, newsImage, imgPath, true, extras, null, null);
            // The caption block is filled only when the image has a title or an author.
            if (img.getTitle() != null || img.getAuthor() != null)
                Constants.setImageWithComment(findViewById(R.id.image_comment_layout), img);
        } else {
            if (newsImageLayout.getVisibility() == View.VISIBLE)
                newsImageLayout.setVisibility(View.GONE);
        }
    }

    // Joins every linked item into one HTML string, formatting each with the news_bind pattern
    // from its label, url and title, and shows it in a single inflated TextView. clickableLink
    // swaps the link spans for ClickableSpans, so taps go through Constants.launchUrl. Old views
    // are removed first so a redraw does not duplicate them, and without linked items the block is
    // hidden.
    private void setNewsBinds() {
        if (newsItem != null && newsItem.binds != null && newsItem.binds.size() > 0) {
            LinearLayout bindRoot = findViewById(R.id.news_bind_layout);
            bindRoot.removeAllViews();
            bindRoot.setVisibility(View.VISIBLE);
            StringBuilder bindTextBuilder = new StringBuilder();
            String separator;
            for (PrimitiveItem bind : newsItem.binds) {
                // The separator is empty only before the first entry, so three binds give
                // A<br><br>B<br><br>C.
                if (bindTextBuilder.length() > 0)
                    separator = "<br><br>";
                else separator = "";
                bindTextBuilder.append(separator);
                bindTextBuilder.append(String.format(getString(R.string.news_bind), bind.label, bind.url, bind.title));
            }
            TextView bindText = (TextView) getLayoutInflater().inflate(R.layout.item_bind, bindRoot, false);
            Spanned sp = Constants.spanHtmlString(bindTextBuilder.toString());
            // The builder is cleared as soon as its text has been turned into spans.
            bindTextBuilder.setLength(0);
            // The cast relies on spanHtmlString returning a mutable Spannable, because the spans
            // are edited in place below.
            Spannable spannable = (Spannable) sp;
            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            // getSpans returns an array, so removing spans inside this loop does not disturb the
            // iteration.
            for (final URLSpan span : spans)
                clickableLink(spannable, span);
            bindText.setText(sp);
            // LinkMovementMethod is needed for the ClickableSpans to receive taps.
            bindText.setMovementMethod(LinkMovementMethod.getInstance());
            bindRoot.addView(bindText);
        } else {
            if (findViewById(R.id.news_bind_layout).getVisibility() == View.VISIBLE)
                findViewById(R.id.news_bind_layout).setVisibility(View.GONE);
        }
    }

    // Chooses and renders the text body. For a closed item it shows the subscribe block and either
    // a fade gradient or an archive notice, and may withhold the view report. The renderer follows
    // the declared text type, or else the first source present (parsed items, HTML, plain text),
    // and that type is recorded on the item. It then wires the subscribe button, the full version
    // link and, for types 0 and 1, the view report and the comments; type 2 comes from a refresh,
    // vote or text size change and never reports a view.
    private void setNewsText(int type) {
        // Later passes restore the cached date; the first pass keeps the one onCreate set.
        if (type != 0)
            newsDate.setText(newsItemDate);
        TextView closedShort = findViewById(R.id.detail_news_closed_short);
        // Hides the closed short text left by an earlier pass; the closed branch below shows it
        // again if it is still needed.
        if (closedShort.getVisibility() == View.VISIBLE)
            closedShort.setVisibility(View.GONE);
        ConstraintLayout subscribeLayout = findViewById(R.id.include_subscribe_layout);
        // Subscribers get the block hidden here, but for closed items the branch below makes it
        // visible again before deciding.
        if (userSubscribed)
            subscribeLayout.setVisibility(View.GONE);
        boolean sendView = true;
        View gradient;
        // closedStatus above 0 marks restricted text. withClosedText true hides the block again
        // and lets the view be sent; status 1 for a non-subscriber shows the gradient and sends no
        // view; status 2 with no text shows the archive notice and sends no view. Any other case
        // sends a view only when no closed short text was shown. For example, status 1 for a
        // subscriber with no short text reaches the last branch, so the view is sent.
        if (newsItem.closedStatus != null && newsItem.closedStatus > 0 && subscribeLayout != null) {
            subscribeLayout.setVisibility(View.VISIBLE);
            gradient = findViewById(R.id.closed_news_gradient);
            boolean closedShortShown = false;
            if (newsItem.closedShort != null) {
                closedShort.setText(newsItem.closedShort);
                closedShort.setVisibility(View.VISIBLE);
                closedShortShown = true;
            }
            if (newsItem.withClosedText != null && newsItem.withClosedText)
                subscribeLayout.setVisibility(View.GONE); else if (newsItem.closedStatus == 1 && !userSubscribed) {
                gradient.setVisibility(View.VISIBLE);
                sendView = false;
            } else if (newsItem.closedStatus == 2 && newsTextEmpty()) {
                findViewById(R.id.detail_news_archive_view).setVisibility(View.VISIBLE);
                sendView = false;
            } else sendView = !closedShortShown;
        }
        // A missing or empty parsed list is rebuilt from the textItems JSON string; when there is
        // no string, the result is an empty list.
        if ((newsItem.textItemsList == null || newsItem.textItemsList.size() == 0))
            newsItem.textItemsList = deserTextItemString();
        // A declared text type must match a source that is present, or nothing new is drawn. With
        // no declared type the first present source wins and its type is stored for analytics and
        // later passes. With no text at all cleanTextLayout(4) clears every view, since 4 matches
        // none of the kept types.
        if (!newsTextEmpty()) {
            if (newsItem.getTextType() != null) {
                if (newsItem.getTextType().equals("parsed") && newsItem.textItemsList != null && newsItem.textItemsList.size() > 0)
                    setNewsTextItems(); else if (newsItem.getTextType().equals("html") && newsItem.htmlText != null && !newsItem.htmlText.equals(""))
                    setNewsTextWebView(); else if (newsItem.getTextType().equals("text") && newsItem.text != null && !newsItem.text.equals(""))
                    setNewsTextString();
            } else if (newsItem.textItemsList != null && newsItem.textItemsList.size() > 0) {
                setNewsTextItems();
                newsItem.setTextType("parsed");
            } else if (newsItem.htmlText != null && !newsItem.htmlText.equals("")) {
                setNewsTextWebView();
                newsItem.setTextType("html");
            } else if (newsItem.text != null && !newsItem.text.equals("")) {
                setNewsTextString();
                newsItem.setTextType("text");
            }
            // The chosen text type, or the word null, is sent as an analytics label.
            AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.news_en), getString(R.string.text_type_en), newsItem.getTextType() != null ? newsItem.getTextType() : "null");
        } else cleanTextLayout(4);
        findViewById(R.id.subscribe_btn).setOnClickListener(view -> {
            // The subscribe button opens a fixed subscription address in an external viewer.
            Uri uri = Uri.parse("https://subscribe.news.example/?from=news-android");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
        // The link is set on every pass, so it reappears even after showHidePostLoadingBlocks hid
        // it.
        setFullVersionLink();
        // A view is reported only on the first draw or after a fetch, never for type 2, and only
        // when the access checks above allowed it.
        if (sendView && type < 2)
            sendNewsView();
        // As for polls, the first draw and a fetch set up the comments; type 2 does not.
        if (type < 2)
            setNewsComments(type);
    }

    // Shows the optional extra text as HTML. Its URLSpans are not replaced as in the bind and
    // story blocks, so taps go through the default link handling of LinkMovementMethod. Nothing
    // here hides the view when extraText is null.
    private void setNewsExtraText() {
        if (newsItem != null && newsItem.extraText != null) {
            TextView extraText = findViewById(R.id.extra_text_item);
            if (extraText.getVisibility() == View.GONE)
                extraText.setVisibility(View.VISIBLE);
            extraText.setText(Constants.spanHtmlString(newsItem.extraText));
            extraText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Builds one row per related story: a link made with the link_with_caption pattern, plus an
    // optional date. All children after the first are removed before rebuilding, so the first
    // child stays and old rows do not pile up on redraws. Links go through clickableLink as in the
    // bind block, and without story items the block is hidden.
    private void setNewsStoryNet() {
        if (newsItem != null && newsItem.storyItems != null && newsItem.storyItems.size() > 0) {
            LinearLayout storyNetLayout = findViewById(R.id.news_story_net_layout);
            storyNetLayout.setVisibility(View.VISIBLE);
            if (storyNetLayout.getChildCount() > 1) 
                storyNetLayout.removeViews(1, storyNetLayout.getChildCount() - 1);
            StringBuilder linkBuilder = new StringBuilder();
            for (PrimitiveItem storyItem : newsItem.storyItems) {
                // A single builder is reused for all rows and is cleared before and after each
                // use.
                linkBuilder.setLength(0);
                ConstraintLayout storyNetItem = (ConstraintLayout) getLayoutInflater().inflate(R.layout.item_story_net, storyNetLayout, false);
                linkBuilder.append(String.format(getString(R.string.link_with_caption), storyItem.url, storyItem.title));
                Spanned sp = Constants.spanHtmlString(linkBuilder.toString());
                linkBuilder.setLength(0);
                Spannable spannable = (Spannable) sp;
                URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
                for (final URLSpan sn : spans)
                    clickableLink(spannable, sn);
                TextView title = storyNetItem.findViewById(R.id.title);
                title.setText(sp);
                title.setMovementMethod(LinkMovementMethod.getInstance());
                TextView date = storyNetItem.findViewById(R.id.date);
                // Rows without a formatted date hide their date view.
                if (storyItem.getFormattedDate() != null)
                    date.setText(storyItem.getFormattedDate());
                else date.setVisibility(View.GONE);
                storyNetLayout.addView(storyNetItem);
            }
        } else {
            if (findViewById(R.id.news_story_net_layout).getVisibility() == View.VISIBLE)
                findViewById(R.id.news_story_net_layout).setVisibility(View.GONE);
        }
    }
    
    // Shows each tag as a #-prefixed chip in a flex layout; tapping one opens SearchActivity with
    // the tag in the tag extra. Old chips are removed first, and with no tags the layout is
    // hidden.
    private void setNewsTags() {
        if (newsItem != null && newsItem.tags != null && newsItem.tags.size() > 0) {
            FlexboxLayout tagLayout = findViewById(R.id.news_tags_layout);
            tagLayout.removeAllViews();
            tagLayout.setVisibility(View.VISIBLE);
            for (final String tag : newsItem.tags) {
                TextView tagText = (TextView) getLayoutInflater().inflate(R.layout.item_tag, tagLayout, false);
                tagText.setText(String.format("#%1$s", tag));
                tagText.setOnClickListener(view -> {
                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put("tag", tag);
                    Constants.startAppActivity(DetailViewActivity.this, SearchActivity.class, extras);
                });
                tagLayout.addView(tagText);
            }
        } else {
            if (findViewById(R.id.news_tags_layout).getVisibility() == View.VISIBLE)
                findViewById(R.id.news_tags_layout).setVisibility(View.GONE);
        }
    }
    
    // Replaces one URLSpan with a ClickableSpan that opens the same url through
    // Constants.launchUrl, plus an UnderlineSpan over the same range that turns the underline off.
    // The ClickableSpan keeps the original flags. The range and flags are read before anything
    // changes, because a removed span no longer has a start or end. The URLSpan is removed last so
    // it does not handle the tap as well.
    private void clickableLink(Spannable spannable, final URLSpan span) {
        int start = spannable.getSpanStart(span),
        end = spannable.getSpanEnd(span), flags = spannable.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Constants.launchUrl(DetailViewActivity.this, span.getURL(), null);
            }
        };
        // UnderlineSpan subclass whose updateDrawState sets underlining to false on the paint for
        // the range.
        UnderlineSpan underLine = new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannable.setSpan(clickable, start, end, flags);
        spannable.setSpan(underLine, start, end, 0);
        spannable.removeSpan(span);
    }

    // True when there is no news item, or when all four sources are missing or empty: plain text,
    // HTML text, the textItems JSON string and the parsed list. For example, an empty text with
    // htmlText set returns false. setNewsText uses it to choose between rendering and clearing,
    // and to decide on the archive notice.
    private boolean newsTextEmpty() {
        return newsItem != null && (newsItem.text == null || newsItem.text.matches("")) && (newsItem.htmlText == null || newsItem.htmlText.matches("")) && (newsItem.textItems == null || newsItem.textItems.matches("")) && (newsItem.textItemsList == null || newsItem.textItemsList.size() == 0)
                || newsItem == null;
    }

    // Parses the textItems JSON string into TextItem objects with the application's Gson. On
    // success the string is dropped from the item, so later passes and newsTextEmpty rely on the
    // list alone. A null string gives an empty list. If parsing throws, the list is also empty and
    // retrieveNewsItemText requests the text by itself; its reply redraws through setNews(1).
    private ArrayList<TextItem> deserTextItemString() {
        ArrayList<TextItem> items = new ArrayList<>();
        if (newsItem.textItems != null)
            try {
                Gson gson = AkiApp.getInstance().getGson();
                Type type = new TypeToken<List<TextItem>>() {
                }.getType();
                items = gson.fromJson(newsItem.textItems, type);
                newsItem.textItems = null;
            } catch (Exception e) {
                retrieveNewsItemText();
                e.printStackTrace();
            }
        return items;
    }

    // Renders parsed text blocks in a RecyclerView with nested scrolling off, so the blocks scroll
    // with the page rather than on their own. Each call sets a new adapter and layout manager,
    // after the other two renderers have been cleared.
    private void setNewsTextItems() {
        cleanTextLayout(1);
        TextItemAdapter adapter = new TextItemAdapter(this, null);
        if (newsItem.textItemsList != null && newsItem.textItemsList.size() > 0) {
            adapter.setItems(newsItem, newsItem.textItemsList);
            if (findViewById(R.id.text_items_recycler) != null) {
                RecyclerView textItemsRecycler = findViewById(R.id.text_items_recycler);
                textItemsRecycler.setVisibility(View.VISIBLE);
                textItemsRecycler.setNestedScrollingEnabled(false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                textItemsRecycler.setLayoutManager(layoutManager);
                textItemsRecycler.setHasFixedSize(false);
                textItemsRecycler.setAdapter(adapter);
                adapter.notifyItemRangeInserted(0, newsItem.textItemsList.size());
            }
        }
    }

    // Shows HTML text in the web view after the other renderers are cleared. The content is loaded
    // from a string with no base URL, and AkiWebViewClient takes over any navigation from it.
    private void setNewsTextWebView() {
        cleanTextLayout(2);
        WebView textWebView = findViewById(R.id.text_web_view);
        textWebView.setVisibility(View.VISIBLE);
        setupNewsTextWebView(textWebView);
        textWebView.loadDataWithBaseURL(null, newsItem.htmlText, "text/html", "UTF-8", null);
    }

    // Shows text in a TextView, converted from HTML, with links that react to taps; for polls the
    // poll's own text is used, empty when it has none.
    private void setNewsTextString() {
        cleanTextLayout(3);
        TextView newsText = findViewById(R.id.text_string_view);
        newsText.setVisibility(View.VISIBLE);
        newsText.setText(Constants.spanHtmlString(pollItem != null ? (pollItem.getText() != null ? pollItem.getText() : "") : newsItem.text));
        newsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // type: 1 - text items, 2 - web view, 3 - plain text; the other views are cleared and hidden
    private void cleanTextLayout(int type) {
        // Does nothing when the text container is missing or has no children; any other type, such
        // as 4 from setNewsText, clears all three views.
        if (textLayout != null && textLayout.getChildCount() > 0) {
            if (type != 1) {
                RecyclerView recyclerView = textLayout.findViewById(R.id.text_items_recycler);
                // Detaching the adapter and dropping the child views releases the previous parsed
                // text.
                recyclerView.setAdapter(null);
                recyclerView.removeAllViewsInLayout();
                recyclerView.setVisibility(View.GONE);
            }
            if (type != 2) {
                WebView webView = textLayout.findViewById(R.id.text_web_view);
                // Loading about:blank drops the previous HTML page instead of only hiding it.
                webView.loadUrl("about:blank");
                webView.setVisibility(View.GONE);
            }
            if (type != 3) {
                TextView stringTextView = textLayout.findViewById(R.id.text_string_view);
                stringTextView.setText("");
                stringTextView.setVisibility(View.GONE);
            }
        }
    }

    // Shows the item url as text and opens it through Constants.launchUrl on tap. The url is
    // captured when the listener is set, so a changed item needs another call for the new target.
    private void setFullVersionLink() {
        if (fullVersionLink.getVisibility() == View.GONE)
            fullVersionLink.setVisibility(View.VISIBLE);
        final String urlToOpen = getItemUrl();
        fullVersionLink.setText(urlToOpen);
        fullVersionLink.setOnClickListener(view -> Constants.launchUrl(DetailViewActivity.this, urlToOpen, null));
    }

    // Reports one view of the item as a POST that nothing waits on: the response is closed unread
    // and failures are only logged. The item id and hash go in the query, and the form carries the
    // device token, the source, the special flags and, for signed-in users, credentials. Offline,
    // it returns at once. The client comes from the shared one through newBuilder, so it keeps the
    // shared settings and adds only the mirror interceptor.
    private void sendNewsView() {
        try {
            if (!Constants.isNetworkAvailable(this))
                return;
            // Both hosts go through Constants.getApiUrl; only the main url gets the item details
            // here, and the interceptor appends them for the mirror.
            String mainUrl = Constants.getApiUrl("https://news.example/app.php", AkiApp.getInstance(), 0),
            mirUrl = Constants.getApiUrl("https://mir.news.example/app.php", AkiApp.getInstance(), 0);
            // A missing hash is sent as an empty value, so id 42 without a hash gives up=42&k=.
            String urlDetails = String.format("up=%1$s&k=%2$s", newsId, item.hash != null ? item.hash : "");
            String authedMode = "1005";
            mainUrl += "&" + urlDetails;
            OkHttpClient.Builder httpBuilder = AkiApp.getInstance().getClient().newBuilder();
            // retries the request on the mirror host when the main one fails
            httpBuilder.addInterceptor(chain -> {
                // A non-success status or an IOException from the main host leads to one retry,
                // with the same method and body, on the mirror url plus the same details; a main
                // response is closed first. A mirror response is returned whatever its status,
                // and an exception from the mirror reaches the callback.
                Request original = chain.request();
                Response response = null;
                try {
                    response = chain.proceed(original);
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);
                } catch (IOException e) {
                    if (response != null)
                        response.close();
                    response = chain.proceed(original.newBuilder().url(mirUrl + "&" + urlDetails).build());
                    e.printStackTrace();
                }
                return response;
            });
            OkHttpClient httpClient = httpBuilder.build();
            FormBody.Builder builder = new FormBody.Builder();
            // FormBody.add rejects a null value, so a missing source or device token raises the
            // NullPointerException caught at the end of this method, and no view is sent.
            builder.add("ate", AkiApp.getInstance().getDeviceToken()).add("ned", String.valueOf(AkiApp.getInstance().getDeviceTokenID())).add("from", newsItemSource);
            // Polls and ad items also send is_special and special_type, and polls add pn_id when
            // they have one.
            if (isSpecial) {
                builder.add("is_special", "1").add("special_type", item.specialType);
                if (pollItem != null && pollItem.getpNid() != null)
                    builder.add("pn_id", pollItem.getpNid());
            }
            // Signed-in users add their login, token and user id, plus a fixed mode value passed
            // as it stands.
            if (AkiApp.getInstance().userAuthed())
                builder.add("ln", AkiApp.getInstance().getUserLogin())
                        .add("te", AkiApp.getInstance().getUserToken())
                        .add("ud", AkiApp.getInstance().getUserID())
                        .add("md", authedMode);
            Request request = new Request.Builder().url(mainUrl).post(builder.build()).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response response) {
                    response.close();
                }
            });
        } catch (NullPointerException e) {
            e.getLocalizedMessage();
        }
    }

    // Switches a short item fetch between the loading state (show false) and the content state
    // (show true). The error group is always hidden. Once newsItemUpdated is set, the placeholder
    // is hidden and emptied for good and the parent is laid out again; before that it is shown
    // while loading and hidden otherwise. The reload action is hidden while loading, and the menu
    // is rebuilt.
    private void showHidePostLoadingBlocks(boolean show) {
        fullVersionLink.setVisibility(show ? View.VISIBLE : View.GONE);
        cannotPostLoadNews.setVisibility(View.GONE);
        if (newsItemUpdated) {
            postLoadingBlock.setVisibility(View.GONE);
            postLoadingBlock.removeAllViews();
            postLoadingBlock.getParent().requestLayout();
        } else postLoadingBlock.setVisibility(show ? View.GONE : View.VISIBLE);
        hideMenuItem = !show;
        invalidateOptionsMenu();
    }

    // Replaces the loading placeholder with the error group and its retry icon.
    private void showCannotPostLoadBlock() {
        postLoadingBlock.setVisibility(View.GONE);
        cannotPostLoadNews.setVisibility(View.VISIBLE);
    }

    // Clears the fetching flag and stops the swipe spinner. It is called from OkHttp threads, so
    // the spinner change is posted to the main looper, while the flag is written directly from the
    // calling thread.
    private void stopRetrievingState() {
        retrievingNewsItem = false;
        if (swipeLayout.isRefreshing()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> swipeLayout.setRefreshing(false));
        }
    }

    // Posts a request for the full item and passes the body to setNewsItem, which parses and draws
    // it on the main thread. type is 1 when the first view was short and 2 for a refresh or
    // reload; it is sent as the from field and passed on to setNewsItem. The call is kept in
    // mGetNewsCall so cleanFinish can cancel it. The fetching flag is cleared on every outcome,
    // including a runtime failure while the request is being built.
    private void retrieveNewsItem(final int type) {
        try {
            retrievingNewsItem = true;
            String mainUrl = Constants.getApiUrl("https://news.example/app.php", AkiApp.getInstance(), 0),
            mirUrl = Constants.getApiUrl("https://mir.news.example/app.php", AkiApp.getInstance(), 0),
            urlDetails = "aki_news_item", authedMode = "1005";
            // Only the main url carries the action name in its query; the interceptor adds it for
            // the mirror.
            mainUrl += "&" + urlDetails;
            OkHttpClient.Builder httpBuilder = AkiApp.getInstance().getClient().newBuilder();
            // retries the request on the mirror host when the main one fails
            httpBuilder.addInterceptor(chain -> {
                Request original = chain.request();
                Response response = null;
                try {
                    response = chain.proceed(original);
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);
                } catch (IOException e) {
                    if (response != null)
                        response.close();
                    response = chain.proceed(original.newBuilder().url(mirUrl + "&" + urlDetails).build());
                    e.printStackTrace();
                }
                return response;
            });
            OkHttpClient httpClient = httpBuilder.build();
            // The id goes with a fixed news_md value and the source extra; a null source fails
            // inside FormBody.add and ends in the RuntimeException catch.
            FormBody.Builder builder = new FormBody.Builder().add("aki_p_n_id", newsId).add("news_md", "1004").add("from", String.valueOf(type)).add("source", newsItemSource);
            if (isSpecial)
                builder.add("is_special", "1").add("special_type", item.specialType);
            if (AkiApp.getInstance().userAuthed())
                builder.add("ln", AkiApp.getInstance().getUserLogin()).add("te", AkiApp.getInstance().getUserToken()).add("md", authedMode);
            Request request = new Request.Builder().url(mainUrl).post(builder.build()).build();
            mGetNewsCall = httpClient.newCall(request);
            mGetNewsCall.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    stopRetrievingState();
                    // With no reply setNewsItem shows the error block, or after a refresh removes
                    // the reload spinner; a cancelled call is discarded as type 3.
                    setNewsItem(call.isCanceled() ? 3 : type, null);
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                    // The flag is cleared first, so a later refresh can start even if the rest of
                    // this handler throws.
                    stopRetrievingState();
                    // A non-success status takes the failure path.
                    if (!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("Unexpected error: " + response));
                        return;
                    }
                    ResponseBody responseBody = null;
                    try {
                        // A cancelled call posts a type 3 message, which setNewsItem discards.
                        if (mGetNewsCall.isCanceled())
                            setNewsItem(3, null);
                        responseBody = response.body();
                        if (responseBody != null)
                            setNewsItem(type, responseBody.string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The body is closed after reading, whatever happened while reading it.
                        if (responseBody != null)
                            responseBody.close();
                    }
                }
            });
            // On a refresh an analytics event carries the screen name; it is skipped when
            // getScreenName(false) returns null.
            if (type == 2 & getScreenName(false) != null)
                AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.news_en), getString(R.string.refresh_en), getScreenName(false));
        } catch (RuntimeException e) {
            stopRetrievingState();
            e.printStackTrace();
        }
    }

    // Fetches only the text of the current item with a GET and merges it into newsItem. The reply
    // is parsed into a NewsItem with a plain Gson and used only when it has text or HTML. The
    // parsed list and its source string are then dropped, both text fields are copied, and the
    // text type is taken from the reply or inferred. setNews(1) then redraws on the main thread.
    // Its only caller is the parse failure path of deserTextItemString.
    private void retrieveNewsItemText() {
        try {
            retrievingNewsItem = true;
            String mainUrl = Constants.getApiUrl("https://news.example/app.php", AkiApp.getInstance(), 0),
            mirUrl = Constants.getApiUrl("https://mir.news.example/app.php", AkiApp.getInstance(), 0),
            urlDetails = String.format("pnid=%1$s&aki_news_item_text", newsId);
            mainUrl += "&" + urlDetails;
            OkHttpClient.Builder httpBuilder = AkiApp.getInstance().getClient().newBuilder();
            // retries the request on the mirror host when the main one fails
            httpBuilder.addInterceptor(chain -> {
                Request original = chain.request();
                Response response = null;
                try {
                    response = chain.proceed(original);
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);
                } catch (IOException e) {
                    if (response != null)
                        response.close();
                    response = chain.proceed(original.newBuilder().url(mirUrl + "&" + urlDetails).build());
                    e.printStackTrace();
                }
                return response;
            });
            OkHttpClient httpClient = httpBuilder.build();
            Request request = new Request.Builder().url(mainUrl).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    stopRetrievingState();
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                    stopRetrievingState();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected error: " + response);
                    }
                    ResponseBody responseBody = null;
                    try {
                        // A cancelled call stops before the body is read.
                        if (call.isCanceled())
                            return;
                        responseBody = response.body();
                        if (responseBody != null) {
                            String responseJson = responseBody.string();
                            Type newsItemType = new TypeToken<NewsItem>() {
                            }.getType();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create(); 
                            NewsItem updatedItem = gson.fromJson(responseJson, newsItemType);
                            if (updatedItem != null && (updatedItem.text != null || updatedItem.htmlText != null)) {
                                // Marks the item as changed, so finish returns it to the caller.
                                newsItemUpdated = true;
                                newsItem.textItems = null;
                                newsItem.textItemsList = null;
                                newsItem.htmlText = updatedItem.htmlText;
                                newsItem.text = updatedItem.text;
                                // With no declared type, a reply with htmlText set is stored as
                                // html, and one with only text is stored as text.
                                String itemType = updatedItem.getTextType() != null ? updatedItem.getTextType() :
                                        updatedItem.htmlText != null ? "html" : "text";
                                newsItem.setTextType(itemType);
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                // setNews(1) reports the view and the screen name again, as it
                                // does after a full fetch.
                                mainHandler.post(() -> setNews(1));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (responseBody != null)
                            responseBody.close();
                    }
                }
            });
        } catch (RuntimeException e) {
            stopRetrievingState();
            e.printStackTrace();
        }
    }

    // type 3 means the request was cancelled
    private void setNewsItem(final int type, final String response) {
        // All of the work, parsing included, runs on the main looper, because the parsed item
        // replaces fields that the drawing code reads.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (type == 3)
                return;
            try {
                // After a refresh, the spinner shown in the reload action is removed by clearing
                // its action view.
                if (type == 2 && mainMenu != null)
                    mainMenu.findItem(R.id.action_reload).setActionView(null);
                if (response != null) {
                    Type itemType = new TypeToken<Item>() {
                    }.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // ItemsDeserializer, registered below for Item, chooses the concrete subclass,
                    // and this strategy skips any field named textItems, so the raw JSON string
                    // never reaches the new item.
                    ExclusionStrategy es = new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            return (f.getName().equals("textItems"));
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    };
                    gsonBuilder.addDeserializationExclusionStrategy(es);
                    gsonBuilder.registerTypeAdapter(Item.class, new ItemsDeserializer());
                    Gson gson = gsonBuilder.create();
                    item = gson.fromJson(response, itemType);
                    // A reply counts only when it produces an item with an id; otherwise a load of
                    // type other than 2 shows the error group.
                    if (item != null && item.id != null) {
                        newsItemUpdated = true;
                        // A refresh leaves the page layout as it is, while a first load switches
                        // from the placeholder to the content.
                        if (type != 2)
                            showHidePostLoadingBlocks(true);
                        if (item instanceof NewsItem) {
                            // A positive online count from the old item is carried over to the new
                            // object that replaces it.
                            if (newsItem.onlineNum != null && newsItem.onlineNum > 0)
                                ((NewsItem) item).onlineNum = newsItem.onlineNum;
                            newsItem = (NewsItem) item;
                        } else if (item instanceof PollItem)
                            pollItem = (PollItem) item;
                        // The redraw uses the same type, so a refresh (2) neither reports the view
                        // again nor rebuilds comments.
                        setNews(type);
                        return;
                    }
                }
                // Reached when there was no reply, the body was null or the parsed item had no id.
                if (type != 2)
                    showCannotPostLoadBlock();
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
        });
    }

    // Swipe refresh. While a fetch is running the gesture is ignored and the spinner stopped, and
    // offline a short message appears; otherwise the item is fetched as type 2, and
    // stopRetrievingState later stops the spinner.
    @Override
    public void onRefresh() {
        if (retrievingNewsItem) {
            swipeLayout.setRefreshing(false);
        } else if (Constants.isNetworkAvailable(DetailViewActivity.this)) {
            retrieveNewsItem(2);
        } else {
            swipeLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.internet_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    // Sets the three comment states from two inputs: list means comments are available, type 0 is
    // a settled state and type 1 a loading state. (false, 0) with no adapter shows the error
    // block; (false, 1) shows the loading block; (true, 0) reveals a hidden list and hides both
    // blocks. The error block never shows once an adapter exists, so earlier comments stay on
    // screen after a failed page load.
    private void showCommentBlockStates(boolean list, int type) {
        findViewById(R.id.cannot_load_comments_block).setVisibility(type == 0 && !list && commentRecyclerAdapter == null ? View.VISIBLE : View.GONE);
        if (type == 0 && list && mCommRecyclerView.getVisibility() == View.GONE)
            mCommRecyclerView.setVisibility(View.VISIBLE);
        findViewById(R.id.comments_loading_block).setVisibility(type == 1 && !list ? View.VISIBLE : View.GONE);
    }

    // Shows the comment count from the item, then loads the first page when there is no list or
    // adapter yet, and otherwise shows the existing list. Offline it falls back to the settled
    // empty state, which shows the error block only when nothing is loaded. It is also the tap
    // handler of the error block.
    private void loadAkiComments() {
        TextView commentNum = findViewById(R.id.comment_number);
        findViewById(R.id.comment_number_group).setVisibility(View.VISIBLE);
        commentNum.setText(String.valueOf(newsItem.commNum));
        if (Constants.isNetworkAvailable(this)) {
            findViewById(R.id.comments_loading_block).setVisibility(View.VISIBLE);
            if (mCommRecyclerView == null || commentRecyclerAdapter == null) {
                // Marks a page load as running, so the scroll listener does not start another one.
                commLoading = true;
                retrieveComments(0);
            } else showCommentBlockStates(true, 0);
        } else showCommentBlockStates(false, 0);
    }

    // Requests one page of comments. type 0 asks for the first page; type 1 asks for the next page
    // by passing the adapter's last comment date, so the adapter must already exist. The reply
    // string, or null for an empty body, goes to setRetrievedComments; a network failure or a
    // non-success status ends the page load and goes there as null.
    private void retrieveComments(final int type) {
        try {
            // Shows the loading block while the request runs.
            showCommentBlockStates(false, 1);
            String mainCommentUrl = type == 1 ? Constants.formatApiUrl("https://news.example/app.php?v=%1$s&next=%2$s&aki_comms", DetailViewActivity.this, 0, commentRecyclerAdapter.getLastCommentDate()) : Constants.formatApiUrl("https://news.example/app.php?v=%1$s&aki_comms", DetailViewActivity.this, 0);
            OkHttpClient httpClient = AkiApp.getInstance().getClient();
            FormBody.Builder builder = new FormBody.Builder().add("aki_n_id", newsId).add("comment_md", "1003");
            if (isSpecial)
                builder.add("is_special", "1").add("special_type", item.specialType);
            Request request = new Request.Builder().url(mainCommentUrl).post(builder.build()).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Ends the page load, so paging can try again, and settles the blocks as for
                    // an empty reply.
                    commLoading = false;
                    setRetrievedComments(type, null);
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                    // A non-success status takes the failure path.
                    if (!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("Unexpected error: " + response));
                        return;
                    }
                    ResponseBody responseBody = response.body();
                    String commentList = responseBody != null ? responseBody.string() : null;
                    setRetrievedComments(type, commentList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Applies a comment page on the main thread. A null reply, an empty array or a JSON error
    // shows the settled empty state. A next page (type 1) is appended while a load is pending, and
    // the list scrolls to the first new row. Any other reply builds a new adapter, installs the
    // bottom-of-page listener and raises the shown count if more comments came back than the item
    // claimed.
    private void setRetrievedComments(final int type, final String commentList) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (commentList == null)
                showCommentBlockStates(false, 0); else {
                try {
                    JSONArray comments = new JSONArray(commentList);
                    if (comments.length() > 0) {
                        showCommentBlockStates(true, type);
                        // With 10 rows and 10 new ones, lastPos is 10, rows 10 to 19 are announced
                        // as inserted, and the list scrolls to row 10.
                        if (type == 1 && commentRecyclerAdapter != null && commLoading) {
                            int lastPos = commentRecyclerAdapter.getItemCount();
                            // addItems gets the current items first and the new page second here;
                            // setSentCommentResponse passes its arguments in the reverse order.
                            commentRecyclerAdapter.addItems(commentRecyclerAdapter.getItems(), Constants.asArray(comments));
                            commentRecyclerAdapter.notifyItemRangeInserted(lastPos, commentRecyclerAdapter.getItemCount() - lastPos);
                            mCommRecyclerView.scrollToPosition(lastPos);
                            commLoading = false;
                        } else {
                            // The adapter receives the item's comment status together with the
                            // rows.
                            commentRecyclerAdapter = new CommentRecyclerAdapter(Constants.asArray(comments), newsItem.commentStatus);
                            mCommRecyclerView.setAdapter(commentRecyclerAdapter);
                            commentRecyclerAdapter.notifyDataSetChanged();
                            commentRecyclerAdapter.setOnItemTapListener(mCommentReplyClickListener);
                            hasComments = true;
                            commLoading = false;
                            // loads the next page of comments when the scroll view reaches its bottom
                            mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                                // Paging needs more than 10 comments in total, fewer rows than
                                // that total, no load already running, and the scroll position
                                // exactly at the end, where scrollY equals the content height
                                // minus the viewport height. For example, content of 3000 and a
                                // viewport of 1200 trigger at scrollY 1800.
                                if (commentRecyclerAdapter != null && newsItem.commNum > 10 && commentRecyclerAdapter.getItemCount() < newsItem.commNum && !commLoading && (scrollY == view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight())) {
                                    if (Constants.isNetworkAvailable(DetailViewActivity.this)) {
                                        commLoading = true;
                                        // EventHandler.loadData requests the next page with
                                        // retrieveComments(1).
                                        new EventHandler().loadData();
                                    } else Toast.makeText(getApplicationContext(), getString(R.string.internet_unavailable), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // If the server returned more rows than commNum held, the count is
                            // raised, so the header shows at least as many as the list.
                            if (commentRecyclerAdapter.getItemCount() > newsItem.commNum) {
                                newsItem.commNum = commentRecyclerAdapter.getItemCount();
                                ((TextView) findViewById(R.id.comment_number)).setText(String.valueOf(newsItem.commNum));
                            }
                        }
                    } else showCommentBlockStates(false, 0);
                } catch (JSONException | IndexOutOfBoundsException e) {
                    showCommentBlockStates(false, 0);
                    e.printStackTrace();
                }
            }
        });
    }

    // Its only member, loadData, starts a request for the next comment page (type 1).
    private class EventHandler extends RecyclerView.OnScrollListener {
        private void loadData() {
            retrieveComments(1);
        }
    }

    // Posts a new comment or a reply. It first shows the sending spinner in place of the send
    // button, clears focus and hides the keyboard, then reads the reply target from the reply
    // block if that block is visible: the login from its text, the user and comment ids from view
    // tags. Without a reply the ids are 0 and the login is empty. The server reply goes to
    // setSentCommentResponse, and a transport failure or a non-success status shows the generic
    // failure message, which also brings back the send button.
    private void sendCommentToServer(final String commentText) {
        try {
            findViewById(R.id.comment_add_loading).setVisibility(View.VISIBLE);
            findViewById(R.id.comment_add_fixed_btn).setVisibility(View.GONE);
            commentAddFixedField.clearFocus();
            commentAddField.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentAddFixedField.getWindowToken(), 0);
            String replyLogin = "", replyUserId = "0", replyCommentId = "0";
            if (findViewById(R.id.reply_to_comment_block).getVisibility() == View.VISIBLE) {
                TextView replyToLogin = findViewById(R.id.reply_to_login);
                TextView replyComment = findViewById(R.id.reply_to_comment);
                replyLogin = replyToLogin.getText().toString();
                // onCommentReplyClick sets these tags, and hideReplyBlock resets the login tag to
                // 0.
                replyUserId = replyToLogin.getTag().toString();
                replyCommentId = replyComment.getTag().toString();
            }
            try {
                // A null text or news id shows the failure message at once and sends nothing.
                if (commentText == null || newsId == null) {
                    showCommentResponseMsg(getResources().getString(R.string.cannot_add_a_comment));
                    return;
                }
                String aki_user_login = AkiApp.getInstance().getUserLogin();
                String aki_user_token = AkiApp.getInstance().getUserToken();
                String mainUrl = Constants.formatApiUrl("https://news.example/app.php?v=%1$s&add_comm", DetailViewActivity.this, 0);
                // Built from the shared client without an extra interceptor, so comments are not
                // retried on the mirror host.
                OkHttpClient httpClient = AkiApp.getInstance().getClient().newBuilder().build();
                FormBody.Builder builder = new FormBody.Builder()
                        .add("aki_news_id", newsId)
                        .add("comment_text", commentText)
                        .add("user_login", aki_user_login)
                        .add("user_token", aki_user_token)
                        .add("reply_comment_id", replyCommentId)
                        .add("reply_user_id", replyUserId)
                        .add("reply_user_login", replyLogin);
                if (isSpecial)
                    builder.add("is_special", "1").add("special_type", item.specialType);
                Request request = new Request.Builder().url(mainUrl).post(builder.build()).build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCommentResponseMsg(getResources().getString(R.string.cannot_add_a_comment));
                            }
                        });
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                        // A non-success status takes the failure path.
                        if (!response.isSuccessful()) {
                            response.close();
                            onFailure(call, new IOException("Unexpected error: " + response));
                            return;
                        }
                        ResponseBody responseBody = response.body();
                        final String responseJson = responseBody != null ? responseBody.string() : null;
                        setSentCommentResponse(responseJson);
                    }
                });
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    // Interprets the server reply on the main thread and always ends with one toast. The message
    // starts as the generic failure, and a non-empty server message replaces it. On success the
    // success text is shown instead; the entry is cleared and closed, the reply target reset and
    // page scrolling restored. Unless the comment is held for premoderation, the count rises by
    // one. The new comment is then added to the existing list, or the whole list is reloaded when
    // there is no list or no new_comment. A failed reply with a closed key reports that comments
    // are disabled.
    private void setSentCommentResponse(final String commentResponse) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            String responseToUser = getResources().getString(R.string.cannot_add_a_comment);
            if (commentResponse != null) {
                try {
                    final JSONObject result = new JSONObject(commentResponse);
                    if (result.length() > 0 && result.has("success")) {
                        if (result.has("message") && !result.getString("message").matches(""))
                            responseToUser = result.getString("message");
                        if (result.getBoolean("success")) {
                            commentAddFixedField.setText("");
                            if (!mScrollView.isNestedScrollingEnabled())
                                mScrollView.setNestedScrollingEnabled(true);
                            commentAddFixedBlock.setVisibility(View.GONE);
                            hideReplyBlock();
                            responseToUser = getResources().getString(R.string.successfully_added_a_comment);
                            boolean onPremod = false;
                            // {success:true, pre_mod:0} shows the premoderation message and leaves
                            // the count unchanged, while {success:true} without pre_mod counts the
                            // comment.
                            if (result.has("pre_mod") && result.getInt("pre_mod") == 0) {
                                responseToUser = getResources().getString(R.string.on_pre_moderation);
                                onPremod = true;
                            }
                            if (!onPremod) {
                                newsItem.commNum += 1;
                                // The count label is updated directly only on this path; otherwise
                                // loadAkiComments shows the new commNum.
                                if (hasComments && result.has("new_comment") && commentRecyclerAdapter != null) {
                                    ((TextView) findViewById(R.id.comment_number)).setText(String.valueOf(newsItem.commNum));
                                    JSONArray new_comment = result.getJSONArray("new_comment");
                                    commentRecyclerAdapter.addItems(Constants.asArray(new_comment), commentRecyclerAdapter.getItems());
                                    showCommentBlockStates(true, 0);
                                    commentRecyclerAdapter.notifyDataSetChanged();
                                } else loadAkiComments();
                                AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.news_en), getString(R.string.comment_en), newsTitle.getText().toString());
                            }
                        } else if (result.has("closed"))
                            responseToUser = getResources().getString(R.string.comments_have_been_disabled);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            showCommentResponseMsg(responseToUser);
        });
    }

    // Ends the sending state by bringing back the send button, then shows the message as a long
    // toast; it runs on the main thread.
    private void showCommentResponseMsg(final String messToUser) {
        findViewById(R.id.comment_add_loading).setVisibility(View.GONE);
        findViewById(R.id.comment_add_fixed_btn).setVisibility(View.VISIBLE);
        Toast.makeText(getApplicationContext(), messToUser, Toast.LENGTH_LONG).show();
    }

    // Opens the fixed entry in reply mode for a comment tapped in the list; non-subscribers get a
    // message and a closed entry instead. When the entry is already open nothing changes, so a
    // second reply tap does not replace the target. The comment's login, user id and id are read
    // from the JSON object and stored in the reply block for sendCommentToServer; a missing key
    // leaves the entry open without a complete target.
    @Override
    public void onCommentReplyClick(JSONObject replyTo) {
        if (!userSubscribed) {
            commentAddField.clearFocus();
            commentAddFixedBlock.clearFocus();
            commentAddFixedBlock.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.subscribe_to_add_comment), Toast.LENGTH_LONG).show();
        } else if (commentAddFixedBlock.getVisibility() == View.GONE)
            try {
                commentAddField.clearFocus();
                commentAddFixedBlock.setVisibility(View.VISIBLE);
                Group replyLayout = findViewById(R.id.reply_to_comment_block);
                TextView replyToLogin = findViewById(R.id.reply_to_login);
                TextView replyToComment = findViewById(R.id.reply_to_comment);
                replyLayout.setVisibility(View.VISIBLE);
                replyToLogin.setText(replyTo.getString("login"));
                replyToLogin.setTag(replyTo.getString("user_id"));
                replyToComment.setTag(replyTo.getString("id"));
                if (commentAddFixedField.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(commentAddFixedField, InputMethodManager.SHOW_IMPLICIT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    // Sets up the comment section. The section becomes visible when the item is not closed and the
    // comment status is 0 or 3, and always for subscribers. Non-subscribers stop there when there
    // are no comments or the item is closed. Status 1 shows a closed list notice but still loads
    // comments, 2 shows the disabled notice and loads none, and 0 and 3 show the title and, for
    // subscribers, the entry. For statuses other than 1 and 2, a premoderation notice appears when
    // moderationStatus, 1 when missing, is 2 or 4.
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    private void setNewsComments(int type) {
        if (newsItem != null && newsItem.commentStatus != null) {
            TextView onlyForSubscribers = findViewById(R.id.only_for_subscribers);
            if ((newsItem.closedStatus == 0 && (newsItem.commentStatus == 0 || newsItem.commentStatus == 3)) || userSubscribed) {
                onlyForSubscribers.setText(HtmlCompat.fromHtml(getString(R.string.only_for_subscribers), HtmlCompat.FROM_HTML_MODE_COMPACT));
                onlyForSubscribers.setMovementMethod(LinkMovementMethod.getInstance());
                commentLayout.setVisibility(View.VISIBLE);
            }
            if (!userSubscribed && (newsItem.commNum == 0 || newsItem.closedStatus > 0))
                return;
            if (userSubscribed)
                onlyForSubscribers.setVisibility(View.GONE);
            // Cleared when comments are disabled, which skips loading them below.
            final boolean[] loadComments = {true};
            mScrollView = findViewById(R.id.nested_scroll_view);
            commentAddFixedBlock = findViewById(R.id.comment_add_fixed_block);
            mCommRecyclerView = findViewById(R.id.comments_list);
            commentAddField = findViewById(R.id.comment_add_field);
            final TextView commentsTitle = findViewById(R.id.comments_title);
            Group commentAddBlock = findViewById(R.id.comment_add_block);
            commentAddFixedField = findViewById(R.id.comment_add_fixed_field);
            int moderationStatus = (newsItem.moderationStatus != null) ? newsItem.moderationStatus : 1;
            if (newsItem.commentStatus != null) {
                if (newsItem.commentStatus == 0 || newsItem.commentStatus == 3) {
                    commentsTitle.setVisibility(View.VISIBLE);
                    if (userSubscribed)
                        commentAddBlock.setVisibility(View.VISIBLE);
                }
                if (newsItem.commentStatus > 0 && newsItem.commentStatus < 3) {
                    onlyForSubscribers.setVisibility(View.GONE);
                    if (newsItem.commentStatus == 1)
                        findViewById(R.id.comment_list_closed).setVisibility(View.VISIBLE); else if (newsItem.commentStatus == 2) {
                        findViewById(R.id.comments_disabled).setVisibility(View.VISIBLE);
                        mCommRecyclerView.setVisibility(View.GONE);
                        loadComments[0] = false;
                    }
                } else if (moderationStatus == 2 || moderationStatus == 4)
                    findViewById(R.id.premoderation).setVisibility(View.VISIBLE);
                if (loadComments[0] && newsItem.commNum > 0 && type != 2) {
                    // Nested scrolling is off so the list grows inside the page scroll view, whose
                    // bottom-of-page listener then drives paging.
                    mCommRecyclerView.setNestedScrollingEnabled(false);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    mCommRecyclerView.setHasFixedSize(false);
                    mCommRecyclerView.setLayoutManager(layoutManager);
                    commentsTitle.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.VISIBLE);
                    loadAkiComments();
                    findViewById(R.id.cannot_load_comments_block).setOnClickListener(v -> loadAkiComments());
                }
                // The inline field only hands focus on. For signed-in users it opens and focuses
                // the fixed entry with the keyboard and locks page scrolling. Everyone else loses
                // focus, gets a message and is sent to AuthActivity.
                commentAddField.setOnFocusChangeListener((view, hasFocus) -> {
                    if (AkiApp.getInstance().userAuthed()) {
                        if (hasFocus) {
                            mScrollView.setNestedScrollingEnabled(false);
                            if (commentAddFixedBlock.getVisibility() == View.GONE) {
                                commentAddFixedBlock.setVisibility(View.VISIBLE);
                                if (commentAddFixedField.requestFocus()) {
                                    commentAddField.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(commentAddFixedField, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }
                        }
                    } else if (hasFocus) {
                        commentAddField.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentAddField.getWindowToken(), 0);
                        commentAddFixedBlock.setVisibility(View.GONE);
                        Toast.makeText(this, getResources().getString(R.string.not_authorised_to_add_a_comment), Toast.LENGTH_LONG).show();
                        startActivity(new Intent(DetailViewActivity.this.getApplicationContext(), AuthActivity.class));
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                });
                // Tapping the shade closes the entry, unlocks page scrolling, hides the keyboard
                // and drops the reply target; taps are ignored while a comment is being sent.
                findViewById(R.id.comment_add_shadow).setOnClickListener(view -> {
                    if (findViewById(R.id.comment_add_loading).getVisibility() == View.VISIBLE)
                        return;
                    mScrollView.setNestedScrollingEnabled(true);
                    commentAddFixedBlock.setVisibility(View.GONE);
                    commentAddFixedField.clearFocus();
                    commentAddField.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(commentAddFixedField.getWindowToken(), 0);
                    hideReplyBlock();
                });
                // Sends non-empty text when online; empty text is ignored, and so is a second tap
                // while a comment is being sent.
                findViewById(R.id.comment_add_fixed_btn).setOnClickListener(view -> {
                    if (findViewById(R.id.comment_add_loading).getVisibility() == View.VISIBLE)
                        return;
                    String commentText = commentAddFixedField.getText().toString();
                    if (!commentText.matches(""))
                        if (Constants.isNetworkAvailable(DetailViewActivity.this))
                            sendCommentToServer(commentText); else
                            Toast.makeText(getApplicationContext(), getString(R.string.internet_unavailable), Toast.LENGTH_SHORT).show();
                });
                try {
                    mCommentReplyClickListener = this;
                } catch (ClassCastException e) {
                    throw new ClassCastException(this.toString() + " must implement OnListItemClickListener");
                }
            }
        } else commentLayout.setVisibility(View.GONE);
    }

    // Leaves reply mode: the block is hidden, the nickname placeholder returns and the login tag
    // becomes 0. sendCommentToServer reads the tags only while the block is visible, so the next
    // comment goes out without a reply target.
    public void hideReplyBlock() {
        Group replyGroup = findViewById(R.id.reply_to_comment_block);
        TextView replyToLogin = findViewById(R.id.reply_to_login);
        replyGroup.setVisibility(View.GONE);
        replyToLogin.setText(getResources().getText(R.string.nickname));
        replyToLogin.setTag(0);
    }

    // Draws a poll. Each option with an id and a title becomes a row whose view id is the option
    // id, so changePollItemState can find it later. Percent bars are sized against the screen
    // width and shown unless results are hidden and this poll has no stored vote. When the total
    // is positive, a total votes row is placed first. Taps either explain why voting is not
    // possible or open the confirm dialog. The method then shows the poll text and link and, for
    // types 0 and 1, reports the view and sets up comments.
    private void setNewsSpecial(final int type) throws NullPointerException, NumberFormatException, UnknownFormatConversionException {
        if (isSpecial && pollItem != null) {
            int barWidth = 0, pollID, pollAccessIcon, newsID, fontSize;
            boolean canVote = AkiApp.getInstance().canUserVote(),
                    hideResult = false, done = false;
            String pollInfoUrl, pollInfoMsg;
            // Polls whose icon value is check use checkboxes; all others use radio buttons.
            pollAccessIcon = pollItem != null && pollItem.getIcon().matches("check") ? R.drawable.checkbox_blank : R.drawable.radiobox_blank;
            // The stored poll id and vote id are compared with this poll to tell whether a vote
            // has already been cast here.
            pollID = AkiApp.getInstance().getPollID();
            // The poll id is the news id parsed as an int; a non-numeric id throws
            // NumberFormatException, which setNews catches.
            newsID = Integer.valueOf(newsId);
            votedID = AkiApp.getInstance().getVoteID();
            pollInfoMsg = pollItem.getInfoMsg() != null ? pollItem.getInfoMsg() : "";
            pollInfoUrl = pollItem.getInfoUrl() != null ? pollItem.getInfoUrl() : "";
            if (pollItem.getParams() != null && pollItem.getParams().size() > 0) {
                LinearLayout pollLayout = findViewById(R.id.poll_layout);
                // Rows are rebuilt from scratch, which also removes an earlier info block.
                pollLayout.removeAllViews();
                if (pollLayout.getVisibility() == View.GONE)
                    pollLayout.setVisibility(View.VISIBLE);
                int screenWidth = 0;
                int[] screenDim = Constants.getScreenDim(this);
                // The width stays 0 unless both dimensions are positive, and a width of 0 hides
                // every percent bar.
                if (screenDim.length == 2)
                    if (screenDim[0] > 0 && screenDim[1] > 0)
                        screenWidth = screenDim[0];
                // A missing font size, or one of 10 or less, falls back to
                // PollItem.DEFAULT_FONT_SIZE.
                fontSize = pollItem.getFontSize() != null && pollItem.getFontSize() > 10 ? pollItem.getFontSize() : PollItem.DEFAULT_FONT_SIZE;
                hideResult = pollItem.getHideResult() != null && pollItem.getHideResult();
                done = pollID > 0 && pollID == newsID;
                int paramPos = 1;
                RelativeLayout pollGroup;
                for (PollParam param : pollItem.getParams())
                    if (param != null && param.id != null && param.title != null) {
                        final int paramId = param.id, currPosition = paramPos; 
                        final TextView pollTitle;
                        final ImageView pollIcon;
                        pollGroup = (RelativeLayout) getLayoutInflater().inflate(R.layout.poll_group, pollLayout, false);
                        pollGroup.setId(paramId);
                        pollGroup.setTag(currPosition);
                        pollTitle = pollGroup.findViewById(R.id.poll_title);
                        pollTitle.setText(param.title);
                        pollTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                        pollLayout.addView(pollGroup);
                        TextView pollPercent = pollGroup.findViewById(R.id.poll_percent);
                        if (screenWidth > 0 && param.percent != null && (!hideResult || done)) {
                            View bgView = pollGroup.findViewById(R.id.poll_percent_bg);
                            double percent = Double.valueOf(param.percent);
                            // The bar width is the option's share of the screen width, rounded up:
                            // 37.5 percent of 1080 pixels gives 405, and 33.3 percent gives
                            // ceil(359.64), which is 360.
                            barWidth = (int) Math.ceil(percent / 100 * screenWidth);
                            bgView.getLayoutParams().width = barWidth;
                            bgView.requestLayout();
                            // The percent is printed as Java prints the double, for example 37.5%,
                            // followed by the vote count in parentheses when it is known, for
                            // example 37.5% (12).
                            pollPercent.setText(percent + "%" + (param.num != null ? String.format(Locale.getDefault(), " (%1$d)", param.num) : ""));
                            pollPercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                        } else pollPercent.setVisibility(View.GONE);
                        pollIcon = pollGroup.findViewById(R.id.poll_icon);
                        // Radio polls keep the layout's default icon; checkbox polls set the blank
                        // checkbox.
                        if (pollAccessIcon != R.drawable.radiobox_blank)
                            pollIcon.setImageResource(pollAccessIcon);
                        // When this poll has a stored vote, that option's row is marked as
                        // checked.
                        if (done) {
                            if (votedID == paramId)
                                changePollItemState(paramId, pollAccessIcon, true);
                        }
                        pollGroup.setOnClickListener(v -> {
                            try {
                                // Voting is refused when this poll already has a vote, when the
                                // user may not vote, or when sign-in is required and missing. A
                                // message follows only when there is no vote here: first the
                                // cannot-vote message, then the sign-in message, which also opens
                                // AuthActivity; otherwise the info block with its optional link is
                                // added or shown again. Taps after a vote do nothing. In every
                                // other case the confirm dialog opens with the option title and
                                // the marked icon of the poll's kind.
                                if ((votedID != 0 && pollID == newsID) || !canVote || (!AkiApp.getInstance().userAuthed() && !pollItem.getAuthDisabled())) {
                                    if (votedID == 0 || pollID != newsID) {
                                        if (!canVote)
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_poll), Toast.LENGTH_SHORT).show(); else if (!pollItem.getAuthDisabled() && !AkiApp.getInstance().userAuthed()) {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_authorised_to_poll), Toast.LENGTH_LONG).show();
                                            startActivity(new Intent(DetailViewActivity.this.getApplicationContext(), AuthActivity.class));
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                        } else if (pollInfoMsg != null && !pollInfoMsg.matches("") && pollLayout.findViewById(R.id.poll_info) == null) {
                                            LinearLayout pollInfoLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.poll_info, pollLayout, false);
                                            TextView pollInfoMessage = pollInfoLayout.findViewById(R.id.info_msg);
                                            pollInfoMessage.setText(pollInfoMsg);
                                            if (pollInfoUrl != null && !pollInfoUrl.matches("")) {
                                                TextView pollInfoLink = pollInfoLayout.findViewById(R.id.info_link);
                                                pollInfoLink.setOnClickListener(view -> {
                                                    Uri uri = Uri.parse(pollInfoUrl);
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                });
                                            }
                                            pollLayout.addView(pollInfoLayout);
                                        } else if (pollLayout.findViewById(R.id.poll_info) != null && pollLayout.findViewById(R.id.poll_info).getVisibility() == View.GONE)
                                            pollLayout.findViewById(R.id.poll_info).setVisibility(View.VISIBLE);
                                    }
                                } else
                                    showPollDialog(paramId, pollTitle.getText().toString(),
                                            pollAccessIcon != R.drawable.radiobox_blank ? R.drawable.checkbox_marked : R.drawable.radiobox_marked);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        });
                        // paramPos counts drawn options only, so positions stay consecutive when
                        // invalid options are skipped.
                        paramPos += 1;
                    }
                int num = 0;
                if (pollItem.getTotalVotes() != null)
                    num = pollItem.getTotalVotes();
                if (num > 0) {
                    LinearLayout pollTotal = (LinearLayout) getLayoutInflater().inflate(R.layout.poll_total, pollLayout, false);
                    ((TextView) pollTotal.findViewById(R.id.total_votes_num)).setText(String.valueOf(num));
                    // Inserted at index 0, above the options.
                    pollLayout.addView(pollTotal, 0);
                }
            }
            // The poll text and link are shown even when the poll has no options.
            setNewsTextString();
            setFullVersionLink();
            // Only the first draw or a fetch reports a view and sets up comments; a refresh or
            // vote redraw does neither.
            if (type < 2) {
                sendNewsView();
                setNewsComments(type);
            }
        }
    }

    // Marks a poll row as checked or unchecked: the row is looked up by option id, its title is
    // recoloured and its icon tinted. The icon kind follows the one passed in, so either radio
    // drawable keeps a radio icon and anything else becomes a checkbox. Any failure, such as there
    // being no row with that id when votedID is 0, is only logged.
    private void changePollItemState(int pollId, int icon, boolean checked) {
        try {
            LinearLayout pollLayout = findViewById(R.id.poll_layout);
            RelativeLayout pollGroup = pollLayout.findViewById(pollId);
            TextView pollTitle = pollGroup.findViewById(R.id.poll_title);
            int radio = checked ? R.drawable.radiobox_marked : R.drawable.radiobox_blank,
                    checkbox = checked ? R.drawable.checkbox_marked : R.drawable.checkbox_blank;
            pollTitle.setTextColor(ContextCompat.getColor(this, checked ? R.color.colorPrimaryRedOnDark : R.color.radio_text_color));
            ImageView pollIcon = pollGroup.findViewById(R.id.poll_icon);
            pollIcon.setImageResource(icon == R.drawable.radiobox_blank || icon == R.drawable.radiobox_marked ? radio : checkbox);
            ImageViewCompat.setImageTintList(pollIcon, ColorStateList.valueOf(ContextCompat.getColor(this, !checked ? R.color.radio_text_color : R.color.colorPrimaryRedOnDark)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens a confirm dialog that shows the chosen option without its percent and marks that row
    // on the page as checked at once. The dialog cannot be cancelled with back or an outside tap.
    // Vote stores the option in votedID and sends it; Cancel unmarks the row, closes the dialog
    // and resets votedID to 0. Any open info block is hidden first.
    private void showPollDialog(final int pollId, String pollOptText, final int pollAccessIcon) throws NullPointerException {
        if (findViewById(R.id.poll_info) != null)
            findViewById(R.id.poll_info).setVisibility(View.GONE);
        LinearLayout pollGroupLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.poll_dialog, null, false);
        RelativeLayout pollOpt = (RelativeLayout) getLayoutInflater().inflate(R.layout.poll_group, pollGroupLayout, false);
        ((TextView) pollOpt.findViewById(R.id.poll_title)).setText(pollOptText);
        ((TextView) pollOpt.findViewById(R.id.poll_title)).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryOnDark));
        ((ImageView) pollOpt.findViewById(R.id.poll_icon)).setImageResource(pollAccessIcon);
        pollOpt.findViewById(R.id.poll_percent_bg).setVisibility(View.GONE);
        pollOpt.findViewById(R.id.poll_percent).setVisibility(View.GONE);
        pollOpt.setPadding(Constants.getPx(20, this), 0, Constants.getPx(20, this), 0);
        // Inserted at index 1, after the first child of the dialog layout.
        pollGroupLayout.addView(pollOpt, 1);
        changePollItemState(pollId, pollAccessIcon, true);
        AlertDialog pollDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(pollGroupLayout)
                .create();
        pollDialog.show();
        (pollGroupLayout.findViewById(R.id.poll_vote)).setOnClickListener(view -> {
            votedID = pollId;
            sendVote(pollAccessIcon, pollDialog);
        });
        (pollGroupLayout.findViewById(R.id.poll_cancel)).setOnClickListener(view -> {
            changePollItemState(pollId, pollAccessIcon, false);
            pollDialog.dismiss();
            votedID = 0;
        });
    }

    // Sends the vote for votedID. The dialog's buttons give way to a progress block. The request
    // carries device ids, the device token, device info added by the application object and, for
    // signed-in users, credentials. The reply is read on the OkHttp thread and parsed on the main
    // thread, and a finally block always reports the outcome and closes the dialog. A transport
    // failure, a non-success status or a failed read shows the send failure message and unmarks
    // the option.
    private void sendVote(final int pollAccessIcon, final AlertDialog pollDialog) {
        try {
            pollDialog.findViewById(R.id.poll_action_buttons).setVisibility(View.GONE);
            pollDialog.findViewById(R.id.progress_bar_block).setVisibility(View.VISIBLE);
            String mainUrl = Constants.getApiUrl("https://news.example/app.php", AkiApp.getInstance(), 0),
            mirUrl = Constants.getApiUrl("https://mir.news.example/app.php", AkiApp.getInstance(), 0),
            urlDetails = "aki_vote", voteMode = "1009";
            mainUrl += "&" + urlDetails;
            OkHttpClient.Builder httpBuilder = AkiApp.getInstance().getClient().newBuilder();
            // retries the request on the mirror host when the main one fails
            httpBuilder.addInterceptor(chain -> {
                Request original = chain.request();
                Response response = null;
                try {
                    response = chain.proceed(original);
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);
                } catch (IOException e) {
                    if (response != null)
                        response.close();
                    response = chain.proceed(original.newBuilder().url(mirUrl + "&" + urlDetails).build());
                    e.printStackTrace();
                }
                return response;
            });
            OkHttpClient httpClient = httpBuilder.build();
            String deviceID = AkiApp.getInstance().getDevIDHash(), instaId = AkiApp.getInstance().getInstanceId();
            FormBody.Builder builderForm = new FormBody.Builder()
                    .add("poll_id", String.valueOf(newsId))
                    .add("voted_id", String.valueOf(votedID))
                    .add("did", deviceID)
                    .add("iid", instaId != null ? instaId : "")
                    .add("ate", AkiApp.getInstance().getDeviceToken())
                    .add("ned", String.valueOf(AkiApp.getInstance().getDeviceTokenID()))
                    .add("vote_md", voteMode);
            if (AkiApp.getInstance().userAuthed())
                builderForm.add("ln", AkiApp.getInstance().getUserLogin())
                        .add("te", AkiApp.getInstance().getUserToken())
                        .add("md", "1005");
            builderForm = AkiApp.getInstance().getDeviceInfo(builderForm);
            Request request = new Request.Builder()
                    .url(mainUrl).post(builderForm.build())
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> showPollResultMsg(pollDialog, getString(R.string.cannot_send_vote), false, pollAccessIcon));
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                    // A non-success status takes the failure path.
                    if (!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("Unexpected error: " + response));
                        return;
                    }
                    // The body is read here, off the main thread; a failed read takes the failure
                    // path too.
                    ResponseBody responseBody = response.body();
                    final String voteReply;
                    try {
                        voteReply = responseBody != null ? responseBody.string() : null;
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        boolean success = false;
                        String messToUser = getString(R.string.cannot_send_vote);
                        try {
                            // Returning inside the try still runs the finally block, so the dialog
                            // closes with the failure message.
                            if (voteReply == null)
                                return;
                            JSONObject voteObject = Constants.getJSONObj(voteReply);
                            if (voteObject.has("success")) {
                                // success must be the JSON boolean true; a string value does not
                                // count.
                                if (voteObject.get("success") instanceof Boolean && voteObject.getBoolean("success"))
                                    success = true;
                                if (voteObject.has("msg") && !voteObject.getString("msg").matches(""))
                                    messToUser = voteObject.getString("msg");
                                int voteErr = 1;
                                if (voteObject.has("err"))
                                    voteErr = voteObject.getInt("err");
                                // A positive vote_id together with err above 0 (1 when absent)
                                // means the server holds a different vote: the mark moves to that
                                // option and the attempt counts as a success. For example, with a
                                // vote for 5 and a reply of vote_id 7 without err, row 5 is
                                // cleared, row 7 is marked and votedID becomes 7.
                                if (voteObject.has("vote_id") && voteObject.getInt("vote_id") > 0 && voteErr > 0) {
                                    changePollItemState(votedID, pollAccessIcon, false);
                                    votedID = voteObject.getInt("vote_id");
                                    changePollItemState(votedID, pollAccessIcon, true);
                                    success = true;
                                }
                                if (success) {
                                    // A successful vote turns off further voting and stores this
                                    // poll id with the chosen option, which later draws read back.
                                    AkiApp.getInstance().setUserCanVote(false);
                                    AkiApp.getInstance().setUserVote(Integer.valueOf(newsId), votedID);
                                    if (voteObject.has("total_votes") || voteObject.has("params")) {
                                        // The total is replaced only by a larger value from the
                                        // reply.
                                        if (voteObject.has("total_votes") && voteObject.getInt("total_votes") > pollItem.getTotalVotes())
                                            pollItem.setTotalVotes(voteObject.getInt("total_votes"));
                                        if (voteObject.has("params")) {
                                            Gson gson = AkiApp.getInstance().getGson();
                                            Type voteParams = new TypeToken<List<PollParam>>() {
                                            }.getType();
                                            // The options from the reply replace the old list
                                            // before the redraw.
                                            ArrayList<PollParam> votData = gson.fromJson(voteObject.getString("params"), voteParams);
                                            pollItem.setParams(votData);
                                        }
                                        newsItemUpdated = true;
                                        // Redraws as type 2, so rows and percents refresh without
                                        // reporting the view again or touching comments.
                                        setNews(2);
                                    }
                                }
                            }
                        } catch (NullPointerException | JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on every path through the parsing above, including errors and
                            // the early return.
                            showPollResultMsg(pollDialog, messToUser, success, pollAccessIcon);
                        }
                    });
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // Closes the dialog if it is still open. On failure it clears the mark from votedID's row and
    // resets votedID to 0 so another option can be chosen, then shows the message as a long toast.
    private void showPollResultMsg(AlertDialog pollDialog, String messToUser, boolean success, int accessIcon) {
        if (pollDialog.isShowing())
            pollDialog.dismiss();
        if (!success) {
            changePollItemState(votedID, accessIcon, false);
            votedID = 0;
        }
        Toast.makeText(getApplicationContext(), messToUser, Toast.LENGTH_LONG).show();
    }

    // The url used for links, sharing and the screen name: the poll's info url when it has one,
    // otherwise the news url.
    private String getItemUrl() {
        return pollItem != null && pollItem.getInfoUrl() != null ? pollItem.getInfoUrl() : newsItem.url;
    }

    // Offers four share choices from a resource array. Choices 0 and 1 each target one messaging
    // package, with a fallback package for choice 1, and still open the share chooser after a
    // short notice when none is installed. Choice 2 copies the url to the clipboard and returns,
    // and choice 3 opens the plain chooser. Each choice sends an analytics label.
    private void showShareNewsDialog() {
        ArrayAdapter<?> adapter = ArrayAdapter
                .createFromResource(this,
                        R.array.share_news_type,
                        android.R.layout.simple_list_item_single_choice);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(View.inflate(this, R.layout.share_news_title, null));
        builder.setAdapter(adapter, (dialog, which) -> {
            String links = getString(R.string.link);
            boolean startActivity = false;
            Intent intent = new Intent();
            // The shared text is the stripped title, a line break and the url; for example, a
            // title <b>Hi</b> with url u gives Hi, a new line, then u.
            StringBuilder sb = new StringBuilder(
                    Constants.stripHtmlTags(item.title) + Constants.NEW_LINE +
                            getItemUrl());
            switch (which) {
                case 0:
                case 1:
                    links = getString(which == 0 ? R.string.share_news_wa : R.string.share_news_telegram);
                    String pkgName = which == 0 ? "com.whatsapp" :
                            "org.telegram.messenger";
                    // When no package is installed, the intent keeps no package, so the chooser
                    // lists every app that can take it.
                    if (Constants.isAppInstalled(this, pkgName))
                        intent.setPackage(pkgName); else if (which == 1 &&
                            Constants.isAppInstalled(this, "org.thunderdog.challegram"))
                        intent.setPackage("org.thunderdog.challegram"); else
                        Toast.makeText(this, getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();
                    startActivity = true;
                    break;
                case 2:
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.copy_en), getItemUrl());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, getString(R.string.link_was_copied), Toast.LENGTH_SHORT)
                            .show();
                    AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.copy_en), getString(R.string.link_was_copied), links);
                    return;
                case 3:
                    links = getString(R.string.share_news_other);
                    startActivity = true;
                    break;
            }
            if (startActivity) {
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                startActivity(
                        Intent.createChooser(intent,
                                getResources().getString(R.string.share_news_title)));
                AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.news_en),
                        getString(R.string.share_en), links);
            }
        });
        builder.show();
    }

    // Sets the web view up to fit the article. Initial scale 1 with overview mode and a wide
    // viewport shows the page zoomed out to its width, and pinch zoom works without on-screen
    // buttons. JavaScript is on and file access is off. In night mode, or with the app's dark
    // theme, Android 10 and later force dark rendering, while older versions only get a grey
    // background. Navigation is handed to AkiWebViewClient.
    @SuppressLint("SetJavaScriptEnabled")
    private void setupNewsTextWebView(WebView view) {
        WebSettings webSettings = view.getSettings();
        view.setInitialScale(1);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES || AkiApp.getInstance().isDarkThemeEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                webSettings.setForceDark(WebSettings.FORCE_DARK_ON); else
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGrey));
        }
        view.setWebViewClient(new AkiWebViewClient());
    }

    // Sends every navigation from the article web view through Constants.launchUrl and returns
    // true, so the web view never loads another page itself. It overrides both the string overload
    // and the request overload of shouldOverrideUrlLoading.
    private class AkiWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUri(Uri.parse(url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(request.getUrl());
        }

        private boolean handleUri(final Uri uri) {
            Constants.launchUrl(DetailViewActivity.this, uri.toString(), null);
            return true;
        }
    }

    // Keeps the menu in mainMenu so that setNewsItem can later remove the reload spinner, and
    // hides reload while the first fetch is pending. invalidateOptionsMenu calls from
    // showHidePostLoadingBlocks rebuild it.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inner_news_actions, menu);
        mainMenu = menu;
        if (hideMenuItem)
            try {
                menu.findItem(R.id.action_reload).setVisible(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        return super.onCreateOptionsMenu(menu);
    }

    // Up finishes with animation. Reload is refused with a message while a fetch is running, shows
    // an offline message without network, and otherwise puts a spinner in the action and fetches
    // as type 2; setNewsItem then removes the spinner. Text size opens the size sheet. Exceptions
    // are logged and fall through to the default handling.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            final int id = item.getItemId();
            if (id == android.R.id.home) {
                cleanFinish(true);
                return true;
            } else if (id == R.id.action_reload) {
                if (retrievingNewsItem) {
                    Toast.makeText(this, getString(R.string.already_retrieving_news), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (Constants.isNetworkAvailable(this)) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    if (inflater != null) {
                        item.setActionView(inflater.inflate(R.layout.toolbar_progress_bar, null));
                        retrieveNewsItem(2);
                    }
                } else
                    Toast.makeText(this, getString(R.string.internet_unavailable), Toast.LENGTH_SHORT).show();
                return true;
            } else if (id == R.id.action_text_size) {
                showTextSizeDialog();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    // Opens a bottom sheet with a four-step seek bar for text size; polls get a message instead.
    // The bar starts at the stored size, and releasing it only updates the preview. Apply stores
    // the size, saving the default step as -1, and redraws the text as type 2 so no view is
    // reported. It then sends the size name to analytics.
    private void showTextSizeDialog() {
        if (isSpecial && pollItem != null) {
            Toast.makeText(this, getString(R.string.text_size_not_avail), Toast.LENGTH_LONG).show();
            return;
        }
        final ConstraintLayout textSizeChange = (ConstraintLayout) getLayoutInflater().inflate(R.layout.text_size_sheet, null, false);
        SeekBar seekBar = textSizeChange.findViewById(R.id.seek_bar);
        // Held in an array so the listeners can update it; step 1 leaves the bar and the preview
        // as the layout sets them.
        final int[] progress = new int[] {getProgressByTextSize()};
        if (progress[0] != 1) {
            seekBar.setProgress(progress[0]);
            changeTextSizeViews(textSizeChange, progress[0]);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int newProgress = seekBar.getProgress();
                // Only the released position counts, because onProgressChanged does nothing.
                progress[0] = newProgress;
                changeTextSizeViews(textSizeChange, newProgress);
            }
        });
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(textSizeChange);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();
        textSizeChange.findViewById(R.id.cancel).setOnClickListener(v -> bottomSheetDialog.dismiss());
        textSizeChange.findViewById(R.id.apply).setOnClickListener(v -> {
            int size = getTextSizeByProgress(progress[0], 1);
            // Step 1 resolves to pre_large_text_size and is stored as -1, while step 3 stores the
            // extra_larger_text_size resource id.
            size = size == R.dimen.pre_large_text_size ? -1 : size;
            AkiApp.getInstance().putPrefInt(getString(R.string.pref_text_size), size);
            setNewsText(2);
            bottomSheetDialog.dismiss();
            int sizeName = getTextSizeByProgress(progress[0], 2);
            AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.pref_en), getString(R.string.text_size), getString(sizeName));
        });
    }

    // sizeType 2 returns the size name string, otherwise the size dimension
    private int getTextSizeByProgress(int progress, int sizeType) {
        // Step 0 maps to normal, 2 to larger and 3 to extra larger; 1 and any other value give the
        // pre-large default. Both results are resource ids.
        int size, sizeName;
        switch (progress) {
            case 0:
                size = R.dimen.normal_text_size;
                sizeName = R.string.text_size_small;
                break;
            case 2:
                size = R.dimen.larger_text_size;
                sizeName = R.string.text_size_larger;
                break;
            case 3:
                size = R.dimen.extra_larger_text_size;
                sizeName = R.string.text_size_largest;
                break;
            default:
                size = R.dimen.pre_large_text_size;
                sizeName = R.string.text_size_default;
                break;
        }
        return sizeType == 2 ? sizeName : size;
    }

    // Reverses getTextSizeByProgress: the stored dimension id maps back to step 3, 2 or 0, and
    // anything else, the default included, maps to step 1.
    private int getProgressByTextSize() {
        int progress;
        int pref = AkiApp.getInstance().getTextSizeDimen();
        if (pref == R.dimen.extra_larger_text_size)
            progress = 3;
        else if (pref == R.dimen.larger_text_size)
            progress = 2;
        else if (pref == R.dimen.normal_text_size)
            progress = 0;
        else
            progress = 1;
        return progress;
    }

    // Previews a step: the demo text takes the dimension as resolved to pixels, and the name label
    // shows that step's name.
    private void changeTextSizeViews(ConstraintLayout layout, int progress) {
        int size = getTextSizeByProgress(progress, 1),
        sizeName = getTextSizeByProgress(progress, 2);
        ((TextView) layout.findViewById(R.id.current_text_size_demo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(size));
        ((TextView) layout.findViewById(R.id.current_text_size_name)).setText(getString(sizeName));

    }

    // Cancels the full item request if it has already been enqueued, so its callback sees the
    // cancellation, then finishes with the app animation or plainly. If anything here throws, it
    // still finishes.
    private void cleanFinish(boolean animate) {
        try {
            if (mGetNewsCall != null && mGetNewsCall.isExecuted())
                mGetNewsCall.cancel();
            if (animate)
                AkiApp.getInstance().finishWithAnimation(this); else
                finish();
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }


    // Back takes the same path as Up: the pending request is cancelled and the screen finishes
    // with animation.
    @Override
    public void onBackPressed() {
        cleanFinish(true);
    }

    // When the item changed and this screen was started for a result, the item is stored back in
    // the application object under its id and returned with its list position, so the caller can
    // replace its copy. This runs on every finish call, cleanFinish included.
    @Override
    public void finish() {
        if (newsItemUpdated && getCallingActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra(DETAIL_NEWS_ITEM_POS, newsItemPos);
            intent.putExtra("id", newsId);
            AkiApp.getInstance().setDetailNewsItem(newsId, item);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
