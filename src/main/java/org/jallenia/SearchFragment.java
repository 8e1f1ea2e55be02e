/*
 * Shows news search results in a scrolling list, fetched either by a free-text query or by a tag,
 * with date-based paging in tag mode. onCreateView wires the views and either re-attaches an
 * adapter kept from an earlier view or calls getNews. getNews builds the request and sends it
 * through a client that repeats a failed call against a mirror host, then hands the reply to
 * setNews on the main thread. setNews creates or extends the adapter and installs a bottom-reached
 * listener that calls getNews again with the last item's date. The loading flag and mAdapter are
 * shared by all these steps, and showNotFoundPanel drops the adapter so the next load starts
 * fresh.
 */
package org.jallenia;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jallenia.model.FeedConfig;
import org.jallenia.model.NewsItem;
import org.jallenia.ui.AkiRecyclerAdapter;
import org.jallenia.utils.AppInterface;
import org.jallenia.utils.Constants;

public class SearchFragment extends Fragment {

    /**
     * Filled by setArguments; when searchQuery is non-null it takes precedence over tag in
     * getNews, and when both are null getNews sends no request.
     */
    private String searchQuery, tag;

    private RecyclerView mRecyclerView;
    /**
     * Outlives the fragment's view: onCreateView re-attaches it when non-null instead of fetching
     * again, and it is reset to null whenever the not-found panel is shown.
     */
    private AkiRecyclerAdapter mAdapter;
    private Group network_errors_group;
    private TextView list_empty;
    private ProgressBar mProgressBar;

    private AppInterface.OnListItemClickListener mListItemClickListener;
    /**
     * True from the moment a request is enqueued until setNews runs on the main thread; the
     * bottom-reached listener checks it so only one page request is in flight.
     */
    private boolean loading = false;

