/*
 * Signs a user in and registers the result as an Android account. Tapping login checks that both
 * fields are filled and that the app may access accounts, requesting that permission if it may
 * not. It then posts the credentials to the API, retrying once against a mirror host. The JSON
 * reply is parsed on the main thread, and a successful reply feeds onTokenReceived, which adds the
 * account, stores the token and returns a result to the authenticator. signInBtnDisabled is set
 * when a request starts and cleared on every completion path, so taps made while a request is
 * pending are ignored.
 */
package org.jallenia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jallenia.account.AkiAccount;
import org.jallenia.utils.AccountAuthenticatorAppCompatActivity;
import org.jallenia.utils.Constants;
import org.jallenia.utils.MarshMallowPermission;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends AccountAuthenticatorAppCompatActivity {

    /**
     * These hold the last submitted credentials so the permission callback can resume the same
     * login once access is granted.
     */
    private String userEmailLogin, userPassword;

    private EditText emailLoginField, passwordField;

    private LinearLayout signInBlock, actionsBlock, signInLoadingBlock;

    private TextView messageBlock;

    private InputMethodManager inputMethodManager;

    /**
     * Set to true when a request is sent and reset on every failure or response path, so a second
     * tap cannot start a parallel login.
     */
    private boolean signInBtnDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        messageBlock = findViewById(R.id.message_block);
        signInBlock = findViewById(R.id.sign_in_block);
        actionsBlock = findViewById(R.id.actions_block);
        signInLoadingBlock = findViewById(R.id.sign_in_loading_block);

        emailLoginField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);

        Button loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(v -> {
            if (signInBtnDisabled)
                return;

            userEmailLogin = emailLoginField.getText().toString();
            userPassword = passwordField.getText().toString();

            boolean isValid = true;
            // matches("") is true only for a truly empty string, so whitespace-only input passes.
            // Because of the else-if, only the first empty field gets an error mark.
            if (userEmailLogin.matches("")) {
                emailLoginField.setError(getResources().getText(R.string.email_login_field_empty));
                isValid = false;
            } else if (userPassword.matches("")) {
                passwordField.setError(getResources().getText(R.string.password_field_empty));
                isValid = false;
            }

            if (isValid) {
                // Without account access the login does not run now. It resumes in
                // onRequestPermissionsResult with the stored credentials.
                if (AkiApp.getInstance().hasAccessToAccounts())
                    validateUserOnServer(userEmailLogin, userPassword);
                else
                    new MarshMallowPermission(this).requestPermissionForAccount(findViewById(R.id.root_layout));
            }
        });

        TextView forgetPwdButton = findViewById(R.id.forget_password_btn);
        forgetPwdButton.setOnClickListener(v -> {
            startActivity(new Intent(AuthActivity.this, RestorePasswordActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });

        Button signUpButton = findViewById(R.id.sign_up_btn);
        signUpButton.setOnClickListener(v -> {
            startActivity(new Intent(AuthActivity.this, SignUpActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });

        AkiApp.getInstance().sendAnalyticsScreenName(getString(R.string.authorization));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Access is re-checked instead of reading grantResults, so a denied request simply
            // leaves the form as it was.
            case 4:
                if (AkiApp.getInstance().hasAccessToAccounts())
                    validateUserOnServer(userEmailLogin, userPassword);
                break;
        }
    }

    /**
     * Handle account creation result after user has entered credentials
     */
    public void onTokenReceived(Account account, String password, String token, String userId, String userName, int isSubscribed) {
        Bundle result = new Bundle();
        AccountManager am = AccountManager.get(AuthActivity.this);
        try {
            Bundle userData = new Bundle();
            userData.putString(AkiAccount.KEY_USER_ID, userId);
            userData.putString(AkiAccount.KEY_USER_NAME, userName);
            // Account user data holds only strings, so the subscription flag is stored as text,
            // for example 1 becomes "1".
            userData.putString(AkiAccount.KEY_USER_SUBSCRIBED, String.valueOf(isSubscribed));

            //create account in system
            boolean accountAdded = am.addAccountExplicitly(account, password, userData);

            // addAccountExplicitly returns false when an account with this name and type already
            // exists, and the result then carries an error message instead of the token.
            if (accountAdded) {
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, AkiAccount.TYPE);
                result.putString(AccountManager.KEY_AUTHTOKEN, token);

                // The token is also cached in AccountManager under the same type string the result
                // reports.
                am.setAuthToken(account, AkiAccount.TYPE, token); //add auth token
                Toast.makeText(AuthActivity.this, getResources().getString(R.string.auth_success), Toast.LENGTH_LONG).show();
                AkiApp.getInstance().setUserData(account, true);
                AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.news_en), getString(R.string.login_en),
                        getString(R.string.user_has_been_authorized));
            } else {
                result.putString(AccountManager.KEY_ERROR_MESSAGE, getString(R.string.account_already_exists));
            }

        } catch (Exception e) {
            // If an exception is thrown, the result bundle may be left empty, and it is still
            // delivered below.
            e.printStackTrace();
        }

        // The result is handed back and the screen closes on every path, with RESULT_OK even when
        // adding the account failed.
        setAccountAuthenticatorResult(result);
        setResult(RESULT_OK);
        AkiApp.getInstance().finishWithAnimation(AuthActivity.this);
    }

    private void validateUserOnServer(String userEmail, String userPwd) {
        signInBtnDisabled = true;
        showHideLoadingBlock(true);
        String appUrl = "https://news.example/app.php";
        String mirUrl = "https://mirror.news.example/app.php";
        // Both URLs get "&aki_usr" appended in the same way. The alternate one is used only inside
        // the interceptor below.
        String api_url = Constants.getApiUrl(appUrl, AkiApp.getInstance(), 0);
        String api_url_alt = Constants.getApiUrl(mirUrl, AkiApp.getInstance(), 0);
        String url = String.format("%1$s&%2$s", api_url, "aki_usr");

        // The password is Base64-encoded with the platform default charset. DEFAULT flags add line
        // breaks, and the server receives that encoded form.
        String encodedPwd = Base64.encodeToString(userPwd.getBytes(), Base64.DEFAULT);

        // The interceptor tries the primary host first. Any IOException, or a non-2xx status
        // turned into one, makes it send the same request once to the mirror URL. A mirror failure
        // propagates to onFailure, and a non-2xx mirror reply reaches onResponse.
        OkHttpClient client = AkiApp.getInstance().getClient().newBuilder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Response response;
                    try {
                        response = chain.proceed(request);
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                    } catch (IOException e) {
                        // Retry the request against the mirror server
                        request = request.newBuilder().url(String.format("%1$s&%2$s", api_url_alt, "aki_usr")).build();
                        response = chain.proceed(request);
                        e.printStackTrace();
                    }
                    return response;
                })
                .build();

        RequestBody reqBody;
        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("aki_login", userEmail)
                .add("aki_password", encodedPwd)
                .add("aki_or_email", "1");

        // poll_id is sent only when both the poll and the vote ids are positive. For example, poll
        // 12 with vote 3 sends poll_id=12, while poll 12 with vote 0 sends nothing extra.
        if (AkiApp.getInstance().getPollID() > 0 && AkiApp.getInstance().getVoteID() > 0)
            formBodyBuilder.add("poll_id", String.valueOf(AkiApp.getInstance().getPollID()));

        reqBody = formBodyBuilder.build();

        Request request = new Request.Builder().url(url).post(reqBody).build();

        Call call = client.newCall(request);
        // Callbacks run on an OkHttp worker thread, so every UI change below is posted to the main
        // looper.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call ignoredCall, IOException e) {
                showFailureResult();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call ignoredCall, Response response) throws IOException {
                // The failure message is posted before the throw, so the form is restored even
                // though the rest of this callback is abandoned.
                if (!response.isSuccessful()) {
                    showFailureResult();
                    response.close();
                    throw new IOException("Unexpected error: " + response);
                }

                ResponseBody responseBody = response.body();
                // A missing body is treated as an empty JSON object, which falls through to the
                // generic error message.
                String strResp = (responseBody != null) ? responseBody.string() : "{}";
                new Handler(Looper.getMainLooper()).post(() -> {

                    String resultMessage = getResources().getString(R.string.something_wrong_error);

                    boolean isUserValidated = false;
                    try {
                        JSONObject jsonResponse = Constants.getJSONObj(strResp);
                        // An empty object leaves resultMessage at the generic error.
                        if (jsonResponse.length() > 0) {
                            // All six keys are required. If any is missing, the server's own
                            // "message" is shown when present, otherwise the generic error.
                            if (jsonResponse.has("success") && jsonResponse.has("aki_token") && jsonResponse.has("id") &&
                                    jsonResponse.has("nickname") && jsonResponse.has("aki_email") && jsonResponse.has("subscribed")) {
                                isUserValidated = jsonResponse.getBoolean("success");
                                if (isUserValidated) {
                                    if (messageBlock.getVisibility() == View.VISIBLE)
                                        messageBlock.setVisibility(View.GONE);

                                    String authToken = jsonResponse.getString("aki_token");
                                    String userId = jsonResponse.getString("id");
                                    String userName = jsonResponse.getString("nickname");
                                    String userEmail = jsonResponse.getString("aki_email");
                                    int isSubscribed = jsonResponse.getInt("subscribed");

                                    // A vote is recorded only when vote_id is positive and differs
                                    // from the locally stored vote, and it is saved against the
                                    // current poll id.
                                    if (jsonResponse.has("vote_id") && (jsonResponse.getInt("vote_id") > 0) && (jsonResponse.getInt("vote_id") !=
                                            AkiApp.getInstance().getVoteID()))
                                        AkiApp.getInstance().setUserVote(AkiApp.getInstance().getPollID(), jsonResponse.getInt("vote_id"));

                                    // The account is named by the email the server returns, not by
                                    // the login text the user typed.
                                    onTokenReceived(new AkiAccount(userEmail), userPwd, authToken, userId, userName, isSubscribed);
                                } else {
                                    resultMessage = getResources().getString(R.string.wrong_user_credentials);
                                }
                            } else {
                                if (jsonResponse.has("message"))
                                    resultMessage = jsonResponse.getString("message");
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // A malformed reply keeps whatever message was set before the failure,
                        // which is the generic error unless parsing failed after the credentials
                        // were rejected. A field that fails after "success" was read counts as a
                        // failure, so the form comes back.
                        isUserValidated = false;
                        e.printStackTrace();
                    } finally {
                        // On success the loading block stays visible because onTokenReceived has
                        // already started closing the screen. Only failures restore the form and
                        // show a message.
                        if (!isUserValidated) {
                            showMessage(resultMessage);
                            showHideLoadingBlock(false);
                        }
                        // The button is re-enabled on every outcome, including parse errors.
                        signInBtnDisabled = false;
                    }

                });
            }
        });
    }

    /**
     * Called from OkHttp worker threads, so the UI reset is posted to the main thread. It mirrors
     * the failure branch of the response handler.
     */
    private void showFailureResult() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showMessage(getResources().getString(R.string.something_wrong_error));
                showHideLoadingBlock(false);
                signInBtnDisabled = false;
            }
        });
    }

    /**
     * Showing the loading state hides the keyboard, the message and the form. Hiding it restores
     * the form but leaves the message to showMessage.
     */
    private void showHideLoadingBlock(boolean show) {
        if (show) {
            inputMethodManager.hideSoftInputFromWindow(emailLoginField.getWindowToken(), 0);

            messageBlock.setVisibility(View.GONE);
            signInBlock.setVisibility(View.GONE);
            actionsBlock.setVisibility(View.GONE);
            signInLoadingBlock.setVisibility(View.VISIBLE);
        } else {
            signInBlock.setVisibility(View.VISIBLE);
            actionsBlock.setVisibility(View.VISIBLE);
            signInLoadingBlock.setVisibility(View.GONE);
        }
    }

    private void showMessage(String message) {
        messageBlock.setText(message);
        // The message is made visible only if it is hidden, so repeated messages just replace the
        // text.
        if (messageBlock.getVisibility() == View.GONE)
            messageBlock.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then finishWithAnimation.
        super.onBackPressed();
        AkiApp.getInstance().finishWithAnimation(AuthActivity.this);
    }

}
