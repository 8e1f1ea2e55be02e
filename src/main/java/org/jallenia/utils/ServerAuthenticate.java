/*
 * Signs a user in by posting the login and a Base64 form of the password to an API endpoint and
 * returning the token from its JSON reply. The work runs either as a loader in the background or
 * synchronously through the static helper. The client adds an interceptor that retries the same
 * request once at a mirror URL. Request and parsing failures inside the sign-in method give an
 * empty string instead of a token.
 */
package org.jallenia.utils;

import android.content.Context;
import android.util.Base64;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jallenia.AkiApp;
import org.json.JSONObject;

public class ServerAuthenticate extends AsyncTaskLoader<String> {

    /**
     * Both credentials are fixed at construction and read only when the form body is built.
     */
    private final String mLogin;
    private final String mPassword;

    public ServerAuthenticate(Context context, String login, String password) {
        super(context);
        this.mLogin = login;
        this.mPassword = password;
    }


    /**
     * Runs the request on the calling thread, making a loader instance only to reach the instance
     * method; returns null only if an IOException escapes it.
     */
    public static String userSignIn(Context context, String login, String password) {
        String token = null;
        try {
            token = new ServerAuthenticate(context, login, password).userSignIn();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }

    @Override
    public String loadInBackground() {

        String token = null;
        try {
            token = userSignIn();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }

    private String userSignIn() throws IOException {

        String result = "";

        try {

            String apiUrl = Constants.getApiUrl("https://news.example/app.php", AkiApp.getInstance(), 0);
            String mirrorApiUrl = Constants.getApiUrl("https://mirror.news.example/app.php", AkiApp.getInstance(), 0);
            // Joins with "&", so the literal becomes one more query segment: an apiUrl of X yields
            // X&aki_usr.
            final String url = String.format("%1$s&%2$s", apiUrl, "aki_usr");

            // Uses the platform default charset; Base64.DEFAULT output ends with a line
            // terminator, which is sent as part of the field.
            byte[] data = mPassword.getBytes();
            String base64pw = Base64.encodeToString(data, Base64.DEFAULT);

            // Falls back to the mirror server when the main server fails or answers with an error
            OkHttpClient client = AkiApp.getInstance().getClient().newBuilder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();
                        Response response;
                        try {
                            response = chain.proceed(original);
                            // The response is closed before throwing so its connection is
                            // released; the catch then sends the same method and body to the
                            // mirror, whose response is returned even if unsuccessful.
                            if (!response.isSuccessful()) {
                                response.close();
                                throw new IOException("Unexpected code " + response);
                            }
                        } catch (IOException e) {
                            Request request = original.newBuilder()
                                    .url(String.format("%1$s&%2$s", mirrorApiUrl, "aki_usr"))
                                    .build();
                            response = chain.proceed(request);
                            e.printStackTrace();
                        }
                        return response;
                    }).build();

            FormBody formBody = new FormBody.Builder()
                    .add("aki_login", mLogin)
                    .add("aki_password", base64pw)
                    .add("aki_or_email", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Response response = client.newCall(request).execute();

            // After a fallback this checks the mirror's response.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected error: " + response);
            }
            ResponseBody body = response.body();

            String resp = body != null ? body.string() : "";

            // Text that is not a JSON object throws here and falls to the catch below.
            JSONObject jobj = new JSONObject(resp);

            if (jobj.length() > 0) {

                // A token is taken only when both keys exist and success is true;
                // {"success":false,"aki_token":"x"} leaves the empty string.
                if (jobj.has("success") && jobj.has("aki_token")) {
                    if (jobj.getBoolean("success")) {
                        result = jobj.getString("aki_token");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
