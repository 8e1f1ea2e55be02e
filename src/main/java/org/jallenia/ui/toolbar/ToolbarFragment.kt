/*
 * Main toolbar that installs its Toolbar as the activity's support action bar, opens the drawer
 * from the menu icon, and sends submitted search text to the search screen. It also shows an
 * overflow popup whose items either navigate to the settings, about, main, error-report and
 * web-view destinations or toggle the theme. The host must be an AppCompatActivity for the action
 * bar and a MainActivity for the drawer button, or those casts throw ClassCastException.
 */
package org.jallenia.ui.toolbar

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import org.jallenia.MainActivity
import org.jallenia.R
import org.jallenia.utils.ThemeUtils

class ToolbarFragment : Fragment(R.layout.fragment_toolbar) {

    // Определяем переменные для SearchView
    private lateinit var searchView: SearchView
    private var isSearchVisible = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("ToolbarFragment", "onViewCreated")

        // These lookups are assigned to non-null types, so a layout missing any of these ids fails
        // right here with an exception rather than later.
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        val menuIcon: ImageButton = view.findViewById(R.id.menu_icon)
        val dotsIcon: ImageButton = view.findViewById(R.id.dots_icon)
        searchView = view.findViewById(R.id.search_view) // Находим SearchView по ID

        // Устанавливаем тулбар
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)

        // Обработчик нажатия на иконку меню
        menuIcon.setOnClickListener {
            // Открываем Navigation Drawer
            (requireActivity() as MainActivity).openDrawer()
        }

        // Обработчик нажатия на иконку три точки
        dotsIcon.setOnClickListener {
            // Показываем PopupMenu
            showPopupMenu(it)
        }

        // Настройка обработчика изменения текста в строке поиска
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, so SearchView does not run its default
            // search action. Null or empty text is consumed without navigating.
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Обработка отправки текста (например, когда нажимают кнопку "Поиск")
                if (!query.isNullOrEmpty()) {
                    navigateToSearchResults(query)
                }
                return true
            }

            // Typing has no effect; the search screen is reached only on submit.
            override fun onQueryTextChange(newText: String?): Boolean {
                // Обработка изменения текста
                return true
            }
        })

        searchView.visibility = View.VISIBLE
    }

    /**
     * The query travels as the "search_query" argument of searchFragment, so the key must match
     * what that destination reads.
     */
    private fun navigateToSearchResults(query: String) {
        val bundle = Bundle()
        bundle.putString("search_query", query)

        // Навигация к экрану поиска
        findNavController().navigate(R.id.searchFragment, bundle)
    }

    /**
     * A new PopupMenu is built on every tap, anchored to the tapped view.
     */
    private fun showPopupMenu(view: View) {
        val popupMenu = PopupMenu(requireContext(), view)

        // Устанавливаем свойство для отображения иконок
        try {
            // PopupMenu has no public switch to show icons beside items, so reflection reaches its
            // private mPopup helper and calls setForceShowIcon. If the field or method is missing,
            // the exception is printed and the menu still opens, just without icons.
            val popupField = popupMenu::class.java.getDeclaredField("mPopup")
            popupField.isAccessible = true
            val menuPopupHelper = popupField.get(popupMenu)
            val menuPopupHelperClass = menuPopupHelper.javaClass
            val setForceShowIcon = menuPopupHelperClass.getDeclaredMethod("setForceShowIcon", Boolean::class.java)
            setForceShowIcon.invoke(menuPopupHelper, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        popupMenu.menuInflater.inflate(R.menu.toolbar_dots_menu, popupMenu.menu)

        popupMenu.setOnMenuItemClickListener { item ->
            if (!isAdded || isDetached || isRemoving) {
                Log.w("ToolbarFragment", "Cannot navigate: Fragment is not in a valid state")
                return@setOnMenuItemClickListener false
            }

            // Each navigating branch returns true only when navigate returns normally. An
            // IllegalStateException is logged and the item is reported as unhandled with false.
            when (item.itemId) {
                R.id.action_settings -> {
                    try {
                        findNavController().navigate(R.id.settingsFragment)
                        true
                    } catch (e: IllegalStateException) {
                        Log.e("ToolbarFragment", "Navigation failed: ${e.message}")
                        false
                    }
                }
                R.id.action_about -> {
                    try {
                        findNavController().navigate(R.id.aboutFragment)
                        true
                    } catch (e: IllegalStateException) {
                        Log.e("ToolbarFragment", "Navigation failed: ${e.message}")
                        false
                    }
                }
                R.id.action_theme -> {
                    // Переключаем тему. toggleTheme stores the flag in the preferences it reads
                    // and recreates the activity, so nothing else is needed here.
                    ThemeUtils.toggleTheme(requireContext())
                    true
                }
                R.id.action_main -> {
                    try {
                        findNavController().navigate(R.id.lastNewsFragment)
                        true
                    } catch (e: IllegalStateException) {
                        Log.e("ToolbarFragment", "Navigation failed: ${e.message}")
                        false
                    }
                }
                R.id.send_error -> {
                    try {
                        findNavController().navigate(R.id.sendErrorFragment)
                        true
                    } catch (e: IllegalStateException) {
                        Log.e("ToolbarFragment", "Navigation failed: ${e.message}")
                        false
                    }
                }
                R.id.action_politics_of_confedentional -> {
                    try {
                        val url = "https://publisher.example/policy/?from=mobile.ios"
                        // The web view destination gets its address under the "url" key.
                        val bundle = Bundle().apply {
                            putString("url", url)
                        }
                        findNavController().navigate(R.id.webviewFragment, bundle)
                        true
                    } catch (e: IllegalStateException) {
                        Log.e("ToolbarFragment", "Navigation failed: ${e.message}")
                        false
                    }
                }
                else -> false
            }
        }
        popupMenu.show()
    }
}
