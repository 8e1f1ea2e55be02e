/*
 * Account authenticator for the app's account type, reached through the system AccountManager.
 * addAccount asks AkiApp whether a user is already signed in. If none is, it returns an intent
 * that starts AuthActivity. If one is, it returns an error and shows a toast. getAuthToken tries
 * the cached token, then a fresh sign-in with the stored password through ServerAuthenticate, and
 * otherwise also returns an AuthActivity intent. The remaining operations return null.
 */
package org.jallenia.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import org.jallenia.AkiApp;
import org.jallenia.AuthActivity;
import org.jallenia.R;
import org.jallenia.utils.ServerAuthenticate;

public class AkiAuthenticator extends AbstractAccountAuthenticator {
    /**
     * The context is used to build intents, read string resources, get the AccountManager and show
     * toasts.
     */
    private final Context mContext;

    public AkiAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // Filled by exactly one of the two branches below and returned even when an exception cuts
        // it short, so the caller may receive an empty or partial bundle.
        final Bundle reply = new Bundle();
        try {
            if (!AkiApp.getInstance().userAuthed()) {
                Intent intent = new Intent(mContext, AuthActivity.class);
                intent.putExtra("org.jallenia.EXTRA_TOKEN_TYPE", accountType);
                // The response travels with the intent so AuthActivity can report its result back
                // to the waiting AccountManager caller.
                intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                // Caller options are copied into the reply beside the intent; a null options
                // bundle is simply skipped.
                if (options != null) {
                    reply.putAll(options);
                }
                // Putting KEY_INTENT in the reply makes AccountManager launch the sign-in screen
                // instead of treating the call as finished.
                reply.putParcelable(AccountManager.KEY_INTENT, intent);
            } else {
                // Only one account of this type may exist
                reply.putInt(AccountManager.KEY_ERROR_CODE, 11);
                reply.putString(AccountManager.KEY_ERROR_MESSAGE, mContext.getString(R.string.one_jallenia_account_allowed));
                // The toast is posted to the main looper so it is created on the UI thread,
                // whatever thread invoked addAccount.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.one_jallenia_account_allowed), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure is only printed; the method still returns the reply as built so far.
            e.printStackTrace();
        }
        return reply;
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) throws NetworkErrorException {
        String authToken;
        final Bundle result = new Bundle();
        final AccountManager am = AccountManager.get(mContext.getApplicationContext());
        // A token cached by AccountManager is used first, so no network call happens when one
        // exists.
        authToken = am.peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(authToken)) {
            // With no cached token, a stored password lets the account sign in again; the account
            // name is passed as the user name. An empty password leaves the token empty.
            final String password = am.getPassword(account);
            if (!TextUtils.isEmpty(password)) {
                authToken = ServerAuthenticate.userSignIn(mContext, account.name, password);
            }
        }

        // A non-empty token yields the standard name, type and token result.
        if (!TextUtils.isEmpty(authToken)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // Without a token the caller gets an intent for the sign-in screen; here the token
            // type, not the account type, goes under the same extra key that addAccount uses.
            final Intent intent = new Intent(mContext, AuthActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra("org.jallenia.EXTRA_TOKEN_TYPE", authTokenType);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }


    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features) throws NetworkErrorException {
        return null;
    }
}
