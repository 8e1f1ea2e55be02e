package org.jallenia.ui.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import org.jallenia.databinding.FragmentAboutBinding;

import java.util.Calendar;
import java.util.Locale;

public class AboutFragment extends Fragment {

    private FragmentAboutBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAboutBinding.inflate(inflater, container, false);

        try {
            TextView versionTextView = binding.versionNum;
            // The version name comes from the package's own PackageInfo; flags 0 requests no extra
            // data, and a missing package lands in the NameNotFoundException catch below.
            String versionName = requireContext().getApplicationContext().getPackageManager().getPackageInfo(requireContext().getApplicationContext().getPackageName(), 0).versionName;
            versionTextView.setText(versionName);

            TextView copyright = binding.copyrightCaution;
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
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
