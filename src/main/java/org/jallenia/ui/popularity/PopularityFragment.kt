/*
 * Shows a paged list of popular news in a swipe-to-refresh list built on BaseNewsFragment. Swipe
 * refresh reloads from the first page, and scrolling near the end asks the view model for the next
 * page. Two observers on popularNews log a page event to Firebase Analytics and update the
 * adapter. The isPagingLoading state picks whether new data is appended or replaces the list, and
 * it also shows or hides the loading footer.
 */
package org.jallenia.ui.popularity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.analytics.FirebaseAnalytics
import org.jallenia.databinding.FragmentPopularityBinding
import org.jallenia.ui.adapters.PopularNewsAdapter
import org.jallenia.ui.base.BaseNewsFragment
import org.jallenia.utils.pref.PreferenceHelper

class PopularityFragment : BaseNewsFragment<FragmentPopularityBinding, PopularNewsAdapter>() {

    private val viewModel: PopularityViewModel by viewModels()
    override lateinit var adapter: PopularNewsAdapter

    private lateinit var prefHelper: PreferenceHelper
    private var shouldScrollToTop = false

    override val swipeRefreshLayout: SwipeRefreshLayout?
        get() = binding.swipeRefreshLayout

    override val recyclerView: RecyclerView
        get() = binding.recyclerViewNews

    /**
     * Throws if read before initBinding sets _binding or after it is cleared.
     */
    override val binding: FragmentPopularityBinding
        get() = _binding!!

    override fun initBinding(inflater: LayoutInflater, container: ViewGroup?) {
        _binding = FragmentPopularityBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        prefHelper = PreferenceHelper(requireContext())
        // Tapping an item opens its details; any null news field is passed as an empty string.
        adapter = PopularNewsAdapter { news, position ->
            navigateToDetails(
                id = news.id ?: "",
                project = news.project ?: "",
                title = news.title ?: "",
                catmain = news.catmain ?: "",
                position = position
            )
        }

        super.onViewCreated(view, savedInstanceState)

        // This listener is replaced by the one set further down, since a SwipeRefreshLayout keeps
        // only one refresh listener.
        swipeRefreshLayout?.setOnRefreshListener {
            viewModel.loadPopularNews(reset = true)
        }

        binding.recyclerViewNews.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                val layoutManager = rv.layoutManager as? LinearLayoutManager ?: return
                val totalItemCount = layoutManager.itemCount
                val lastVisible = layoutManager.findLastVisibleItemPosition()

                // With 20 items and the last visible at 15, 15 >= 15 holds, so scrolling down asks
                // for the next page; scrolling up never does.
                if (lastVisible >= totalItemCount - 5 && dy > 0) {
                    viewModel.loadPopularNews(false)
                }
            }
        })

        // The preference persists, so this jump to the top happens once per install; post defers
        // the scroll until the list has been laid out.
        if (!prefHelper.getBoolean("was_app_opened", false)) {
//            При первом запуске прокручиваем список в самый верх
            recyclerView.post { recyclerView.scrollToPosition(0) }
            prefHelper.putBoolean( "was_app_opened", true)
        }

        /**
         * Флаг shouldScrollToTop перемещает пользователя на 0ю позицию
         * после обновления списка
         */
        swipeRefreshLayout!!.setOnRefreshListener {
            // The flag is checked by the popularNews observer once the refreshed data arrives.
            shouldScrollToTop = true
            reloadNews()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here so the instance exists before observeViewModel logs with it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
    }

    override fun observeViewModel() {

        // Logs only non-empty emissions, with the page number the view model holds at that moment.
        viewModel.popularNews.observe(viewLifecycleOwner) { items ->
            if (items.isNotEmpty()) {
                val bundle = Bundle().apply {
                    putString("page_name", "popular_news")
                    putInt("page_number", viewModel.currentPage)
                    putInt("items_count", items.size)
                }
                firebaseAnalytics.logEvent("page", bundle)
            }
        }

        viewModel.popularNews.observe(viewLifecycleOwner) { data ->
            if (viewModel.isPagingLoading.value == true) {
//                Добавляем только новые данные при подгрузке пагинации
                // itemCount also holds the header and the paging footer; a view made anew while a
                // page loads has neither items nor footer yet, so it takes the whole list.
                adapter.addItems(data.drop((adapter.itemCount - 2).coerceAtLeast(0)))
            } else {
//                Перезаписываем весь список, только при обновлении данных
                adapter.setItems(data)
            }
            // Any new data ends the refresh spinner, including data from a page load.
            swipeRefreshLayout?.isRefreshing = false

//            После обновления списка по свайпу возвращаем пользователя на 0 позицию
            if (shouldScrollToTop) {
                binding.recyclerViewNews.scrollToPosition(0)
                // Cleared at once so later page loads keep the user's scroll position.
                shouldScrollToTop = false
            }
        }

        viewModel.isRefreshing.observe(viewLifecycleOwner) { isRefreshing ->
            swipeRefreshLayout?.isRefreshing = isRefreshing
        }

        // This state both toggles the footer and, read in the observer above, decides append or
        // replace.
        viewModel.isPagingLoading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                adapter.addLoadingFooter()
            } else {
                adapter.removeLoadingFooter()
            }
        }
    }

    override fun reloadNews() {
        // Passes reset as true, so loading starts again from the first page.
        viewModel.loadPopularNews(true)
    }
}