    /**
     * Reads the "query" and "tag" keys as soon as arguments are set, so args must be non-null
     * here.
     */
    public void setArguments(Bundle args) {
        super.setArguments(args);
        searchQuery = args.getString("query");
        tag = args.getString("tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        mRecyclerView = rootView.findViewById(R.id.search_recycler);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mProgressBar = rootView.findViewById(R.id.search_loading_progress);
        list_empty = rootView.findViewById(R.id.search_results_not_found);
        network_errors_group = rootView.findViewById(R.id.offline_group);
        // When offline only the offline group is shown; the retry button below starts the first
        // load once the network is back.
        if (Constants.isNetworkAvailable(getContext())) {
            // A surviving adapter holds results from an earlier view, so those rows are shown
            // again without a network request.
            if (mAdapter != null) {
                if (mProgressBar.getVisibility() == View.VISIBLE){
                    mProgressBar.setVisibility(View.GONE);
                }
                if (list_empty.getVisibility() == View.VISIBLE) {
                    list_empty.setVisibility(View.GONE);
                }
                if (network_errors_group.getVisibility() == View.VISIBLE) {
                    network_errors_group.setVisibility(View.GONE);
                }
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mAdapter.setOnItemTapListener(mListItemClickListener);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                getNews(null);
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            network_errors_group.setVisibility(View.VISIBLE);
        }

        // Retry only fetches when the network is available; otherwise the tap is ignored.
        rootView.findViewById(R.id.retry_image_btn).setOnClickListener(view -> {
            if (Constants.isNetworkAvailable(getContext())) {
                getNews(null);
            }
        });

        return rootView;
    }

    /**
     * A null dateFrom requests the first page; a non-null value is sent as the "next" cursor, and
     * only in tag mode.
     */
    private void getNews(String dateFrom) {
        try {
            list_empty.setVisibility(View.GONE);
            if (mProgressBar.getVisibility() == View.GONE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            if (network_errors_group.getVisibility() == View.VISIBLE) {
                network_errors_group.setVisibility(View.GONE);
            }

            final String phpUrl = Constants
                    .getApiUrl("https://news.example/app.php", AkiApp.getInstance(), 0);
            final String mirUrl = Constants
                    .getApiUrl("https://mirror.news.example/app.php", AkiApp.getInstance(), 0);

            // Example: query "a b" gives "appsearch=a%20b" because Uri.encode escapes the space;
            // tag "x" with dateFrom "d" gives "tag=x&next=d", and the tag is not encoded.
            String feed_search = null;
            if (searchQuery != null) feed_search = String
                    .format("%1$s=%2$s", "appsearch", Uri.encode(searchQuery));
            else if (tag != null) {
                feed_search = String.format("%1$s=%2$s", "tag", tag);
                if (dateFrom != null) {
                    feed_search = String.format("%1$s&next=%2$s", feed_search, dateFrom);
                    // Shows the footer spinner of the current list while the next page loads;
                    // setNews hides it again.
                    showHideFooterBlock(true);
                }
            }
            if (feed_search == null) return;
            String urlFormat = "%1$s&%2$s";

            String url = String.format(urlFormat, phpUrl, feed_search);

            // Copied into a final local so the interceptor lambda can capture it.
            final String finalFeed_search = feed_search;
            // On failure of the primary host, repeat the request against the mirror
            OkHttpClient tmp_client = AkiApp.getInstance()
                    .getClient().newBuilder().addInterceptor(chain -> {
                        // Any IOException from the primary host, including a non-2xx reply turned
                        // into one below, leads to exactly one request to the mirror with the same
                        // headers and body. The mirror's reply is returned whatever its status,
                        // and a mirror failure propagates to onFailure.
                        Request request = chain.request();
                        Response response;
                        try {
                            response = chain.proceed(request);
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                        } catch (IOException e) {
                            String mirrorFeedUrl = String.format(urlFormat, mirUrl, finalFeed_search);
                            Request mirrorRequest = request.newBuilder().url(mirrorFeedUrl).build();
                            response = chain.proceed(mirrorRequest);
                            e.printStackTrace();
                        }
                        return response;
                    }).build();

            Request feedRequest;
            // Logged-in users get a POST carrying their login, token and device mode; everyone
            // else gets a plain GET to the same URL.
            if(AkiApp.getInstance().userAuthed()){
                final String ln = AkiApp.getInstance().getUserLogin();
                final String te = AkiApp.getInstance().getUserToken();

                final int MOBILE_DEVICE_MODE = 1005;

                FormBody authBody = new FormBody.Builder()
                        .add("ln", ln)
                        .add("te", te)
                        .add("md", String.valueOf(MOBILE_DEVICE_MODE))
                        .build();

                feedRequest = new Request.Builder().url(url).post(authBody).build();
            } else {
                feedRequest = new Request.Builder().url(url).build();
            }
            // Set before enqueue so a bottom-reached event during the request is ignored.
            loading = true;
            tmp_client.newCall(feedRequest).enqueue(new Callback() {
                @Override
                public void onResponse(@NonNull Call call,
                                       @NonNull Response response) throws IOException {
                    // A non-2xx reply is closed and taken as a failure, so setNews still clears
                    // loading and the progress bar.
                    if (!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("Unexpected code " + response));
                        return;
                    }
                    try {
                        ResponseBody body = response.body();
                        String json = null;
                        if (body != null) {
                            // string() reads the whole body on OkHttp's background thread and
                            // closes it.
                            json = body.string();
                        }
                        String finalJson = json;
                        // setNews touches views, so it is posted to the main looper.
                        new Handler(Looper.getMainLooper())
                                .post(() -> {
                                    try {
                                        // dateFrom != null tells setNews whether this reply is an
                                        // appended page or a first page.
                                        setNews(finalJson, dateFrom != null);
                                    } catch (Exception e) {
                                            e.printStackTrace();
                                    }
                                });
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // A failed request is passed on as null json, which setNews shows as the
                    // not-found panel for a first page.
                    new Handler(Looper.getMainLooper())
                            .post(() -> setNews(null, dateFrom != null));
                    e.printStackTrace();
                }
            });

        } catch (NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a response: a first page replaces the list, a further page is appended; null json
     * of a first page or unparsable json shows the not-found panel, null json of a further page
     * keeps the list shown.
     */
    private void setNews(String json, boolean loadMore) {
        loading = false;
        mProgressBar.setVisibility(View.GONE);
        if (mRecyclerView.getVisibility() == View.GONE) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        if (loadMore){
            showHideFooterBlock(false);
        }
        if (json == null){
            if (!loadMore) showNotFoundPanel();
            return;
        }

        try {
            // The adapter is created lazily on the first reply that is not null; FeedConfig's
            // second argument is true in tag mode.
            if (mAdapter == null){
                FeedConfig config = new FeedConfig("search", tag !=null, false);
                mAdapter = new AkiRecyclerAdapter(getContext(), config);
            }
            // A parse failure in getList goes to the catch below and shows the not-found panel.
            List<NewsItem> news = mAdapter.getList(json);

            if (news.size() > 0) {
                if (loadMore) {
                    // The last row is the empty footer item; it is removed, and the new items plus
                    // a fresh empty footer are appended. Example: 10 news rows plus the footer
                    // give a count of 11, so footerPosition is 10; with 5 new items the list grows
                    // to 6 entries and notifyItemRangeInserted(10, 6) is sent.
                    int footerPosition = mAdapter.getItemCount() - 1;
                    mAdapter.remove(mAdapter.getItemCount() - 1);

                    // Empty item at the end serves as the footer row
                    List<NewsItem> items = new ArrayList<>();
                    items.add(new NewsItem());
                    news.addAll(items);
                    mAdapter.addItems(news, 1);

                    mRecyclerView.setItemAnimator(null);
                    mAdapter.notifyItemRangeInserted(footerPosition, news.size());
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                } else {
                    // A first page replaces the contents and installs the paging listener.
                    mAdapter.setItems(news, false);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mAdapter.setOnItemTapListener(mListItemClickListener);
                    setOnBottomReachedListener();
                }
            } else {
                if (loadMore) {
                    // An empty further page removes the bottom-reached listener, so paging stops
                    // for this adapter.
                    mAdapter.setOnBottomReachedListener(null);
                } else {
                    showNotFoundPanel();
                }
            }
        } catch (Exception e) {
            showNotFoundPanel();
            e.printStackTrace();
        }
    }

    private void showNotFoundPanel(){
        // With the adapter gone, the next reply builds a new one and a recreated view fetches
        // again instead of re-attaching.
        mAdapter = null;
        list_empty.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    private void setOnBottomReachedListener() {
        // Paging is only installed when a tag is set; query results load a single page.
        if (tag != null) {
            if (mAdapter != null) {
                mAdapter.setOnBottomReachedListener(position -> {
                    try {
                        if (!loading) {
                            if (Constants.isNetworkAvailable(AkiApp.getInstance())) {
                                // The adapter's last news date becomes the "next" cursor for the
                                // following page.
                                getNews(mAdapter.getLastNewsDate());
                            } else {
                                // Offline: the footer spinner is hidden, no request is sent, and
                                // the listener stays in place for a later scroll.
                                showHideFooterBlock(false);
                            }
                        }
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Changes the footer spinner only when its state differs from the one requested; does nothing
     * when there is no adapter or no footer bar.
     */
    private void showHideFooterBlock(boolean show){
        try {
            if (mAdapter != null && mAdapter.getFooterProgressBar() != null) {
                ProgressBar footerProgressBar = mAdapter.getFooterProgressBar();
                if (footerProgressBar.getVisibility() == View.VISIBLE && !show
                        || footerProgressBar.getVisibility() == View.GONE && show) {
                    footerProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException naming the context.
            mListItemClickListener = (AppInterface.OnListItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnListItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onCreateView and setNews pass the current value to the adapter again.
        mListItemClickListener = null;
    }
}
