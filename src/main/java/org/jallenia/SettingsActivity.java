/*
 * Runs the settings screen: the activity sets up the toolbar and hosts a preference fragment that
 * builds each setting from a named private preference file. The fragment handles the default-tab
 * choice, which reorders the app's tab list and posts the choice to a config endpoint, as well as
 * logout for signed-in users, the top-news push topic, the notification sound, and the dark theme.
 * The dark-theme switch stores the night mode that was active before the change in the static
 * dayNightMode, and finish returns it to the caller below API 24 and then resets it.
 */
package org.jallenia;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jallenia.model.TabItem;
import org.jallenia.utils.Constants;

public class SettingsActivity extends AppCompatActivity {

    /**
     * -1 means the theme was not changed. Because the field is static, the value survives this
     * activity being recreated after setDefaultNightMode; finish reads it and resets it to -1.
     */
    private static int dayNightMode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // A missing action bar or title view ends up in the catch; after an
        // ExceptionInInitializerError the plain action-bar title is set instead.
        try {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            TextView titleView = toolbar.findViewById(R.id.title);
            titleView.setText(getString(R.string.settings));

            // replace puts a new preference fragment into the container each time onCreate runs.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new AKIPreferenceFragment())
                    .commit();
        } catch (NullPointerException | ExceptionInInitializerError e) {
            if (e instanceof ExceptionInInitializerError){
                ab.setTitle(R.string.settings);
            }
            e.printStackTrace();
        }

