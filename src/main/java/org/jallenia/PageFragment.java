/*
 * Shows one tab's news feed in a RecyclerView, filling it from items held by the app object, from
 * a file cache, or from a POST request to the news API. getNews builds the URL and form body and
 * enqueues an OkHttp call whose interceptor retries on a mirror host. setNews then runs on the
 * main thread and either replaces the list (mode 0), appends older items (mode 1) or inserts newer
 * ones at the top (mode 2). A shared loading flag gates every fetch path: swipe, menu, retry,
 * bottom scroll, the new-news block and the three-minute poller. On detach the list, or a cache
 * marker, is handed back to the app object, and onCreateView restores it.
 */
package org.jallenia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jallenia.akipressad.AdItem;
import org.jallenia.akipressad.JalleniaAd;
import org.jallenia.model.FeedConfig;
import org.jallenia.model.Item;
import org.jallenia.model.NewsItem;
import org.jallenia.model.PollItem;
import org.jallenia.model.TabItem;
import org.jallenia.ui.AkiRecyclerAdapter;
import org.jallenia.utils.AppInterface;
import org.jallenia.utils.Constants;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and as the adapter's tap listener. The tabItem read
 * from the arguments supplies the feed key and switches features such as scroll loading, polling
 * and caching.
 */
public class PageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AppInterface.OnListItemClickListener {

    private SwipeRefreshLayout mSwipeLayout;
    private AkiRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Read from the "tab_item" argument in onCreateView. When it is absent, the bare layout is
     * returned and the views, adapter and listeners below stay null.
     */
    private TabItem tabItem;
    private LinearLayout mErrorBlock;
    // fields for new news refresh icon block
    private LinearLayout newNewsBlock;
    private TextView numberOfNewNews;
    private ImageView newNewsRefreshIcon;
    private ProgressBar newNewsProgressBar;

    private SharedPreferences sharedPref;

    private ProgressBar mNewsLoadingBar;
    private OrientationEventListener orientationEventListener;
    private BroadcastReceiver receiver;
    /**
     * Set before each network fetch and cleared in setNews or showCacheItems. While it is true,
     * swipe, menu, new-news and bottom-reached requests are ignored and the poller skips its
     * check.
     */
    private boolean loading = false;
    /**
     * Becomes true after the first full load of the first tab, so the ad helper is requested at
     * most once per fragment instance.
     */
    private boolean firstNewsLoading = false;
    /**
     * Static, so an ad item kept from the first tab's response is shared with every other
     * PageFragment instance, which prepend it to their own full loads.
     */
    private static AdItem feedAdItem;

    /**
     * Recomputed in onCreateView from the cache preference and the tab's own cacheDisabled flag.
     */
    private boolean cacheEnabled = true;
    // flag sets true if cached items are showing
    private boolean cachedItemsShown = false;

    // flags for handle thread for counting new news
    private Handler customHandler;
    /**
     * Polls for a count of newer items and reposts itself every three minutes. It is removed in
     * onPageUnload and before a new one is created.
     */
    private Runnable updateTimerThread;
    /**
     * Last count returned by the poller. A nonzero value makes setNews reset the new-news block
     * after a full or top fetch.
     */
    private int newNewsCnt = 0;

