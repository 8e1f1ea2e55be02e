/*
 * Plays the video whose address comes in the intent extras with the framework VideoView and a
 * standard media controller. Once the player is prepared it hides the loading view and posts a
 * view report to the server. A playback error closes the screen with a toast. The news id and hash
 * extras are optional and are used only in that report.
 */
package org.jallenia;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jallenia.utils.Constants;

/**
 * Playback starts in onCreate. The fields below are filled from the same extras so sendVideoView
 * can use them later, when the prepared callback fires.
 */
public class VideoViewActivity extends AppCompatActivity {

    /**
     * The loading view stays visible until onPrepared, so it also stays up if the extras are
     * missing and playback never starts.
     */
    private LinearLayout videoLoading;
    private String newsId;
    private String newsHash;
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_view);

        // Colouring the status bar black needs the API 21 window calls, so older devices keep
        // their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
        }

        videoLoading = findViewById(R.id.video_loading);
        final VideoView videoView = findViewById(R.id.video_view);


        // Both "video_url" and "video_id" must be present. If either is missing, no player is set
        // up and only the analytics screen name is sent.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().hasExtra("video_url") && getIntent().hasExtra("video_id")) {
            Bundle bundle = getIntent().getExtras();
            newsId = bundle.getString("news_id");
            newsHash = bundle.getString("news_hash");
            String videoUrl = bundle.getString("video_url");
            videoId = bundle.getString("video_id");

            // Extras present with null values fail this check, so the report later never runs with
            // a null video id.
            if (videoId != null && videoUrl != null) {
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
                mediaController.setMediaPlayer(videoView);

                Uri video = Uri.parse(videoUrl);
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(video);
                videoView.requestFocus();
                videoView.start();

                // The listener is registered right after start(), so each prepare of this
                // VideoView hides the loading view and sends one report.
                videoView.setOnPreparedListener(mediaPlayer -> {
                    videoLoading.setVisibility(View.GONE);
                    sendVideoView();
                });

                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own on the finishing activity.
                videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
                    Toast.makeText(VideoViewActivity.this, getResources().getString(R.string.video_not_loaded), Toast.LENGTH_LONG).show();
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return true;
                });
            }
        }
        AkiApp.getInstance().sendAnalyticsScreenName(getString(R.string.video_watching));
    }

    private void sendVideoView() {
        // Any NullPointerException while building the report URL, client or form is swallowed, so
        // a failed report never disturbs playback.
        try {
            // newsHash fills the second placeholder of the report address and may be null when the
            // extra was not supplied.
            final String videoViewUrl = Constants.formatApiUrl("https://video-portal.example/seen/?v=%1$s&k=%2$s", VideoViewActivity.this, 0, this.newsHash);
            final OkHttpClient client = AkiApp.getInstance().getClient().newBuilder().build();
            FormBody.Builder body = new FormBody.Builder()
                    .add("ate", AkiApp.getInstance().getDeviceToken())
                    .add("ned", String.valueOf(AkiApp.getInstance().getDeviceTokenID()))
                    .add("id", videoId);
                    // news_id is added only when the extra was supplied. The device token, token
                    // id and video id are always sent.
                    if (newsId != null) {
                        body.add("news_id", newsId);
                    }
            Request request = new Request.Builder()
                    .url(videoViewUrl)
                    .post(body.build())
                    .build();
            // The report is fire-and-forget: the response is closed unread and failures are only
            // logged.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        } catch (NullPointerException e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AkiApp.getInstance().finishWithAnimation(VideoViewActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        AkiApp.getInstance().finishWithAnimation(VideoViewActivity.this);
    }

}
