package org.jallenia.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.jallenia.R
import org.jallenia.databinding.FragmentSearchBinding
import org.jallenia.ui.adapters.SearchAdapter

/**
 * Search results for the "search_query" argument: the query is the app-bar title, the list pages
 * near its end, and a pull re-runs the search from page 1.
 */
class SearchFragment : Fragment() {

    private var _binding: FragmentSearchBinding? = null
    private val binding get() = _binding!!

    private val viewModel: SearchViewModel by viewModels()
    private lateinit var adapter: SearchAdapter
    private var query = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        query = arguments?.getString("search_query").orEmpty()
        binding.appBar.toolbarTitle.text = query
        binding.appBar.ivArrowBack.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // Web items are opened by the adapter itself; every other item opens details.
        adapter = SearchAdapter { news ->
            val args = Bundle().apply {
                putString("id", news.id ?: "")
                putString("project", news.project ?: "")
            }
            findNavController().navigate(R.id.action_searchFragment_to_detailsFragment, args)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // Load the next page when the end of the list is close
                if (lastVisibleItem >= totalItemCount - 5) {
                    viewModel.loadNextPage()
                }
            }
        })

        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.resetAndSearch(query)
        }

        observeViewModel()

        // The view model outlives the view, so coming back from details keeps the loaded results.
        if (viewModel.news.value == null) {
            viewModel.resetAndSearch(query)
        }
    }

    private fun observeViewModel() {
        viewModel.news.observe(viewLifecycleOwner) { newsList ->
            adapter.setItems(newsList)
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            binding.swipeRefreshLayout.isRefreshing = isLoading
            // The list arrives before the loading flag drops, so an empty list here is a finished
            // search without results (an error is reported by its own observer).
            if (!isLoading && viewModel.news.value?.isEmpty() == true && viewModel.error.value == null) {
                Toast.makeText(requireContext(), "Ничего не найдено", Toast.LENGTH_SHORT).show()
            }
        }

        viewModel.isPagingLoading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) adapter.addLoadingFooter() else adapter.removeLoadingFooter()
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                binding.swipeRefreshLayout.isRefreshing = false
                adapter.removeLoadingFooter()
                Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
