package org.jallenia;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import java.util.Calendar;
import java.util.Locale;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        //Toolbar init
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Toolbar back button enable
        ActionBar actionBar = getSupportActionBar();
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.about);

            TextView versionTextView = findViewById(R.id.version_num);
            // The version name comes from the package's own PackageInfo; flags 0 requests no extra
            // data, and a missing package lands in the NameNotFoundException catch below.
            String versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            versionTextView.setText(versionName);

            TextView copyright = findViewById(R.id.copyright_caution);
            // The current year from the default Calendar fills %1$d, so the notice always reads
            // 2001 to the year the screen is opened.
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            String copyrightCautStr = String.format(Locale.getDefault(), "\u00a9 Информационное агентство <font color=#007973>ИнфоВестник</font> - 2001-%1$d. " +
                    "Материалы, размещенные на сайте <font color=#007973>ИнфоВестник</font>, предназначены только для " +
                    "персонального пользования. Публичное распространение материалов возможно только при письменном " +
                    "согласии редакции <font color=#007973>ИнфоВестник</font>.", currentYear);
            // Compact HTML mode turns the font color tags into colored spans instead of showing
            // them as literal text.
            copyright.setText(HtmlCompat.fromHtml(copyrightCautStr, HtmlCompat.FROM_HTML_MODE_COMPACT));
        } catch (NullPointerException | ExceptionInInitializerError | PackageManager.NameNotFoundException e) {
            // Only this error retries the title; after a NullPointerException the action bar may
            // be the null value itself.
            if (e instanceof ExceptionInInitializerError)
                actionBar.setTitle(R.string.about);
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes the screen the same way the back key does.
                AkiApp.getInstance().finishWithAnimation(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling is replaced entirely, so the screen always closes through
        // finishWithAnimation.
        AkiApp.getInstance().finishWithAnimation(this);
    }
}