    /**
     * Keeps LocalBroadcastManager registration paired, so onResume and onPause never register or
     * unregister the receiver twice.
     */
    private boolean isReceiverRegistered;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created. Only a RESULT_OK reply that carries an Intent reaches
     * handleDetailResult.
     */
    private final ActivityResultLauncher<Intent> launchForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent resultData = result.getData();
            // Here, resultData and resultCode are same values you passed to setResult(int, Intent).
            if (resultData != null) {
                handleDetailResult(resultData);
            }
        }
    });

    public PageFragment() {
        // Constructor must be public
    }

    /**
     * Sets no arguments, so a caller must add a "tab_item" Parcelable with setArguments; otherwise
     * onCreateView returns an empty layout.
     */
    public static PageFragment newInstance() {
        return new PageFragment();
    }

    /**
     * The receiver is only built here; it is registered in onResume and unregistered in onPause.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initBroadcastReceiver();
    }

    /**
     * Wires the views for the tab, then fills the list from whichever source is available in this
     * order: items the app object kept from an earlier view, the file cache marker, a network
     * fetch, or the file cache again when offline or when auto refresh is off.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        // Any NullPointerException while reading arguments is logged, and tabItem stays null,
        // which ends setup below.
        try {
            Bundle arg = getArguments();
            if (arg != null) {
                tabItem = arg.getParcelable("tab_item");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (tabItem == null) {
            return rootView;
        }

        mSwipeLayout = rootView.findViewById(R.id.swipe_layout);
        mSwipeLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(AkiApp.getInstance(), R.color.colorPrimaryDark));
        mSwipeLayout.setColorSchemeResources(R.color.white);
        mSwipeLayout.setOnRefreshListener(this);

        mRecyclerView = rootView.findViewById(R.id.main_recycler);
        mRecyclerView.setHasFixedSize(true);
        // Overrides only smooth scrolling so that the scroll-to-top animation runs at a fixed
        // speed per inch rather than the default.
        mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(AkiApp.getInstance()) {
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // The time (in ms) it should take for the scrolling animation to progress one inch.
                        final float MILLISECONDS_PER_INCH = 100f;
                        // Milliseconds per pixel equal 100 divided by the screen density. At 400
                        // dpi a pixel takes 0.25 ms, so scrolling 2000 px takes about half a
                        // second.
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Needs mRecyclerView and tabItem already set, since the adapter is built from the tab's
        // key and flags and is attached to the list at once.
        initAdapter();

        mErrorBlock = rootView.findViewById(R.id.error_block);
        ImageView retryBtn = rootView.findViewById(R.id.retry_image_btn);

        mNewsLoadingBar = rootView.findViewById(R.id.news_loading_bar);
        mNewsLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimaryOnDark), PorterDuff.Mode.MULTIPLY);

        retryBtn.setOnClickListener(v -> reloadFragment());

        sharedPref = AkiApp.getInstance().getSharedPref();

        boolean pref_refresh = sharedPref.getBoolean(getString(R.string.pref_refresh), true);
        boolean pref_cache = sharedPref.getBoolean(getString(R.string.pref_cache), true);
        // Caching is on only when the user preference allows it and the tab does not disable it.
        // For example, the preference is true but cacheDisabled is true gives false.
        cacheEnabled = pref_cache && !tabItem.cacheDisabled;

        // First takes items the app object stored for this key when caching was off. If the tab
        // was instead marked as cached, the adapter is told to load from its file.
        mAdapter.setItems(AkiApp.getInstance().getTabNewsItems(tabItem.getKey()), false);
        if(AkiApp.getInstance().getTabNewsItemsFromCache(tabItem.getKey())){
            mAdapter.setItems(null, true);
        }
        // Restored rows are shown without a fetch. The stored copies are then cleared so a later
        // view of the tab does not reuse them, and the saved scroll position is applied once.
        if (mAdapter.getItemCount() > 0) {
            mNewsLoadingBar.setVisibility(View.GONE);
            mAdapter.notifyItemRangeInserted(0, mAdapter.getItemCount());
            scrollToLastFirstVisiblePosition();
            AkiApp.getInstance().setTabNewsItems(tabItem.getKey(), null, false);
            AkiApp.getInstance().setTabNewsItemsFromCache(tabItem.getKey(), null, false);
        } else {
            // With nothing restored, a fetch runs only when online and auto refresh is on;
            // otherwise the file cache is shown, or the error block if there is none.
            if (Constants.isNetworkAvailable(AkiApp.getInstance())) {
                if (pref_refresh) {
                    loading = true;
                    getNews(0);
                } else {
                    showCacheItems();
                }
            } else {
                showCacheItems();
            }
        }

        newNewsBlock = rootView.findViewById(R.id.new_news_block);
        // The new-news block and its poller exist only for tabs that can update. For other tabs
        // the icon, progress bar and count views stay null.
        if (tabItem != null && tabItem.canUpdate) {
            newNewsRefreshIcon = rootView.findViewById(R.id.new_news_refresh_icon);
            newNewsProgressBar = rootView.findViewById(R.id.new_news_progress_bar);

            newNewsBlock.setOnClickListener(v -> {
                // Taps during any fetch are ignored, so two requests never overlap from this path.
                if (loading) return;

                if (Constants.isNetworkAvailable(AkiApp.getInstance())) {
                    // With cached rows on screen, a full reload replaces them instead of asking
                    // for items newer than the cached first date.
                    if (cachedItemsShown) {
                        reloadFragment();
                    } else {
                        loading = true;
                        newNewsRefreshIcon.setVisibility(View.GONE);
                        newNewsProgressBar.setVisibility(View.VISIBLE);

                        // Fewer than 20 new items fetches only the newer ones (mode 2); 20 or more
                        // triggers a full reload (mode 0). For example, a count of 5 gives prev,
                        // and a count of 20 gives a full reload.
                        getNews(newNewsCnt < 20 ? 2 : 0);
                    }
                } else {
                    showHideNewNewsBlock(false);
                }
            });

            numberOfNewNews = rootView.findViewById(R.id.number_of_new_news);

            // A poller left from an earlier view of this fragment is removed before a new one starts.
            if (customHandler != null && updateTimerThread != null) customHandler.removeCallbacks(updateTimerThread);
            // The no-argument Handler binds to the looper of the calling thread, which here is the
            // main thread, so the poller runs on the UI thread.
            customHandler = new Handler();
            // Reschedules itself after every run, even when offline or loading, so polling
            // continues until its callbacks are removed. 180000 ms equals three minutes.
            updateTimerThread = new Runnable() {
                public void run() {
                    try {
                        if (Constants.isNetworkAvailable(AkiApp.getInstance()) && !loading) {
                            countNewNewsNum();
                        }
                        customHandler.postDelayed(this, 180000);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }
            };
            customHandler.postDelayed(updateTimerThread, 180000);
        }

        // Saves the first fully visible row for this tab on every sensor orientation change, so
        // the list can return there after a rotation. It is enabled in onResume and disabled in
        // onPause.
        orientationEventListener = new OrientationEventListener(getActivity()) {
            public void onOrientationChanged(int orientation) {
                AkiApp.getInstance().setLastFirstVisiblePositions(tabItem.getKey(), getFirstVisibleItemPos(), false);
            }
        };

        return rootView;
    }

    /**
     * A swipe during an active fetch only stops the spinner. Otherwise the spinner stays on and
     * the reload skips the separate loading bar.
     */
    public void onRefresh() {
        if (loading) {
            mSwipeLayout.setRefreshing(false);
            return;
        }
        if (mSwipeLayout.isEnabled()) {
            mSwipeLayout.setRefreshing(true);
            reloadFragment();
        }
    }

    /**
     * Leaving the activity hands the list or cache marker to the app object and stops the poller.
     */
    public void onDetach() {
        super.onDetach();
        onPageUnload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener exists only when tabItem was present in onCreateView.
        if (orientationEventListener != null) orientationEventListener.enable();
        setBroadcastReceiver(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position for this tab so a recreated view can restore it through
        // scrollToLastFirstVisiblePosition.
        if (tabItem != null) {
            AkiApp.getInstance().setLastFirstVisiblePositions(tabItem.getKey(), getFirstVisibleItemPos(), false);
            orientationEventListener.disable();
        }
        setBroadcastReceiver(false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Refresh in the menu is consumed only when no fetch is running; returning false lets
        // other handlers see the item.
        if (item.getItemId() == R.id.action_refresh) {
            if (loading) return false;
            reloadFragment();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
            scrollToLastFirstVisiblePosition();
        }
    }

    private void initBroadcastReceiver() {
        // Reacts only to the tab-reselected action whose key matches this fragment's tab, so each
        // fragment scrolls only its own list.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals("org.jallenia.TAB_RESELECTED_MESSAGE")) {
                    if (intent.hasExtra("org.jallenia.TAB_RESELECTED_KEY")) {
                        String key = intent.getStringExtra("org.jallenia.TAB_RESELECTED_KEY");
                        if (tabItem != null && tabItem.getKey() != null && tabItem.getKey().equals(key)) {
                            onTabReselected();
                        }
                    }
                }
            }
        };
    }

    /**
     * Uses the local broadcast manager, so only broadcasts sent inside this app reach the
     * receiver. requireContext throws if the fragment is not attached.
     */
    private void setBroadcastReceiver(boolean enable) {
        if (enable && !isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("org.jallenia.TAB_RESELECTED_MESSAGE");
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter);
            isReceiverRegistered = true;
        } else if (!enable && isReceiverRegistered) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Builds a fresh adapter from the tab's key, scroll-load flag and view-count flag, attaches
     * it, and installs the tap and bottom-reached listeners.
     */
    private void initAdapter() {
        mAdapter = new AkiRecyclerAdapter(getContext(), new FeedConfig(tabItem.getKey(),
                tabItem.canScrollLoad, tabItem.showViewNum));
        mRecyclerView.setAdapter(mAdapter);
        //set OnItemTapListener
        mAdapter.setOnItemTapListener(this);
        setOnBottomReachedListener();
    }

    /**
     * Returns 0 for an empty or missing list. findFirstCompletelyVisibleItemPosition returns -1
     * when no row is fully visible, and scrollToLastFirstVisiblePosition ignores that value.
     */
    private int getFirstVisibleItemPos() {
        if (mAdapter == null || mAdapter.getItemCount() <= 0 || mRecyclerView.getLayoutManager() == null) {
            return 0;
        }
        return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /**
     * The saved position is used once: after jumping to it, the stored value is reset to 0 so
     * later list fills start at the top.
     */
    private void scrollToLastFirstVisiblePosition() {
        try {
            int lastVisiblePos = AkiApp.getInstance().getLastFirstVisiblePosition(tabItem.getKey());
            if (mAdapter != null && mAdapter.getItemCount() > 0 && lastVisiblePos > 0) {
                if (mRecyclerView.getLayoutManager() != null)
                    mRecyclerView.getLayoutManager().scrollToPosition(lastVisiblePos);
                AkiApp.getInstance().setLastFirstVisiblePositions(tabItem.getKey(), 0, false);
            }
        } catch (NullPointerException | ClassCastException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Online, this hides the new-news block, marks loading and starts a full fetch. Offline, it
     * stops the spinner and falls back to the file cache.
     */
    private void reloadFragment() {
        if (Constants.isNetworkAvailable(getActivity())) {
            // hide icon of new downloaded news
            showHideNewNewsBlock(false);
            loading = true;

            // During a swipe the swipe spinner already shows progress, so the centre loading bar
            // is shown only for other triggers.
            if (!mSwipeLayout.isRefreshing()) 
                mNewsLoadingBar.setVisibility(View.VISIBLE);
            getNews(0);
        } else {
            if (mSwipeLayout.isRefreshing()) 
                mSwipeLayout.setRefreshing(false);
            showCacheItems();
        }
    }

    /**
     * Passing true only hides the error block. Passing false stops the swipe spinner and hides the
     * loading bar.
     */
    private void showLoadingState(boolean doShow) {
        if (doShow) {
            showErrorState(false);
            return;
        }
        
        if (mSwipeLayout.isRefreshing()) 
            mSwipeLayout.setRefreshing(false);
        if (mNewsLoadingBar.getVisibility() == View.VISIBLE) 
            mNewsLoadingBar.setVisibility(View.GONE);
    }

    /**
     * With rows already on screen, a failure only shows a toast so the list stays readable. With
     * an empty list, the retry block replaces the loading bar.
     */
    private void showErrorState(boolean doShow) throws IllegalStateException {
        if (doShow) {
            if (mSwipeLayout.isRefreshing()) 
                mSwipeLayout.setRefreshing(false);
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                if (getContext() != null) Toast.makeText(getContext(),
                        getResources().getString(R.string.cannot_refresh_news_feed), Toast.LENGTH_LONG).show();
            } else {
                showLoadingState(false);
                mErrorBlock.setVisibility(View.VISIBLE);
            }
            return;
        }
        
        if (mErrorBlock.getVisibility() == View.VISIBLE) 
            mErrorBlock.setVisibility(View.GONE);
    }


    /**
     * For example, base "A" and key "k" give "A&k". Mode 1 appends "&next=" and the adapter's last
     * news date; mode 2 appends "&prev=" and its first news date. Mode 0 adds no cursor.
     */
    private String getFullUrl(String apiUrl, int nextPrev) {
        String url =  String.format("%1$s&%2$s", apiUrl, tabItem.getKey());
        if (nextPrev == 1) {
            url = String.format("%1$s&next=%2$s", url, mAdapter.getLastNewsDate());
        } else if (nextPrev == 2) {
            url = String.format("%1$s&prev=%2$s", url, mAdapter.getFirstNewsDate());
        }
        return url;
    }

    /**
     * Mode 0 loads the whole feed, mode 1 the page after the last item, and mode 2 the items
     * before the first. Every outcome ends in setNews on the main thread, which clears loading.
     */
    private void getNews(int nextPrev) {
        try {
            String apiUrl = Constants.getApiUrl("https://news.example/app.php", AkiApp.getInstance(), 0);
            String apiUrlMirror = Constants.getApiUrl("https://mirror.news.example/app.php", AkiApp.getInstance(), 0);

            String fullUrl = getFullUrl(apiUrl, nextPrev);

            showLoadingState(true);

            // Appending shows the adapter's footer spinner until setNews hides it.
            if (nextPrev == 1) showHideFooterBlock(true);

            // on failure of the main host, retry the request on the mirror host
            Interceptor interceptor = chain -> {
                Request request = chain.request();
                Response response;
                try {
                    response = chain.proceed(request);
                    if (!response.isSuccessful()) {
                        response.close();
                        // The body is closed before throwing so the connection can be reused for
                        // the mirror retry.
                        throw new IOException("Unexpected code " + response);
                    }
                } catch (IOException e) {
                    response = chain.proceed(request.newBuilder().url(getFullUrl(apiUrlMirror, nextPrev)).build());
                    e.printStackTrace();
                }
                return response;
            };

            // newBuilder shares the app client's connection pool and dispatcher; the added
            // interceptor applies only to this client.
            OkHttpClient client = AkiApp.getInstance().getClient().newBuilder()
                    .addInterceptor(interceptor)
                    .build();

            FormBody.Builder formBodyBuilder = new FormBody.Builder();

            // Only the first tab asks for special items and ads. It reports the ad ids and shown
            // times stored per target in JSON preferences, or the defaults when none are stored.
            if (isFirstTab()) {
                formBodyBuilder.add("accept_special", "1");

                String AD_TARGET = String.valueOf(JalleniaAd.FEED_TARGET);
                String adIdsCsv = getAdPrefValue(AD_TARGET, R.string.pref_showed_ad_ids, "0");
                String adIdsCsvWithTime = getAdPrefValue(AD_TARGET, R.string.pref_showed_ad_time, AD_TARGET + ":0");
                formBodyBuilder.add("accept_ad", "1")
                        .add("target", AD_TARGET)
                        .add("ad_ids", adIdsCsv)
                        .add("showed_ad_time", adIdsCsvWithTime);
            }

            // Signed-in users send their login and token with the request.
            if (AkiApp.getInstance().userAuthed()) {
                String login = AkiApp.getInstance().getUserLogin();
                String token = AkiApp.getInstance().getUserToken();
                formBodyBuilder.add("ln", login).add("te", token).add("md", "1005");
            }

            RequestBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder().url(fullUrl).post(formBody).build();

            // OkHttp runs these callbacks on a background thread. Each one posts setNews to the
            // main looper so that views are touched only on the UI thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    new Handler(Looper.getMainLooper()).post(() -> setNews(nextPrev, null));
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        new Handler(Looper.getMainLooper()).post(() -> setNews(nextPrev, null));
                        // setNews is posted before throwing, so the UI leaves the loading state
                        // even though the exception ends this callback.
                        throw new IOException("Unexpected code " + response);
                    }

                    try {
                        ResponseBody body = response.body();
                        // The whole body is read here, off the main thread, because reading it on
                        // the main thread would throw NetworkOnMainThreadException.
                        String strAnswer = (body != null) ? body.string() : null;

                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                // Any exception while applying the reply stops the spinners
                                // instead of escaping the main-thread Runnable.
                                setNews(nextPrev, strAnswer);
                            } catch (Exception e) {
                                showLoadingState(false);
                                e.printStackTrace();
                            }
                        });
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }
            });
        } catch (NullPointerException | IllegalArgumentException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Applies a reply for the given mode. A null response means the request failed, and an empty
     * or unparsable list leaves the current rows unless a full load found nothing.
     */
    private void setNews(int nextPrev, String response) {
        loading = false;
        if (cachedItemsShown) cachedItemsShown = false;
        // After a full or top fetch, the new-news count is reset and the block returns to its icon
        // state and hides. An append only hides the footer spinner.
        if ((nextPrev == 0 || nextPrev == 2) && newNewsCnt > 0) {
            newNewsCnt = 0;
            newNewsRefreshIcon.setVisibility(View.VISIBLE);
            newNewsProgressBar.setVisibility(View.GONE);
            showHideNewNewsBlock(false);
        }else if (nextPrev == 1){
            showHideFooterBlock(false);
        }
        List<Item> resItems;
        try {
            if (response == null) {
                showErrorState(true);
                return;
            }
            showLoadingState(false);

            if (mAdapter == null) {
                initAdapter();
            }
            // The adapter parses the raw reply into items; null or empty results fall through to
            // the branch at the end.
            resItems = mAdapter.getList(response);
            if (resItems != null && resItems.size() > 0) {
                if (nextPrev > 0 && mAdapter != null) {
                    List<Item> mergedItems = new ArrayList<>();
                    int offsetPositionStart = 0;
                    int offsetPositionEnd;

                    // The last row is the empty NewsItem footer added on a full load. It is
                    // removed, and a new footer is appended after the fetched page. For example,
                    // 21 rows and 10 fetched items give offsetPositionEnd 20 and an insert of 11
                    // rows at 20.
                    if (nextPrev == 1) {
                        //scrolling bottom
                        offsetPositionEnd = mAdapter.getItemCount() - 1;
                        mAdapter.remove(mAdapter.getItemCount() - 1);
                        mergedItems.add(new NewsItem());
                        resItems.addAll(mergedItems);
                        mAdapter.addItems(resItems, nextPrev);
                    } else if (nextPrev == 2) {
                        //newer items on top, after poll and ad items
                        offsetPositionEnd = resItems.size();
                        if (mAdapter.isHasSpecialItems()) {
                            boolean flag = false;
                            List<Item> newsList = new ArrayList<>();
                            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                                Item it = mAdapter.getItemAt(i);

                                if (it instanceof PollItem || it instanceof AdItem) {
                                    mergedItems.add(i, it);
                                } else {
                                    if (!flag) {
                                        flag = true;
                                        offsetPositionStart = i;
                                    }
                                    newsList.add(it);
                                }
                            }
                            mergedItems.addAll(resItems);
                            mAdapter.addItems(newsList, 2);
                            mAdapter.addItems(mergedItems, 3);
                        } else {
                            mAdapter.addItems(resItems, 3);
                        }
                    } else {
                        offsetPositionEnd = resItems.size();
                        mAdapter.addItems(resItems, 3);
                    }

                    if (nextPrev == 1) {
                        // The animator is detached for the append so the bottom rows appear
                        // without animation, then a default animator is restored.
                        mRecyclerView.setItemAnimator(null);
                        mAdapter.notifyItemRangeInserted(offsetPositionEnd, resItems.size());
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else if (nextPrev == 2) {
                        // offsetPositionEnd holds the number of fresh rows (addItems state 3 may
                        // have grown resItems by the old ones).
                        mAdapter.notifyItemRangeInserted(offsetPositionStart, offsetPositionEnd);
                        // The list jumps to the top so the newly inserted items are in view.
                        mLayoutManager.scrollToPositionWithOffset(0, 0);
                    }

                } else {
                    // On a full load, a tab other than the first shows the shared ad item first,
                    // when one with an id was kept.
                    if (!isFirstTab() && feedAdItem != null && feedAdItem.getAdId() != null) {
                        List<Item> itemsWithAd = new ArrayList<>();
                        itemsWithAd.add(feedAdItem);
                        itemsWithAd.addAll(resItems);
                        resItems = itemsWithAd;
                    }

                    if (mAdapter != null) {
                        if (isFirstTab()) mAdapter.setShowInfoSend(false);
                        // Scroll-loading tabs end with an empty NewsItem that the adapter shows as
                        // the loading footer and that mode 1 later replaces.
                        if (tabItem.canScrollLoad) {
                            List<Item> itemsLoadingPost = new ArrayList<>();
                            itemsLoadingPost.add(new NewsItem());
                            resItems.addAll(itemsLoadingPost);
                        }

                        // Old rows are reported removed before the new ones are inserted. For
                        // example, 21 old and 31 new rows give removed(0, 21) then inserted(0,
                        // 31).
                        int previousItemCount = mAdapter.getItemCount();
                        mAdapter.setItems(resItems, false);
                        if (previousItemCount > 0) {
                            mAdapter.notifyItemRangeRemoved(0, previousItemCount);
                        }
                        mAdapter.notifyItemRangeInserted(0, resItems.size());
                    }

                    // on get data for first tab
                    if (isFirstTab() && AkiApp.getInstance() != null) {
                        // keep the feed ad item for the other tabs
                        if ((mAdapter.isHasSpecialItems() && mAdapter.getAdItem() != null)) {
                            // The first tab keeps the ad item when the adapter reports special
                            // items and an ad, and clears it otherwise, so other tabs stop showing
                            // it.
                            feedAdItem = mAdapter.getAdItem();
                        }

                        if ((!mAdapter.isHasSpecialItems() || mAdapter.getAdItem() == null) && feedAdItem != null && feedAdItem.getAdId() != null) {
                            feedAdItem = null;
                        }

                        // initialise JalleniaAd
                        if (!firstNewsLoading) {
                            // The ad helper is requested only when the hosting activity contains
                            // both target views.
                            if (getActivity() != null && getActivity().findViewById(R.id.root_constraint_layout) != null && getActivity().findViewById(R.id.jallenia_admob) != null) {
                                AkiApp.getInstance().getJalleniaAd(AkiApp.getInstance(), (ConstraintLayout) getActivity().findViewById(R.id.root_constraint_layout), JalleniaAd.FULLSCREEN_TARGET, JalleniaAd.BOTTOM_FEED_TARGET, "0_0");
                            }
                            firstNewsLoading = true;
                        }
                    }
                }
            } else {
                // An empty result shows the error only for a full load onto an empty list. An
                // empty page in mode 1 or 2 leaves the list as it is.
                if (nextPrev == 0 && (mAdapter == null || mAdapter.getItemCount() == 0)) {
                    showErrorState(true);
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or merging shows a toast or the retry block, depending
            // on whether rows are present.
            showErrorState(true);
            e.printStackTrace();
        }
    }

    /**
     * Only scroll-loading tabs get the listener. Reaching the bottom while online marks loading
     * and fetches the next page; offline it just hides the footer spinner.
     */
    private void setOnBottomReachedListener() {
        if (mAdapter != null && tabItem.canScrollLoad) {
            mAdapter.setOnBottomReachedListener(view -> {
                try {
                    if (!loading) {
                        if (Constants.isNetworkAvailable(AkiApp.getInstance())) {
                            loading = true;
                            new EventHandler().loadData();
                        } else {
                            showHideFooterBlock(false);
                            showLoadingState(false);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * A tab counts as first when it is forced, is the main tab, or holds the queue position the
     * app reports for its first tab.
     */
    private boolean isFirstTab() {
        return (tabItem != null && (tabItem.isForced || tabItem.isMain || tabItem.getQueue() == AkiApp.getInstance().getFirstTabItemQueue()));
    }

    /* check updates thread thrown by timer handler */
    private void countNewNewsNum() {
        // Runs on the main thread from the poller. It hides the block, then skips lists with at
        // most one row, since there is no first news date to compare.
        try {
            showHideNewNewsBlock(false); // hide icon of new downloaded news
            if (mAdapter == null || mAdapter.getItemCount() <= 1) {
                return;
            }

            String apiUrl = Constants.getApiUrl("https://news.example/app.php", AkiApp.getInstance(), 0);
            // For example, base "A", key "k" and first date d give "A&k&tm=d". The reply body is
            // expected to be a plain integer.
            String fullUrl = String.format("%1$s&%2$s&tm=%3$s", apiUrl, tabItem.getKey(), mAdapter.getFirstNewsDate());

            Request request = new Request.Builder().url(fullUrl).build();
            AkiApp.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        ResponseBody body = response.body();
                        String sVal = (body != null) ? body.string() : null;

                        // An empty body leaves the count and block unchanged.
                        if (sVal == null) return;

                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                // A non-numeric reply sets the count to 0, so the block stays
                                // hidden.
                                newNewsCnt = Integer.parseInt(sVal);
                            } catch (Exception e) {
                                newNewsCnt = 0;
                                e.printStackTrace();
                            }
                            if (newNewsCnt > 0) {
                                String newNewsNum = String.valueOf(newNewsCnt);
                                // For example, a count of 35 shows "20+", while 7 shows "7".
                                if (newNewsCnt > 20) newNewsNum = "20+";
                                numberOfNewNews.setText(newNewsNum);
                                showHideNewNewsBlock(true);
                            }
                        });
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }
            });

        } catch (NullPointerException | NetworkOnMainThreadException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * When the block reappears after a tapped fetch left its progress bar on, the refresh icon is
     * restored. A NullPointerException from missing views is logged.
     */
    private void showHideNewNewsBlock(boolean doShow) {
        try {
            if (doShow) {
                if (newNewsProgressBar.getVisibility() == View.VISIBLE) {
                    newNewsRefreshIcon.setVisibility(View.VISIBLE);
                    newNewsProgressBar.setVisibility(View.GONE);
                }
            }
            newNewsBlock.setVisibility((doShow) ? View.VISIBLE : View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Visibility changes only when it differs from the requested state. Nothing happens when the
     * adapter has no footer bar.
     */
    private void showHideFooterBlock(boolean doShow) {
        try {
            if (mAdapter != null && mAdapter.getFooterProgressBar() != null) {
                ProgressBar progressBar = mAdapter.getFooterProgressBar();
                if ((progressBar.getVisibility() == View.VISIBLE && !doShow) || (progressBar.getVisibility() == View.GONE && doShow)) {
                    progressBar.setVisibility((doShow) ? View.VISIBLE : View.GONE);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * The edited item travels through the app object under its id and is cleared after reading.
     * Only news or poll items with a position inside the current list replace the row.
     */
    private void handleDetailResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // get detail view data
            int itemPos = extras.getInt(DetailViewActivity.DETAIL_NEWS_ITEM_POS, -1);
            String detailItemSelfId = extras.getString("id");
            Item detailNewsItem = AkiApp.getInstance().getDetailNewsItem(detailItemSelfId);
            AkiApp.getInstance().setDetailNewsItem(detailItemSelfId, null);

            if ((detailNewsItem instanceof NewsItem || detailNewsItem instanceof PollItem) && itemPos > -1) {
                //handle Detail View changes
                if (mAdapter != null && mAdapter.getItemCount() > 0 && itemPos < mAdapter.getItemCount()) {
                    mAdapter.setItem(detailNewsItem, itemPos);
                }
            }
        }
    }

    /**
     * With caching on, this marks the tab for restore from its file unless the rows already came
     * from it. With caching off, it hands the rows to the app object. onCreateView reads both
     * back.
     */
    private void onPageUnload() {
        if (mAdapter != null) {
            if (cacheEnabled) {
                if (!cachedItemsShown) {
                    AkiApp.getInstance().setTabNewsItemsFromCache(tabItem.getKey(), true, false);
                }
            } else {
                AkiApp.getInstance().setTabNewsItems(tabItem.getKey(), (mAdapter != null) ? mAdapter.getItems() : null, false);
            }
        }

        if (cachedItemsShown) {
            cachedItemsShown = false;
        }

        // Stopping the poller here keeps it from running for a detached fragment.
        if (customHandler != null && updateTimerThread != null) {
            customHandler.removeCallbacks(updateTimerThread);
        }
    }

    /**
     * Called from onStop. It writes the adapter list to a file under the tab key, but not when the
     * list itself came from that cache.
     */
    private void cacheItemsOnFile() {
        if (mAdapter != null && cacheEnabled && !cachedItemsShown) {
            mAdapter.setListStringToFile(tabItem.getKey());
        }
    }

    /**
     * Clears loading and shows rows from the file cache. An empty cache, a failure, or caching
     * being off leads to showErrorState(true) instead.
     */
    private void showCacheItems() {
        loading = false;
        if (cacheEnabled) {
            showLoadingState(false);
            showErrorState(false);
            // Rows already loaded from the cache are not reloaded.
            if (cachedItemsShown) return;

            try {
                if (mAdapter == null) {
                    initAdapter();
                }
                mAdapter.setItems(null, true);
                if (mAdapter.getItemCount() > 0) {
                    mAdapter.notifyDataSetChanged();
                    cachedItemsShown = true;
                } else {
                    // Posted to the main looper so the error view is updated after the current
                    // view work finishes.
                    new Handler(Looper.getMainLooper()).post(() -> showErrorState(true));
                }
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> showErrorState(true));
                e.printStackTrace();
            }
        } else {
            showErrorState(true);
        }
    }

    /**
     * For example, key "k" gives "aki_cached_k_news".
     */
    private String getTabCacheKey() {
        return String.format("aki_cached_%s_news", tabItem.getKey());
    }

    /**
     * The preference holds a JSON object keyed by ad target, parsed with Constants.getJSONObj. The
     * value for target is returned, or the default when the preference, the key or the JSON is
     * missing.
     */
    private String getAdPrefValue(String target, int prefId, String defaultValue) {
        String resultValue = defaultValue;
        try {
            if (sharedPref != null) {
                String preferencesKey = getResources().getString(prefId);
                JSONObject itemAdIds = Constants.getJSONObj(sharedPref.getString(preferencesKey, "{}"));
                if (itemAdIds.has(target)) {
                    resultValue = itemAdIds.getString(target);
                }
            }
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return resultValue;
    }

    /**
     * Ignores null items and items lacking both id and title. A non-empty redirect URL opens
     * directly. Otherwise the item is stored in the app object under its id, and the detail screen
     * opens with its position, access point and optional ad.
     */
    public void onListItemClick(Item item, int itemPos, String accessPoint, AdItem adItem) {
        Intent intent = new Intent(getContext(), DetailViewActivity.class);
        if (item == null || (item.id == null && item.title == null)) return;

        try {
            if (item.redirectUrl != null && !item.redirectUrl.matches("")) {
                Constants.launchUrl(getContext(), item.redirectUrl, null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("id", item.id);
                bundle.putInt(DetailViewActivity.DETAIL_NEWS_ITEM_POS, itemPos);
                bundle.putString(DetailViewActivity.DETAIL_ITEM_ACCESS_POINT, accessPoint);
                AkiApp.getInstance().setDetailNewsItem(item.id, item);

                intent.putExtras(bundle);
                if (adItem != null) {
                    intent.putExtra(JalleniaAd.DETAIL_AD_ITEM, adItem);
                }

                // The reply comes back through launchForResult, which passes it to
                // handleDetailResult to update the row at the same position.
                launchForResult.launch(intent);

                if (getActivity() != null)
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when this tab is reselected while scrolled down. Far positions first jump to row 3 so
     * the smooth scroll to the top stays short. For example, first visible 50 jumps to 3 then
     * animates; first visible 2 just animates.
     */
    private void onTabReselected() {
        if (mAdapter != null && mRecyclerView != null && mLayoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
            int position = 0;
            if (mAdapter.getItemCount() > 3 && mLayoutManager.findFirstCompletelyVisibleItemPosition() > 3) {
                position = 3;
            }
            if (position > 0) mRecyclerView.scrollToPosition(position);
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Saves the current list to the file cache whenever the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        cacheItemsOnFile();
    }

    /**
     * Used only to start the next-page fetch in mode 1 when the adapter reports that the bottom
     * was reached.
     */
    private class EventHandler extends RecyclerView.OnScrollListener {
        private EventHandler() {
        }

        private void loadData() {
            getNews(1);
        }
    }
}
