/*
 * Builds the side navigation drawer and links it to the drawer layout of the host activity,
 * closing that drawer after each navigation. Menu entries flow from the view model's LiveData into
 * the list adapter, and tapping an entry opens the project screen with the entry's title and id.
 * Sign-in state comes from the stored user id: updateUI switches the login label and shows or
 * hides the account-number line. The main-news and login clicks log analytics events, and the
 * analytics instance is also passed to the adapter.
 */
package org.jallenia.ui.navigation_drawer

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import org.jallenia.R
import org.jallenia.ui.adapters.MenuLeftAdapter
import org.jallenia.utils.pref.PreferenceHelper

class NavigationDrawerFragment : Fragment() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var tvMainNews: TextView
    private lateinit var loginTextView: TextView
    private lateinit var tvNumber: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MenuLeftAdapter
    private  lateinit var prefHelper: PreferenceHelper

    private val viewModel: NavigationDrawerViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_navigation_drawer_custom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The drawer is looked up in the activity, not in this fragment's view, so the host
        // activity's layout must contain it.
        drawerLayout = requireActivity().findViewById(R.id.drawer_layout)



        tvMainNews = view.findViewById(R.id.tvMainNews)
        // prefHelper must be set before updateUI runs below, because reading an unset lateinit
        // property throws.
        prefHelper = PreferenceHelper(requireContext())
        loginTextView = view.findViewById(R.id.tv_login_in_aki)
        tvNumber = view.findViewById(R.id.tvNumber)


        recyclerView = view.findViewById(R.id.leftMenuRecyclerView)
        
        // Инициализируем Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The adapter starts with an empty list and is filled only when the menuItems observer
        // fires.
        adapter = MenuLeftAdapter(emptyList(), onItemClick ={ newsItem ->
            val bundle = Bundle().apply {
                putString("project", newsItem.title)
                // The id is passed as a string, so the receiving screen must read it back as a
                // string.
                putString("id", newsItem.id.toString())
            }
            findNavController().navigate(R.id.projectFragment, bundle)
            drawerLayout.closeDrawer(GravityCompat.START)
        },
            firebaseAnalytics = firebaseAnalytics  // Передаем Firebase Analytics в адаптер
        )
        recyclerView.adapter = adapter

        updateUI()


        tvMainNews.setOnClickListener {
            // Логируем событие перехода на главные новости
            firebaseAnalytics.logEvent("main_news_clicked", null)
            
            findNavController().navigate(R.id.lastNewsFragment)
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        
        loginTextView.setOnClickListener {
            val userId = prefHelper.getUserId()
            // A null user id means no one is signed in, so the same text view works as both the
            // logout and the login button.
            if (userId != null) {
                // Логируем событие выхода из аккаунта
                val bundle = Bundle().apply {
                    putString("user_id", userId)
                }
                firebaseAnalytics.logEvent("user_logout", bundle)
                
                // выйти из аккаунта
                prefHelper.clearUserData()
                // The labels are refreshed at once because clearing the stored data does not
                // update the views by itself.
                updateUI()
            } else {
                // Логируем событие попытки входа
                firebaseAnalytics.logEvent("user_login", null)
                
                // перейти на вход
                findNavController().navigate(R.id.signInFragment)
            }
            drawerLayout.closeDrawer(GravityCompat.START)
        }

        // Tying the observers to viewLifecycleOwner removes them when the view is destroyed, so
        // they never touch stale views.
        viewModel.menuItems.observe(viewLifecycleOwner) { items ->
            adapter.updateItems(items)
        }

        viewModel.error.observe(viewLifecycleOwner) { errorMessage ->
            Log.e("NavigationDrawer", errorMessage)
        }

        // The load starts only after both observers are registered, so its result or error reaches
        // them.
        viewModel.loadMenu()
    }

    /**
     * Touches lateinit views, so it works only after onViewCreated has assigned them.
     */
    fun updateUI() {
        val userId = prefHelper.getUserId()
        if (userId != null) {
            loginTextView.text = "Выход"
            tvNumber.visibility = View.VISIBLE
            tvNumber.text = "Лицевой счёт: ${userId}"
        } else {
            loginTextView.text = "Вход в АКИpress"
            // GONE also frees the layout space that the line used.
            tvNumber.visibility = View.GONE
        }
    }
}
