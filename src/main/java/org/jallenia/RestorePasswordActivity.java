/*
 * Collects an email and a new password, checks them locally, then posts a password-restore request
 * and shows either a success text or an error message. The button listener validates the form and
 * calls restorePasswordOnServer, which shows the loading block, builds a client that retries once
 * on a mirror address, and queues the request. The network callbacks run off the main thread, so
 * they post their UI work through a main-looper Handler. The flag restorePasswordBtnDisabled is
 * shared between these paths: it is set before the request starts and cleared on the main thread
 * when the callbacks finish, which blocks duplicate submits.
 */
package org.jallenia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jallenia.utils.Constants;
import org.json.JSONException;
import org.json.JSONObject;

public class RestorePasswordActivity extends AppCompatActivity {

    private EditText restorePasswordEmail, newRestorePassword, newPasswordConfirm;
    private LinearLayout restorePasswordBlock, restorePasswordLoadingBlock;
    private TextView messageBlock;
    /**
     * True while a request is in flight, so further clicks return at once. It is cleared by
     * showFailureResult or by the finally block of the response handling.
     */
    private boolean restorePasswordBtnDisabled = false;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_password);
        // Setup action bar
        try {
            // The try catches a NullPointerException when the toolbar or support action bar is
            // missing; the activity then carries on without the up arrow.
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.restore_password);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e){
            e.printStackTrace();
        }

        NestedScrollView nestedScrollView = findViewById(R.id.nested_scroll_view);
        nestedScrollView.setNestedScrollingEnabled(false);

        messageBlock = findViewById(R.id.restore_password_msg);
        restorePasswordBlock = findViewById(R.id.restore_password_block);
        restorePasswordLoadingBlock = findViewById(R.id.restore_password_loading_block);
        restorePasswordEmail = findViewById(R.id.restore_pwd_email);
        newRestorePassword = findViewById(R.id.new_password);
        newPasswordConfirm = findViewById(R.id.new_password_confirm);

        Button restorePasswordBtn = findViewById(R.id.submit_restore_password);
        restorePasswordBtn.setOnClickListener(view -> {
            if (restorePasswordBtnDisabled) return;
            // The checks run in order and stop at the first failure, so at most one field gets an
            // error. For example, a valid email with password "abc" fails the length check (3 <
            // 6), and the confirm field is never compared.
            boolean isFormValid = true;
            String email = restorePasswordEmail.getText().toString();
            String newPassword = newRestorePassword.getText().toString();
            String confirmPassword = newPasswordConfirm.getText().toString();
            if (!Constants.isEmailValid(email)) {
                isFormValid = false;
                restorePasswordEmail.setError(getResources().getText(R.string.wrong_email_address));
            } else if (newPassword.matches("")) {
                isFormValid = false;
                newRestorePassword.setError(getResources().getText(R.string.password_field_empty));
            } else if (newPassword.length() < 6) {
                isFormValid = false;
                newRestorePassword.setError(getResources().getText(R.string.password_length_less_than_six));
            } else if (!newPassword.equals(confirmPassword)) {
                isFormValid = false;
                newPasswordConfirm.setError(getResources().getText(R.string.passwords_do_not_match));
            }

            if (isFormValid) {
                restorePasswordOnServer(email, newPassword);
            }
        });
        // This is fetched here so that showHideLoadingBlock can hide the keyboard once a submit
        // happens.
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        AkiApp.getInstance().sendAnalyticsScreenName(getString(R.string.restore_password));
    }

    /**
     * Method for sending restore password request to the server
     *
     * @param email User email
     * @param password New password
     */
    private void restorePasswordOnServer(String email, String password) {

        // The flag is set before any network work, so a second tap during the request is ignored.
        this.restorePasswordBtnDisabled = true;
        showHideLoadingBlock(true);

        String url = Constants.getApiUrl("https://portal.example/app.php", AkiApp.getInstance(), 0);
        String mirrorUrl = Constants.getApiUrl("https://mirror.portal.example/app.php", AkiApp.getInstance(), 0);
        // The action name is joined with '&', giving "<url>&aki_forget_pwd", so the base URL is
        // used as one that already carries a query string.
        final String urlApiMethod = String.format("%1$s&%2$s", url, "aki_forget_pwd");
        // Base64.DEFAULT adds a trailing newline to the encoded text, and getBytes() uses the
        // platform default charset.
        String encodedPassword = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
        // Falls back to the mirror server when the main one fails
        final OkHttpClient client = AkiApp.getInstance().getClient().newBuilder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Response response;
                    try {
                        response = chain.proceed(request);
                        // A non-2xx response is turned into an IOException, so HTTP errors and
                        // network errors both take the same mirror retry in the catch below.
                        if (!response.isSuccessful()) {
                            // The unused response is closed before it is thrown away, which
                            // releases its connection.
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                    } catch (IOException e) {
                        // newBuilder keeps the method and the form body, so only the URL changes
                        // for the mirror attempt.
                        Request builtRequest = request.newBuilder()
                                .url(String.format("%1$s&%2$s", mirrorUrl, "aki_forget_pwd"))
                                .build();
                        // The mirror call is not wrapped, so its IOException reaches onFailure and
                        // a non-2xx mirror response reaches onResponse.
                        response = chain.proceed(builtRequest);
                        e.printStackTrace();
                    }
                    return response;
                })
                .build();
        FormBody formBody = new FormBody.Builder()
                .add("forget_pwd_email", email)
                .add("forget_pwd_password", encodedPassword)
                .add("forget_pwd_d", "1002")
                .build();

        Request request = new Request.Builder()
                .url(urlApiMethod)
                .post(formBody)
                .build();

        // enqueue runs the call on a background thread, so neither callback may touch views
        // directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                showFailureResult();
                e.printStackTrace();
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                // The failure message is posted to the main thread before the exception is thrown
                // from the callback.
                if (!response.isSuccessful()) {
                    showFailureResult();
                    response.close();
                    throw new IOException("Unexpected error: " + response);
                }
                ResponseBody responseBody = response.body();
                // string() does blocking I/O, so the body is read here on the background thread. A
                // null body is treated as "{}", which ends up on the default error message.
                String jsonString = (responseBody != null) ? responseBody.string() : "{}";
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(()-> {
                    boolean success = false;
                    // This default is shown when the JSON is empty or unparseable, or when it has
                    // no more specific field.
                    String message = getResources().getString(R.string.something_wrong_error_on_restore_password);
                    try {
                        JSONObject jsonResponse = Constants.getJSONObj(jsonString);
                        // An empty object such as "{}" skips every branch, leaving success false
                        // and the default message.
                        if (jsonResponse.length() > 0) {
                            // Success needs the key to be present and true; org.json's getBoolean
                            // also accepts the strings "true" and "false".
                            success = jsonResponse.has("success") && jsonResponse.getBoolean("success");
                            if (success) {
                                if (messageBlock.getVisibility() == View.VISIBLE)
                                    messageBlock.setVisibility(View.GONE);
                                // On success the form and the loading block both stay hidden, and
                                // the success text is filled with the email currently in the
                                // field.
                                TextView viewWithSuccessMessage = findViewById(R.id.successfully_restored_password);
                                restorePasswordBlock.setVisibility(View.GONE);
                                restorePasswordLoadingBlock.setVisibility(View.GONE);
                                viewWithSuccessMessage.setText(String.format(
                                        getString(R.string.password_restore_success),
                                        restorePasswordEmail.getText().toString()));
                                viewWithSuccessMessage.setVisibility(View.VISIBLE);
                            } else {
                                if (jsonResponse.has("success")) {
                                    // A false "exists" takes precedence over a true "filter", and
                                    // both apply only when a "success" key is present.
                                    if (jsonResponse.has("exists") && !jsonResponse.getBoolean("exists")) {
                                        message = getResources().getString(R.string.account_does_not_exists);
                                    } else if (jsonResponse.has("filter") && jsonResponse.getBoolean("filter")) {
                                        message = getResources().getString(R.string.wrong_restore_password_data);
                                    }
                                }
                                // A server "message" overrides both mapped texts. For example,
                                // {"success":false,"exists":false,"message":"X"} shows "X".
                                if (jsonResponse.has("message")) {
                                    message = jsonResponse.getString("message");
                                }
                            }
                        }
                    } catch (JSONException | NumberFormatException e1) {
                        // A parse error leaves success false, so the finally block shows whatever
                        // message has been set so far.
                        e1.printStackTrace();
                    } finally {
                        // The form is restored only on failure; on success it stays replaced by
                        // the success text. The flag is cleared in both cases.
                        if (!success) {
                            showMessage(message);
                            showHideLoadingBlock(false);
                        }
                        restorePasswordBtnDisabled = false;
                    }
                });
            }
        });
    }

    /**
     * Warn user that error occurred
     */
    private void showFailureResult() {
        // This is called from OkHttp's thread, so the UI changes are posted to the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            showMessage(getResources().getString(R.string.something_wrong_error_on_restore_password));
            showHideLoadingBlock(false);
            restorePasswordBtnDisabled = false;
        });
    }

    /**
     * Method for showing or hiding loading block
     *
     * @param show true to show the loading block, false to show the form again
     */
    private void showHideLoadingBlock(boolean show) {
        try {
            if (show) {
                // The message block is hidden too, so an earlier error does not stay visible
                // during loading.
                messageBlock.setVisibility(View.GONE);
                restorePasswordBlock.setVisibility(View.GONE);
                restorePasswordLoadingBlock.setVisibility(View.VISIBLE);
                // The keyboard is closed using the email field's window token.
                inputMethodManager.hideSoftInputFromWindow(restorePasswordEmail.getWindowToken(), 0);
            } else {
                // The message block is not touched here; callers show it separately through
                // showMessage.
                restorePasswordBlock.setVisibility(View.VISIBLE);
                restorePasswordLoadingBlock.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for showing message if something occurred during password restore process on server
     *
     * @param message Message to show
     */
    private void showMessage(String message) {
        messageBlock.setText(message);
        // The text is always replaced, but visibility is set only when the block was GONE.
        if (messageBlock.getVisibility() == View.GONE)
            messageBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the click on the home button of the action bar
     *
     * @param item Selected menu item
     * @return true if the click was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity the same way as the back button.
        if (item.getItemId() == android.R.id.home) {
            AkiApp.getInstance().finishWithAnimation(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back skips the default finish and uses the application's animated finish.
        AkiApp.getInstance().finishWithAnimation(this);
    }
}
