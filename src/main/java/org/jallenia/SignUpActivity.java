/*
 * Runs the sign-up screen: the submit button checks the fields locally, then posts them to the
 * server, and the JSON reply decides between a success view and an error message. The
 * signUpBtnDisabled flag and the three views (message, form, loading) are shared state that the
 * network callbacks change back on the main thread. The request goes through a client with an
 * added interceptor that retries once against an alternate address.
 */
package org.jallenia;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Patterns;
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
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jallenia.utils.Constants;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Blocks repeat submits while a request is in flight; it is set in signUpUserOnServer and
     * cleared only by the main-thread tasks that handle the reply or the failure.
     */
    private boolean signUpBtnDisabled = false;
    private InputMethodManager inputMethodManager;
    private TextView messageBlock;
    private LinearLayout akiSignUpBlock;
    private LinearLayout signUpLoadingBlock;
    private EditText signUpLogin;
    private EditText signUpEmail;
    private EditText signUpPassword;
    private EditText signUpConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // If the layout has no toolbar, or the action bar is missing, the NullPointerException is
        // logged and the screen still opens without an up button.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.sign_up_for_jallenia);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        NestedScrollView nestedScrollView = findViewById(R.id.nested_scroll_view);
        nestedScrollView.setNestedScrollingEnabled(false);

        messageBlock = findViewById(R.id.sign_up_msg);
        akiSignUpBlock = findViewById(R.id.sign_up_block);
        signUpLoadingBlock = findViewById(R.id.sign_up_loading_block);
        signUpLogin = findViewById(R.id.sign_up_login);
        signUpEmail = findViewById(R.id.sign_up_email);
        signUpPassword = findViewById(R.id.sign_up_password);
        signUpConfirm = findViewById(R.id.sign_up_confirm);
        Button submitSignUp = findViewById(R.id.submit_sign_up);

        // The click handler reads the four fields each time, so it always checks the current text
        // and not a stored copy.
        submitSignUp.setOnClickListener(view -> {
            // Taps that arrive while a request is still pending are ignored, so one form cannot
            // send two concurrent sign-ups.
            if (signUpBtnDisabled) return;
            String signUpLoginValue = signUpLogin.getText().toString();
            String signUpEmailValue = signUpEmail.getText().toString();
            String signUpPasswordValue = signUpPassword.getText().toString();
            String signUpConfirmValue = signUpConfirm.getText().toString();
            boolean fieldsAreValid = true;
            // The checks form one else-if chain, so only the first failing field gets an error.
            // For example, with login "abc" (3 characters) only the length error is set and the
            // email is not checked at all. matches("") is true only for an empty string.
            if (signUpLoginValue.matches("")) {
                fieldsAreValid = false;
                signUpLogin.setError(getResources().getText(R.string.login_field_empty));
            } else if (signUpLoginValue.length() < 4 || signUpLoginValue.length() > 20) {
                // The login length must be in the inclusive range 4 to 20. For example, 4 and 20
                // characters pass, while 21 fails.
                fieldsAreValid = false;
                signUpLogin.setError(getResources().getText(R.string.login_length_less_than_four_or_more_than_twenty));
            } else if (!isEmailValid(signUpEmailValue)) {
                // An empty email also lands here, because the platform email pattern does not
                // match an empty string.
                fieldsAreValid = false;
                signUpEmail.setError(getResources().getText(R.string.wrong_email_address));
            } else if (signUpPasswordValue.matches("")) {
                fieldsAreValid = false;
                signUpPassword.setError(getResources().getText(R.string.password_field_empty));
            } else if (signUpPasswordValue.length() < 6) {
                fieldsAreValid = false;
                signUpPassword.setError(getResources().getText(R.string.password_length_less_than_six));
            } else if (!signUpPasswordValue.equals(signUpConfirmValue)) {
                fieldsAreValid = false;
                signUpConfirm.setError(getResources().getText(R.string.passwords_do_not_match));
            }

            if (fieldsAreValid) {
                signUpUserOnServer(signUpLoginValue, signUpEmailValue, signUpPasswordValue);
            }

        });

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        AkiApp.getInstance().sendAnalyticsScreenName(getString(R.string.sign_up));
    }

    /**
     * Hides the form, shows the loading view and sends the form asynchronously. Every outcome
     * leads back to the main thread, where the button is unlocked again.
     */
    private void signUpUserOnServer(String login, String email, String password) {
        signUpBtnDisabled = true;
        showHideLoadingBlock(true);

        String akiSignUpPost = Constants.getApiUrl("https://news-portal.example/app.php", AkiApp.getInstance(), 0);
        String akiSignUpPostMir = Constants.getApiUrl("https://mir.news-portal.example/app.php", AkiApp.getInstance(), 0);
        String akiSignUpPostUrl = String.format("%1$s&%2$s", akiSignUpPost, "aki_sign_up_usr");
        // The password is sent Base64-encoded with the platform's DEFAULT flags, using the default
        // charset bytes of the string.
        String passwordEncoded = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);

        // The interceptor makes at most two attempts. If the primary call throws or returns a
        // non-2xx status, the response is closed and the same request, with its body, is rebuilt
        // for the alternate address. The second proceed is not guarded, so its failure reaches
        // onFailure.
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
                        // переключиться на другой сервер
                        request = request.newBuilder().url(String.format("%1$s&%2$s", akiSignUpPostMir, "aki_sign_up_usr")).build();
                        response = chain.proceed(request);
                        e.printStackTrace();
                    }
                    return response;
                }).build();

        RequestBody formBody = new FormBody.Builder()
                .add("sign_up_login", login)
                .add("sign_up_email", email)
                .add("sign_up_password", passwordEncoded)
                .add("sign_up_d", "1001")
                .build();

        Request request = new Request.Builder()
                .url(akiSignUpPostUrl)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                showFailureResult();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx status reaching here still shows the generic error and unlocks the
                // button through showFailureResult before the exception is thrown.
                if (!response.isSuccessful()) {
                    showFailureResult();
                    response.close();
                    throw new IOException("Unexpected error: " + response);
                }

                ResponseBody responseBody = response.body();
                // The body is read on the OkHttp thread, before posting to the main thread. A
                // missing body is treated as an empty JSON object, which leads to the generic
                // error.
                String responseStr = responseBody != null ? responseBody.string() : "{}";
                Handler msgHandler = new Handler(Looper.getMainLooper());
                msgHandler.post(() -> {
                    // errorTxt starts as the generic message and is replaced step by step. For
                    // example, {"success":false,"exists":true} shows the "already exists" text,
                    // while {"success":false,"filter":true,"message":"X"} shows "X", because a
                    // "message" key overrides any earlier choice.
                    String errorTxt = getResources().getString(R.string.something_wrong_error_on_sign_up);
                    boolean sendSuccess = false;
                    try {
                        JSONObject jsonObj = Constants.getJSONObj(responseStr);
                        if (jsonObj.length() > 0) {
                            // An object without "success" leaves sendSuccess false, so only a
                            // "message" key can change the generic error.
                            if (jsonObj.has("success")) {
                                sendSuccess = jsonObj.getBoolean("success");
                                if (sendSuccess) {
                                    if (messageBlock.getVisibility() == View.VISIBLE) {
                                        messageBlock.setVisibility(View.GONE);
                                    }
                                    TextView signUpSuccessMsg = findViewById(R.id.successfully_sign_up_view);
                                    akiSignUpBlock.setVisibility(View.GONE);
                                    signUpLoadingBlock.setVisibility(View.GONE);

                                    signUpSuccessMsg.setText(String.format(getString(R.string.successfully_sent_sign_up_data), signUpEmail.getText().toString()));
                                    signUpSuccessMsg.setVisibility(View.VISIBLE);
                                } else if (jsonObj.has("exists") && jsonObj.getBoolean("exists")) {
                                    errorTxt = getResources().getString(R.string.login_or_email_already_exists);
                                } else if (jsonObj.has("filter") && jsonObj.getBoolean("filter")) {
                                    errorTxt = getResources().getString(R.string.wrong_sign_up_data);
                                }
                            }
                            if(jsonObj.has("message")) {
                                errorTxt = jsonObj.getString("message");
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block runs even after a JSON or number error, so the loading
                        // view never stays stuck. On failure the form comes back with the error
                        // message above it. On success the form stays hidden and only the flag is
                        // reset.
                        if (!sendSuccess) {
                            showMessage(errorTxt);
                            showHideLoadingBlock(false);
                        }
                        signUpBtnDisabled = false;
                    }
                });
            }
        });

    }


    /**
     * Used for transport failures and non-2xx replies. It is posted to the main looper because
     * OkHttp callbacks run on a background thread and views may only be touched on the main
     * thread.
     */
    private void showFailureResult() {
        Handler msgHandler = new Handler(Looper.getMainLooper());
        msgHandler.post(() -> {
            showMessage(getResources().getString(R.string.something_wrong_error_on_sign_up));
            showHideLoadingBlock(false);
            signUpBtnDisabled = false;
        });
    }

    /**
     * Showing also hides any old message and closes the keyboard. Hiding restores the form but
     * leaves the message view alone, so an error shown just before it stays visible.
     */
    private void showHideLoadingBlock(boolean isShow) {
        if (isShow) {
            messageBlock.setVisibility(View.GONE);
            akiSignUpBlock.setVisibility(View.GONE);
            signUpLoadingBlock.setVisibility(View.VISIBLE);
            inputMethodManager.hideSoftInputFromWindow(signUpLogin.getWindowToken(), 0);
        } else {
            akiSignUpBlock.setVisibility(View.VISIBLE);
            signUpLoadingBlock.setVisibility(View.GONE);
        }
    }

    private void showMessage(String msg) {
        messageBlock.setText(msg);
        if (messageBlock.getVisibility() == View.GONE) {
            messageBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * It is static and depends only on the platform email pattern, so it can be called without an
     * activity instance.
     */
    public static boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AkiApp.getInstance().finishWithAnimation(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        AkiApp.getInstance().finishWithAnimation(this);
    }
}
