/*
 * An in-app browser screen that loads the URL from the launching intent's "url" extra into a web
 * view, under an editable address bar and three action buttons (clean, cancel, refresh). The web
 * view client sets the shared loading flag when a page starts and finishes, writes the URL into
 * the bar and hides the loading and offline overlays; switchActionBtns reads that flag and the
 * bar's focus to pick which buttons show. The chrome client answers a page's file input by storing
 * the page's callback and starting a chooser that offers gallery images plus camera captures into
 * files created beforehand. onActivityResult then hands the result to whichever callback is
 * pending. setUpWebViewDefaults installs both clients, so it has to run before the first loadUrl,
 * and it runs only when the intent carries extras.
 */
package org.jallenia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.jallenia.ui.EditTextBackEvent;
import org.jallenia.ui.NestedWebView;
import org.jallenia.utils.Constants;
import org.jallenia.utils.MarshMallowPermission;

public class OpenLinkActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private NestedWebView mWebView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Pending callback from onShowFileChooser. It is held until onActivityResult answers it and is
     * then set to null, so each page request is answered once.
     */
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * Pending callback for the single-Uri openFileChooser path. onActivityResult checks it before
     * mUploadMessages, so if both are set this one is answered first.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request code given to startActivityForResult for the chooser and matched in
     * onActivityResult; the chooser also passes it when it is skipped because a permission is
     * missing.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * File Uri that the image capture intent writes into. openImageChooser sets it before the
     * chooser starts, and it is read back when the result carries no data.
     */
    private Uri mCapturedImageURI = null;
    /**
     * File Uri that the video capture intent writes into, set and read in the same way as
     * mCapturedImageURI.
     */
    private Uri mCapturedVideoURI = null;
    private RelativeLayout loadingBlockLayout;
    private RelativeLayout internetUnavailableLayout;
    private EditTextBackEvent addressBar;
    private InputMethodManager inputMethodManager;
    private ImageView refreshBtn, cleanBtn, cancelBtn, reloadBtnView;
    /**
     * URL taken from the launch extras, used as the fallback whenever the web view has no current
     * URL (reload, open in browser). It stays empty when no extras arrive, and then the analytics
     * event is skipped.
     */
    private String urlStr = "";
    /**
     * True between onPageStarted and onPageFinished; while it is set, switchActionBtns shows
     * cancel instead of refresh.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_link);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // All setup runs inside this try. If a lookup such as getSupportActionBar returns null,
        // the NullPointerException is caught below and every step after that point is skipped.
        try {
            actionBar.setDisplayHomeAsUpEnabled(false);

            // Kept so the editor action listener can hide the soft keyboard after the user submits
            // a URL.
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // Swipe to refresh
            //--------------------------------------------------------------------------------------
            mSwipeLayout = findViewById(R.id.swipe_layout);
            mSwipeLayout.setProgressBackgroundColorSchemeColor(
                    ContextCompat.getColor(this, R.color.colorPrimaryDarkOnDark));
            mSwipeLayout.setColorSchemeResources(R.color.colorWhiteOnDark);
            mSwipeLayout.setRefreshing(false);
            mSwipeLayout.setOnRefreshListener(this);
            // The pull must travel 1000 pixels before onRefresh fires.
            mSwipeLayout.setDistanceToTriggerSync(1000);
            //--------------------------------------------------------------------------------------

            internetUnavailableLayout = findViewById(R.id.internet_unavailable);
            // Reload button inside the offline layout. It only gets a listener when the offline
            // layout is shown.
            reloadBtnView = findViewById(R.id.reload_btn);

            loadingBlockLayout = findViewById(R.id.loading_block);

            mWebView = findViewById(R.id.web_view);
            addressBar = findViewById(R.id.address_bar);
            // Gaining focus shows the clean button and hides cancel and refresh. Losing focus
            // restores the buttons that match the load state and refills an emptied bar with the
            // current page URL, so leaving the bar blank does not lose the address.
            addressBar.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    switchActionBtns(true, false);
                } else {
                    switchActionBtns(false, false);

                    if (addressBar.getText().toString().isEmpty()) {
                        addressBar.setText(mWebView.getUrl());
                    }

                    // Moving the caret to index 0 makes a long URL show its start when the bar is
                    // not being edited.
                    addressBar.setSelection(0);
                }
            });
            addressBar.setOnEditorActionListener((v, actionId, event) -> {
                // Accepts the keyboard's Go action, or a key-down event sent with no IME action,
                // as a submit.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                                && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Focus is cleared first, so the focus listener restores the normal buttons
                    // before the new load begins.
                    addressBar.clearFocus();
                    addressBar.setSelection(0);
                    inputMethodManager.hideSoftInputFromWindow(addressBar.getWindowToken(), 0);
                    mWebView.stopLoading();

                    String url = v.getText().toString();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    mWebView.loadUrl(url);

                    // Returning true consumes the action, so the editor's default handling does
                    // not run as well.
                    return true;
                } else {
                    return false;
                }
            });
            // A back press while the keyboard is up only ends editing: it acts only when the bar
            // has focus and leaves the typed text as it is.
            addressBar.setOnEditTextImeBackListener((ctrl, text) -> {
                if (addressBar.hasFocus()) {
                    addressBar.clearFocus();
                    addressBar.setSelection(0);

                    switchActionBtns(false, false);
                }
            });
            addressBar.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // cleanBtn is assigned further down in onCreate. This works because the first
                    // text change comes from setText after the buttons are looked up. Text that
                    // becomes non-empty while the bar is focused shows the clean button. Text that
                    // becomes empty calls switchActionBtns(false, true), which hides clean, cancel
                    // and refresh alike.
                    if (cleanBtn.getVisibility() == View.GONE && s.length() > 0 &&
                            addressBar.hasFocus()) {
                        switchActionBtns(true, false);
                    } else if (cleanBtn.getVisibility() == View.VISIBLE && s.length() == 0) {
                        switchActionBtns(false, true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            ImageView closeActivityBtn = findViewById(R.id.close_activity);
            cancelBtn = findViewById(R.id.cancel);
            refreshBtn = findViewById(R.id.refresh);
            cleanBtn = findViewById(R.id.clean);

            // Stops any load in progress before the app-level helper finishes the activity.
            closeActivityBtn.setOnClickListener(v -> {
                mWebView.stopLoading();
                AkiApp.getInstance().finishWithAnimation(this);
            });
            cancelBtn.setOnClickListener(v -> mWebView.stopLoading());
            refreshBtn.setOnClickListener(v -> reloadWebView());
            // Clearing the text fires onTextChanged, which hides the buttons for an empty bar.
            cleanBtn.setOnClickListener(v -> addressBar.setText(""));

            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            // Without extras, no clients or settings are installed and nothing is loaded.
            if (extras != null) {
                urlStr = extras.getString("url");
                addressBar.setText(urlStr);

                // The clients must be in place before loadUrl, so that the first load reaches
                // onPageStarted and the URL routing.
                setUpWebViewDefaults();

                if (Constants.isNetworkAvailable(this)) {
                    mWebView.loadUrl(urlStr);
                } else {
                    // When offline, the loading overlay is swapped for the offline layout, and its
                    // reload button retries through reloadWebView.
                    loadingBlockLayout.setVisibility(View.GONE);
                    internetUnavailableLayout.setVisibility(View.VISIBLE);

                    reloadBtnView.setOnClickListener(v -> reloadWebView());
                }
            }

            // matches("") is true only for the empty string, so the event is sent only when a URL
            // was received.
            if (!urlStr.matches("")) {
                AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.news_en),
                        getString(R.string.browse_en), urlStr);
            }
        } catch (NullPointerException | ExceptionInInitializerError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for any other request code are ignored.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Nothing is pending, for example because the callback was already answered.
            if (null == this.mUploadMessage && null == this.mUploadMessages) {
                return;
            }

            // The single-Uri callback takes priority. The array callback is handled only on API 21
            // and up, which matches the RequiresApi on handleUploadMessages.
            if (null != this.mUploadMessage) {
                handleUploadMessage(requestCode, resultCode, intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                handleUploadMessages(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Delivers one Uri. A cancel gives null, and a returned intent gives its data Uri. With no
     * intent, it gives the camera image if its file is non-empty, else the video Uri if set, else
     * null.
     */
    private void handleUploadMessage(int requestCode, int resultCode, Intent intent) {
        Uri result = null;

        try {
            if (resultCode != RESULT_OK) {
                result = null;
            } else {
                // retrieve from the private variable if the intent is null
                result = intent == null ? mCapturedImageURI : intent.getData();

                if (intent == null) {
                    // The capture file was created empty, so a length above 0 means the camera
                    // wrote into it.
                    if (mCapturedImageURI != null && new File(mCapturedImageURI.getPath()).length() > 0) {
                        result = mCapturedImageURI;
                    } else if (mCapturedVideoURI != null) {
                        result = mCapturedVideoURI;
                    } else {
                        result = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        // The callback is answered and cleared, so a later result for the same request takes the
        // early return in onActivityResult.
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleUploadMessages(final int requestCode, final int resultCode,
                                      final Intent intent) {
        // results stays null on a non-OK result or an exception, and the web view treats a null
        // value as a cancelled pick.
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            try {
                String dataString = null;
                ClipData clipData = null;
                if (intent != null) {
                    dataString = intent.getDataString();
                    clipData = intent.getClipData();
                }
                if (dataString == null && clipData == null) {
                    // If there is no data, then we may have taken a photo or a video; both files
                    // were created empty beforehand, so only the one the camera wrote counts
                    int resultSize = 0;
                    // Example: the camera wrote the image but not the video, so resultSize is 1,
                    // mCapturedVideoURI is set to null and the array holds only the image.
                    if (new File(mCapturedImageURI.getPath()).length() > 0) {
                        resultSize++;
                    } else {
                        mCapturedImageURI = null;
                    }
                    if (new File(mCapturedVideoURI.getPath()).length() > 0) {
                        resultSize++;
                    } else {
                        mCapturedVideoURI = null;
                    }

                    // The array is sized to exactly the non-empty captures. count advances only
                    // after the image, so the video lands at index 0 or 1.
                    results = new Uri[resultSize];
                    int count = 0;

                    if (mCapturedImageURI != null) {
                        results[count] = mCapturedImageURI;
                        ++count;
                    }
                    if (mCapturedVideoURI != null) {
                        results[count] = mCapturedVideoURI;
                    }
                } else {
                    // A multi-select result arrives as clip data, and each item's Uri is copied in
                    // order.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // When a data string is present it replaces the clip data array, so only that
                    // one Uri is returned.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Answered once and cleared, so each file request from the page gets exactly one reply.
        mUploadMessages.onReceiveValue(results);
        mUploadMessages = null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.browser_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent shareIntent, browserIntent;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_chrome:
                // Falls back to the launch URL when the web view has no URL yet or it is empty.
                String url = mWebView.getUrl();
                if (url == null || url.matches("")) {
                    url = urlStr;
                }
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // When the named browser package is installed, the intent is pinned to it;
                // otherwise any handler may take it.
                if (Constants.isAppInstalled(this, "com.android.chrome")) {
                    browserIntent.setPackage("com.android.chrome");
                }

                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    // Chrome browser presumably not installed, so allow user to choose instead
                    browserIntent.setPackage(null);
                    startActivity(browserIntent);
                }
                return true;

            case R.id.action_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // Copies the web view's current URL as plain text, under a label taken from a
                // string resource.
                ClipData clip = ClipData.newPlainText(getString(R.string.copy_en),
                        mWebView.getUrl());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), getString(R.string.link_was_copied),
                        Toast.LENGTH_SHORT).show();

                AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.copy_en),
                        getString(R.string.link_was_copied), getString(R.string.link));

                return true;

            case R.id.action_share:
                shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Sends the current URL through a system chooser as plain text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, mWebView.getUrl());

                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));

                AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.news_en),
                        getString(R.string.share_on_browser), getString(R.string.link));
                return true;

            case android.R.id.home:
                AkiApp.getInstance().finishWithAnimation(OpenLinkActivity.this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe triggers the same reload as the refresh button. The spinner stops in
        // onLoadResource, or in reloadWebView's offline branch.
        reloadWebView();
    }

    @Override
    public void onBackPressed() {
        // Back moves through the web history first. onPageStarted later rewrites the bar with the
        // URL actually being loaded.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            addressBar.setText(mWebView.getUrl());
        } else {
            mWebView.stopLoading();
            AkiApp.getInstance().finishWithAnimation(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with web history is consumed here. Without history, the key goes to super, which
        // ends in onBackPressed and so closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission,
                                           @NonNull int[] grantResults) {
        // Only a denial for request code 2 shows the toast; nothing is retried.
        if (requestCode == 2 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getString(R.string.permission_to_upload_file), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Focused: clean is shown, cancel and refresh are hidden. Unfocused: clean is hidden, cancel
     * shows only while loading with a non-empty bar, and refresh only when idle with a non-empty
     * bar. Example: loading=true, emptyAddrBar=false gives cancel visible and refresh gone;
     * loading=false, emptyAddrBar=true hides all three.
     */
    private void switchActionBtns(boolean hasFocus, boolean emptyAddrBar) {
        if (hasFocus) {
            if (cleanBtn.getVisibility() == View.GONE) {
                cleanBtn.setVisibility(View.VISIBLE);
            }
            cancelBtn.setVisibility(View.GONE);
            refreshBtn.setVisibility(View.GONE);
        } else {
            if (cleanBtn.getVisibility() == View.VISIBLE || emptyAddrBar) {
                cleanBtn.setVisibility(View.GONE);
            }
            cancelBtn.setVisibility(loading && !emptyAddrBar ? View.VISIBLE : View.GONE);
            refreshBtn.setVisibility(loading || emptyAddrBar ? View.GONE : View.VISIBLE);
        }
    }

    private void setUpWebViewDefaults() {
        WebSettings settings = mWebView.getSettings();

        // Enable Javascript
        settings.setJavaScriptEnabled(true);

        //Allow to read files from internal storage
        settings.setAllowFileAccess(true);

        // Use WideViewport and Zoom out if there is no viewport defined
        mWebView.setInitialScale(1);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Disable the scrollbars
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Scrollbars are drawn over the content, and with fading off they stay visible instead of
        // disappearing.
        mWebView.setScrollbarFadingEnabled(false);

        // Allow pinch to zooming
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);

        // Enable AppCache
        settings.setAppCacheEnabled(true);

        // Use the default cache mode
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Set the nested scroll WebView Client
        mWebView.setWebViewClient(new AkiWebViewClient());
        // Both clients are inner classes, so they share the activity's loading flag, views and
        // upload fields.
        mWebView.setWebChromeClient(new AkiChromeClient());
    }

    /**
     * Keeps http and https navigation inside the web view and sends every other scheme out to
     * other apps as intents.
     */
    private class AkiWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads funnel into handleUri, so string and request callbacks route URLs the
            // same way.
            return handleUri(Uri.parse(url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(request.getUrl());
        }

        private boolean handleUri(final Uri uri) {
            // A Uri with no scheme is left for the web view to load.
            if (uri.getScheme() == null) {
                return false;
            }

            // Returning false lets the web view load the URL itself.
            if (uri.getScheme().equals("http") ||
                    uri.getScheme().equals("https")) {
                return false;
            } else if (uri.getScheme().equals("whatsapp")) {
                // This scheme is handled only when the named package is installed. The Uri is
                // parsed as an intent and marked browsable. Its component and selector are removed
                // and the URI grant flags are cleared, so it reaches only activities that accept
                // browsable intents and grants no URI access. true is returned either way, so the
                // web view never tries to load the scheme.
                if (Constants.isAppInstalled(OpenLinkActivity.this, "com.whatsapp")) {
                    try {
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        // Started only if some activity resolves it, so a missing handler raises
                        // no exception.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            // Any other scheme, such as mailto: or tel:, goes out as ACTION_VIEW. If no app
            // handles it, the failure is only printed, and true still stops the web view from
            // loading it.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks the page as loading and shows its URL, then swaps refresh for cancel through
            // switchActionBtns.
            loading = true;
            addressBar.setText(url);
            switchActionBtns(false, false);

            // Shows the swipe layout if it is hidden; nothing in this class hides it.
            if (mSwipeLayout.getVisibility() == View.GONE) {
                mSwipeLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cleared before switchActionBtns, so refresh returns and cancel hides.
            loading = false;

            if (loadingBlockLayout.getVisibility() == View.VISIBLE) {
                loadingBlockLayout.setVisibility(View.GONE);
            }

            if (internetUnavailableLayout.getVisibility() == View.VISIBLE) {
                internetUnavailableLayout.setVisibility(View.GONE);
            }

            switchActionBtns(false, false);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (loadingBlockLayout.getVisibility() == View.VISIBLE) {
                loadingBlockLayout.setVisibility(View.GONE);
            }

            if (internetUnavailableLayout.getVisibility() == View.VISIBLE) {
                internetUnavailableLayout.setVisibility(View.GONE);
            }

            if (mSwipeLayout.isRefreshing()) {
                mSwipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Routes page file inputs to openImageChooser, storing the page's callback first so
     * onActivityResult can answer it.
     */
    private class AkiChromeClient extends WebChromeClient {

        // Legacy file chooser callback
        @SuppressWarnings("unused")
        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // An earlier pending callback is answered with null before it is replaced, so that
            // request is not left waiting.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            openImageChooser();
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Same as the single-Uri path: any older request is closed with null before the new
            // callback is stored.
            if (mUploadMessages != null) {
                mUploadMessages.onReceiveValue(null);
            }
            mUploadMessages = filePathCallback;
            openImageChooser();

            // Returning true tells the web view that this code will answer filePathCallback.
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // acceptType is ignored; openImageChooser always offers images and camera captures.
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The capture hint is dropped and the call goes through the same single-Uri path.
            openFileChooser(uploadMsg, acceptType);
        }

        private void openImageChooser() {
            try {
                MarshMallowPermission marshMallowPermission = new MarshMallowPermission(OpenLinkActivity.this);
                if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                    marshMallowPermission.requestPermissionForExternalStorage();
                    // Nothing is picked this time: the pending callback is answered as cancelled,
                    // so the page's file input can be tapped again once the permission is granted
                    onActivityResult(FILECHOOSER_RESULTCODE, RESULT_CANCELED, null);
                } else {
                    File imageStorageDir;
                    // Captures go to a subfolder of the public Pictures directory, named after the
                    // app, when external storage is writable; otherwise they go to the internal
                    // files directory.
                    if (AkiApp.getInstance().isExternalStorageWritable()) {
                        imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), getString(R.string.app_name)
                        );
                    } else {
                        imageStorageDir = new File(getFilesDir().getAbsolutePath());
                    }

                    // The result of mkdirs is ignored. If the directory is still missing,
                    // createTempFile throws, the exception is caught below and the files stay
                    // null.
                    if (!imageStorageDir.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        imageStorageDir.mkdirs();
                    }

                    // Create camera intents to capture an image and a video, then offer them in a chooser
                    File photoFile = null;
                    File videoFile = null;
                    // Create an image file name
                    String imageFileName = "IMG_" + String.valueOf(System.currentTimeMillis());
                    String videoFileName = "VID_" + String.valueOf(System.currentTimeMillis());
                    try {
                        // Both files are created empty here. The result handlers later count only
                        // the files whose length is above 0. If the photo file throws, the video
                        // file is never attempted.
                        photoFile = File.createTempFile(imageFileName, ".jpg", imageStorageDir);
                        videoFile = File.createTempFile(videoFileName, ".mp4", imageStorageDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // intentCount counts the capture files actually created, so intentArray has no
                    // null slots. Example: photo created and video failed gives count 1 and an
                    // array holding only takePictureIntent.
                    int intentCount = 0;
                    Intent chooserIntent;
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (photoFile != null) {
                        mCapturedImageURI = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                        intentCount++;
                    } else {
                        takePictureIntent = null;
                    }

                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (videoFile != null) {
                        mCapturedVideoURI = Uri.fromFile(videoFile);
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                        intentCount++;
                    } else {
                        takeVideoIntent = null;
                    }

                    // Create file chooser intent
                    Intent fileSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    fileSelectionIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    chooserIntent = Intent.createChooser(fileSelectionIntent, getString(R.string.select));

                    // Prepare array of intent
                    Intent[] intentArray = new Intent[intentCount];
                    int intentArrayPointer = 0;
                    if (takePictureIntent != null) {
                        intentArray[intentArrayPointer++] = takePictureIntent;
                    }
                    if (takeVideoIntent != null) {
                        intentArray[intentArrayPointer++] = takeVideoIntent;
                    }
                    // EXTRA_INITIAL_INTENTS lists the capture intents next to the gallery target
                    // in the same chooser.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                    // Launch intent
                    startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the refresh button, the swipe gesture and the offline reload button. When online,
     * it reloads the web view's URL, or urlStr if the web view has none yet. When offline, it
     * stops the swipe spinner and shows the offline layout again.
     */
    public void reloadWebView() {
        internetUnavailableLayout.setVisibility(View.GONE);

        if (Constants.isNetworkAvailable(this)) {
            mWebView.loadUrl(mWebView.getUrl() != null ? mWebView.getUrl() : urlStr);
        } else {
            if (mSwipeLayout.isRefreshing()) {
                mSwipeLayout.setRefreshing(false);
            }
            internetUnavailableLayout.setVisibility(View.VISIBLE);

            // Clears the old listener and attaches a new one that calls this method again, so each
            // offline retry can repeat.
            reloadBtnView.setOnClickListener(null);
            reloadBtnView.setOnClickListener(v -> reloadWebView());
        }
    }
}