        AkiApp.getInstance().sendAnalyticsScreenName(getString(R.string.settings));
    }

    /**
     * Public and static so the framework can re-instantiate it without an outer activity instance.
     */
    public static class AKIPreferenceFragment extends PreferenceFragmentCompat {

        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            try {
                PreferenceManager preferenceManager = getPreferenceManager();
                // Preferences live in a named private file rather than the default one; the sound
                // dialog writes to the same file through this manager.
                preferenceManager.setSharedPreferencesName(getString(R.string.preference_file_key));
                preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
                addPreferencesFromResource(R.xml.preferences);

                Preference defaultTabPref = findPreference("pref_default_tab");

                if (defaultTabPref != null) {

                    // Summary rule: a forced tab wins and disables the preference; otherwise the
                    // last tab marked main is used; otherwise the first tab. Example: [A, B(main),
                    // C] gives B; [A, B] with no flags gives A; [A(main), B(forced)] gives B,
                    // disabled.
                    List<TabItem> tabs_list = AkiApp.getInstance().getQueuedTabItems();
                    String tabText = null;
                    for (TabItem tab : tabs_list) {
                        if (tab.isForced) {
                            defaultTabPref.setEnabled(false);
                            tabText = tab.getDisplayName();
                            break;
                        } else if (tab.isMain) {
                            tabText = tab.getDisplayName();
                        } else if (tabText == null) {
                            tabText = tab.getDisplayName();
                        }
                    }
                    // An empty tab list leaves the summary as the "not selected" text.
                    if (tabText == null) {
                        tabText = getString(R.string.not_selected);
                    }

                    defaultTabPref.setSummary(tabText);
                    // A new dialog is built on each click; returning false leaves default click
                    // handling in place.
                    defaultTabPref.setOnPreferenceClickListener(preference -> {
                        ConstraintLayout radioButtonsLayout = (ConstraintLayout) getLayoutInflater()
                                .inflate(R.layout.pref_tab_dialog, null, false);
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setView(radioButtonsLayout).create();
                        alertDialog.show();
                        final RadioGroup tabGroup = radioButtonsLayout.findViewById(R.id.tab_group);
                        boolean checkedSet = false;
                        for (TabItem tab : tabs_list) {
                            // Only tabs with queue <= 0, or those flagged for main, are offered.
                            // Each button's id is the tab's queue and its tag is the tab key, so
                            // the listener can map a check back to a tab.
                            if (tab.getQueue() > 0 && !tab.getForMain()) continue;
                            RadioButton item = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item, tabGroup, false);
                            item.setId(tab.getQueue());
                            item.setTag(tab.getKey());
                            item.setText(tab.getDisplayName());
                            // The first offered tab is checked, and a later main tab takes the
                            // check over, since RadioGroup unchecks the previous button when a
                            // checked child is added.
                            if (tab.isMain) {
                                item.setChecked(true);
                                checkedSet = true;
                            } else if (!checkedSet) {
                                item.setChecked(true);
                                checkedSet = true;
                            }

                            tabGroup.addView(item);
                        }

                        // Attached after the buttons are added, so the initial checks above do not
                        // fire it.
                        tabGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                            RadioButton checkedItem = tabGroup.findViewById(checkedId);
                            String group = String.valueOf(checkedItem.getTag());
                            String tabName = null;
                            for (TabItem tab : tabs_list) {
                                // A tab matches only when both key and queue agree; it becomes
                                // main and every other main tab loses the flag. Example: picking
                                // key "x" with queue 0 marks that tab and clears any other.
                                if (tab.getKey().equals(group) && tab.getQueue() == checkedId) {
                                    tab.isMain = true;
                                    tabName = tab.getDisplayName();
                                } else if (tab.isMain) {
                                    tab.isMain = false;
                                }
                            }

                            // The list is stored even when no tab matched.
                            AkiApp.getInstance().putSortedTabItems(tabs_list);
                            if (tabName != null) {
                                defaultTabPref.setSummary(tabName);
                                // Sent as key "tab_" plus the tab key, with the queue as the value
                                // and type 1 as the group field.
                                sendConfigToServer("tab_" + group, checkedId, 1);

                                AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.settings_en),
                                        getString(R.string.default_tab_en),
                                        tabName);
                                // The dialog closes only after a matching tab was found.
                                if (alertDialog.isShowing()) alertDialog.dismiss();
                            }
                        });
                        return false;
                    });
                }

                // The logout entry exists only for signed-in users and is added at runtime to the
                // "pref_total" category.
                if (AkiApp.getInstance().userAuthed()) {
                    final Preference logout = new Preference(getActivity());
                    logout.setKey("pref_logout");
                    logout.setTitle(getResources().getString(R.string.pref_logout_text));
                    final String ln = AkiApp.getInstance().getUserLogin();
                    final Account account = AkiApp.getInstance().getUserAccount();
                    logout.setSummary(ln);
                    logout.setIconSpaceReserved(false);

                    final PreferenceCategory total_category = findPreference("pref_total");
                    total_category.addPreference(logout);
                    logout.setOnPreferenceClickListener(preference -> {
                        // Without an account the click does nothing.
                        if(account != null) {
                            AlertDialog logout_alertDialog = new AlertDialog.Builder(getActivity()).create();
                            logout_alertDialog.setTitle(getResources().getString(R.string.logout));
                            logout_alertDialog.setMessage(getResources().getString(R.string.logout_action_confirm));

                            logout_alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.pref_logout_text),
                                    (dialogInterface, i) -> {
                                        // The entry is removed only when setUserLogout reports
                                        // success.
                                        if (AkiApp.getInstance().setUserLogout(account)) {
                                            total_category.removePreference(logout);
                                        }
                                    });
                            logout_alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getText(R.string.cancel),
                                    (dialogInterface, i) -> { });
                            logout_alertDialog.show();

                            // Buttons are looked up after show(), because AlertDialog creates them
                            // only then.
                            logout_alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.colorError));
                            logout_alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreyDark));
                        }
                        return false;
                    });
                }

                SwitchPreference chk_topnews = findPreference(getString(R.string.pref_fcm_topnews));
                if (chk_topnews != null) {
                    // Toggling subscribes or unsubscribes the topic at once and reports 1 or 0 to
                    // the server only when online. Returning true lets the switch state be stored
                    // even if the body threw.
                    chk_topnews.setOnPreferenceChangeListener((preference, o) -> {
                        try {
                            boolean checked = (boolean) o;
                            if (checked) {
                                FirebaseMessaging.getInstance().subscribeToTopic("topnews_android");
                            } else {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("topnews_android");
                            }
                            if (Constants.isNetworkAvailable(getContext())) {
                                AkiApp.getInstance().updFcmTopics(
                                        AkiApp.getInstance().getDeviceTokenID(),
                                        AkiApp.getInstance().getFcmToken(),
                                        (checked ? 1 : 0));
                            }
                        } catch (ClassCastException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        return true;
                    });
                }

                Preference sound = findPreference(getString(R.string.pref_not_sound));
                if (sound != null) {
                    // A stored type of "default" shows the default text; any other value shows the
                    // komuz text.
                    sound.setSummary(getString(AkiApp
                            .getInstance().getNotSoundType().equals("default")
                            ? R.string.not_sound_default
                            : R.string.not_sound_komuz));
                    sound.setOnPreferenceClickListener(preference -> {
                        if (getContext() != null) {
                            ConstraintLayout radioButtonsLayout = (ConstraintLayout) getLayoutInflater()
                                    .inflate(R.layout.pref_not_sound, null, false);
                            AlertDialog notSoundDialog = new AlertDialog.Builder(getContext())
                                    .setView(radioButtonsLayout).create();
                            notSoundDialog.show();

                            final RadioGroup soundGroup = radioButtonsLayout.findViewById(R.id.not_group);
                            // The current type is checked before the listener is attached, so
                            // opening the dialog changes nothing.
                            RadioButton item = soundGroup.findViewById(AkiApp.getInstance()
                                    .getNotSoundType().equals("default")
                                    ? R.id.pref_not_sound_default
                                    : R.id.pref_not_sound_komuz);
                            item.setChecked(true);

                            soundGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                                String soundType = null;
                                if (checkedId == R.id.pref_not_sound_komuz) {
                                    soundType = "komuz";
                                } else if (checkedId == R.id.pref_not_sound_default) {
                                    soundType = "default";
                                }
                                if (soundType != null) {
                                    // Writes the same key that the summary reads, in the
                                    // fragment's preference file.
                                    SharedPreferences.Editor editor = preferenceManager.getSharedPreferences().edit();
                                    editor.putString(getString(R.string.pref_not_sound), soundType);
                                    editor.apply();

                                    final int summaryRes = soundType.equals("default")
                                            ? R.string.not_sound_default
                                            : R.string.not_sound_komuz;

                                    sound.setSummary(getString(summaryRes));
                                    AkiApp.getInstance().setNotChannel();
                                    AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.settings_en),
                                            getString(R.string.not_sound_en),
                                            getString(summaryRes));
                                    if (notSoundDialog.isShowing()) notSoundDialog.dismiss();
                                }
                            });

                        }
                        return false;
                    });
                }

                SwitchPreference dark_theme = findPreference(getString(R.string.pref_dark_theme));
                if (dark_theme != null) {
                    // When night mode is active but the switch is off, the switch is shown on;
                    // setChecked does not call the change listener, so the theme is left as it is
                    // here.
                    if (!dark_theme.isChecked() && AkiApp.getInstance().isNightModeActive()){
                        dark_theme.setChecked(true);
                    }

                    dark_theme.setOnPreferenceChangeListener((preference, o) -> {
                        try {
                            boolean isChecked = (boolean) o;

                            AkiApp.getInstance().putPrefBool(getString(R.string.pref_dark_theme), isChecked);
                            // Records the mode from before the change for finish to return.
                            dayNightMode = AppCompatDelegate.getDefaultNightMode();
                            AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                        } catch (ClassCastException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        return true;
                    });
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Posts one setting as form fields with the device token and id, plus credentials when
         * signed in; the reply is closed unread and failures are only logged.
         */
        private void sendConfigToServer(String key, int value, int type) {
            try {
                // The format "%1$s" passes configUrl through unchanged.
                String urlFormat = "%1$s";
                final String configUrl =
                        Constants.formatApiUrl("https://online.news.example/app/?v=%1$s&aki_conf", getActivity(), 0);

                OkHttpClient tmp_client = AkiApp.getInstance().getClient().newBuilder().build();

                FormBody.Builder body_builder = new FormBody.Builder();
                body_builder.add("ate", AkiApp.getInstance().getDeviceToken())
                        .add("ned", String.valueOf(AkiApp.getInstance().getDeviceTokenID()))
                        .add("group", String.valueOf(type))
                        .add("key", key)
                        .add("value", String.valueOf(value));

                if (AkiApp.getInstance().userAuthed()) {
                    final String ln = AkiApp.getInstance().getUserLogin();
                    final String te = AkiApp.getInstance().getUserToken();
                    final String ud = AkiApp.getInstance().getUserID();
                    final int md = 1005;

                    body_builder.add("ln", ln)
                            .add("te", te)
                            .add("ud", ud)
                            .add("md", String.valueOf(md));
                }

                FormBody configBody = body_builder.build();

                Request configRequest = new Request.Builder()
                        .url(String.format(urlFormat, configUrl))
                        .post(configBody)
                        .build();

                tmp_client.newCall(configRequest).enqueue(new okhttp3.Callback() {
                    @Override public void onFailure(@NonNull Call call,
                                                    @NonNull IOException e) {
                        e.printStackTrace();
                    }
                    @Override public void onResponse(@NonNull Call call,
                                                     @NonNull Response response) {
                        response.close();
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up button and Back both close through finishWithAnimation.
            AkiApp.getInstance().finishWithAnimation(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        AkiApp.getInstance().finishWithAnimation(this);
    }

    @Override
    public void finish() {
        // Below API 24 (N), a changed theme is returned to the caller as a result extra with the
        // previous mode; resetting to -1 means it is sent only once.
        if (dayNightMode != -1
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(
                    "org.jallenia.MainActivity.ACTIVITY_DARK_THEME_MODE", dayNightMode);
            dayNightMode = -1;
            setResult(RESULT_OK, returnIntent);
        }
        super.finish();
    }
}
