/*
 * Shows app settings stored through PreferenceHelper and logs each interaction to Firebase
 * Analytics. onViewCreated must create the analytics instance and the preference helper before the
 * setup steps run, since each step reads preferences or logs events. The notification checkbox
 * mirrors the system's notification state rather than a stored preference: toggling it opens the
 * system settings page, and onResume reads the real state again. The binding is valid only between
 * onCreateView and onDestroyView.
 */
package org.jallenia.ui.settings

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import org.jallenia.R
import org.jallenia.databinding.FragmentSettingsBinding
import org.jallenia.utils.pref.PreferenceHelper

class SettingsFragment : Fragment() {

    private var _binding: FragmentSettingsBinding? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Throws if used outside the view lifecycle, for example after onDestroyView clears the
     * backing field.
     */
    private val binding get() = _binding!!
    private lateinit var prefHelper: PreferenceHelper

    // set while the checkbox is updated from the system state, so the listener ignores it
    private var isSyncingNotification = false

    /**
     * The chosen label itself is stored and shown, so renaming an entry leaves earlier saved
     * values showing the old name.
     */
    private val tabs = arrayOf(
        "Сейчас читают", "Последнее", "Кыргызча", "PR", "Популярные"
    )

    private val sounds = arrayOf(
        "Комуз", "По умолчанию"
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        prefHelper = PreferenceHelper(requireContext())

        setupToolbar()
        setupTabSelection()
        setupCheckboxes()
        setupNotifications()
    }

    /**
     * The event name is used both as the event and as its ITEM_NAME parameter.
     */
    private fun sendEvent(eventName: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_NAME, eventName)
        }
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    private fun setupToolbar() {
        val toolbarTitle = binding.root.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle?.text = "Настройки"
        val ivBack = binding.root.findViewById<View>(R.id.iv_arrow_back)
        ivBack?.setOnClickListener {
            sendEvent("settings_back_clicked")
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setupTabSelection() {
        // Falls back to the first label when nothing has been stored.
        val defaultTab = prefHelper.getDefaultTab() ?: tabs[0]
        binding.tvFirsFragmentResult.text = defaultTab

        val showTabDialog = {
            sendEvent("settings_tab_selection_clicked")
            AlertDialog.Builder(requireContext())
                .setTitle("Основная вкладка при запуске")
                .setItems(tabs) { _, which ->
                    val selected = tabs[which]
                    binding.tvFirsFragmentResult.text = selected
                    prefHelper.setDefaultTab(selected)
                    // The event name carries the label, e.g. choosing PR logs
                    // settings_tab_selected_PR.
                    sendEvent("settings_tab_selected_$selected")
                }
                .show()
        }

        // Both the row caption and its value open the same dialog.
        binding.tvFirsFragment.setOnClickListener { showTabDialog() }
        binding.tvFirsFragmentResult.setOnClickListener { showTabDialog() }
    }

    private fun setupCheckboxes() {
        // The stored state is applied before the listener is attached, so the initial value
        // neither logs an event nor writes itself back.
        binding.checkBoxUpdateOnOpen.isChecked = prefHelper.isUpdateOnOpenEnabled()
        binding.checkBoxUpdateOnOpen.setOnCheckedChangeListener { _, isChecked ->
            prefHelper.setUpdateOnOpenEnabled(isChecked)
            sendEvent("settings_checkbox_update_on_open_${if (isChecked) "enabled" else "disabled"}")
        }

        binding.checkBoxCache.isChecked = prefHelper.isCacheEnabled
        binding.checkBoxCache.setOnCheckedChangeListener { _, isChecked ->
            prefHelper.setCacheEnabled(isChecked)
            sendEvent("settings_checkbox_cache_${if (isChecked) "enabled" else "disabled"}")
        }
    }

    override fun onResume() {
        super.onResume()
        // при возвращении из настроек сразу обновляем состояние
        syncNotificationCheckbox()
    }

    /**
     * The flag wraps the assignment because setting isChecked fires the change listener
     * synchronously; without it, each sync would open the system settings page again.
     */
    private fun syncNotificationCheckbox() {
        val isEnabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        isSyncingNotification = true
        binding.checkBoxNotification.isChecked = isEnabled
        isSyncingNotification = false
    }

    private fun setupNotifications() {
        syncNotificationCheckbox()

        binding.checkBoxNotification.setOnCheckedChangeListener { _, _ ->
            if (isSyncingNotification) return@setOnCheckedChangeListener
            // Logs the state the user just tapped to, e.g. unchecking logs
            // settings_checkbox_notifications_disabled, even though the system setting has not
            // changed yet.
            sendEvent("settings_checkbox_notifications_${if (binding.checkBoxNotification.isChecked) "enabled" else "disabled"}")
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            }
            // The tap alone changes nothing in the system, so right after launching, the checkbox
            // is set back to the actual state; any change made on the settings page is picked up
            // in onResume.
            startActivity(intent)

            // После возврата будет вызван onResume → синхронизация
            syncNotificationCheckbox()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment keeps no references to destroyed views.
        _binding = null
    }
}
