/*
 * Toolbar for a details screen that inflates a view binding, tints the toolbar for light or dark
 * mode, and wires the back, home, text-size and refresh buttons. The text-size and refresh buttons
 * work through the parent fragment, which must implement ToolbarActions and is looked up in
 * onViewCreated. Refreshing is handed to the activity-scoped DetailsViewModel along with the tab
 * name read in onCreate.
 */
package org.jallenia.ui.toolbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import org.jallenia.R
import org.jallenia.databinding.AppBarLayoutDetailsBinding
import org.jallenia.ui.details.DetailsViewModel
import org.jallenia.utils.ThemeUtils

class AppBarLayoutDetails : Fragment() {
    private var _binding: AppBarLayoutDetailsBinding? = null
    /**
     * Throws NullPointerException if used before onCreateView or after onDestroyView, so it is
     * valid only while the view exists.
     */
    private val binding get() = _binding!!
    private lateinit var tabName: String

    private val viewModel: DetailsViewModel by activityViewModels()
    private var toolbarActions: ToolbarActions? = null
    /**
     * Counter sent with each refresh: the first valid tap passes 1, the next passes 2, and so on.
     * Only the refresh handler changes it, and it is never reset during this fragment's lifetime.
     */
    private var currentPosition: Int = 1

    interface ToolbarActions {
        fun getDetailsId(): String?
        fun getProject(): String?
        fun startRefreshing()
        fun stopRefreshing()
        fun showTextSizeBottomSheet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Извлекаем имя вкладки из аргументов
        tabName = parentFragment?.arguments?.getString("tab_name") ?: "unknown"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AppBarLayoutDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when the parent does not implement the interface. The text-size and refresh buttons
        // then do nothing, because every call goes through a safe call and the id resolves to
        // null.
        toolbarActions = parentFragment as? ToolbarActions

        applyThemeColors()

        setupToolbar()
    }

    private fun setupToolbar() {
        viewModel.place
        binding.toolbarTitle.text = getString(R.string.loading)

        binding.ivArrowBack.setOnClickListener {
            // Проверяем, есть ли фрагмент в стеке, куда можно вернуться
            if (findNavController().previousBackStackEntry != null) {
                // Возвращаемся на предыдущий фрагмент
                findNavController().navigateUp()
            } else {
                // Если стек пуст, закрываем activity
                requireActivity().finish()
            }
        }

        binding.icGoHome.setOnClickListener{
            findNavController().popBackStack()
        }

        binding.icTextFormatIcon.setOnClickListener {
            toolbarActions?.showTextSizeBottomSheet()
        }

        binding.icRefresh.setOnClickListener {
            val id = toolbarActions?.getDetailsId()
            val project = toolbarActions?.getProject()

            // Both values must be non-null and non-blank. For example, id "42" with a blank
            // project does nothing, leaving the counter and the animation untouched.
            if (!id.isNullOrBlank() && !project.isNullOrBlank()) {
                toolbarActions?.startRefreshing() // <= запускаем анимацию

                viewModel.loadDetails(id, project, currentPosition, tabName)
                currentPosition += 1

                // The animation stops on a fixed 3000 ms timer, not when loading finishes, so a
                // slow load can outlast it.
                binding.root.postDelayed({
                    toolbarActions?.stopRefreshing() // <= остановка через 3 сек
                }, 3000)
            }
        }
    }

    private fun applyThemeColors() {
        val context = requireContext()
        val isDarkMode = ThemeUtils.isDarkModeEnabled(context)

        val iconColorRes = if (isDarkMode) android.R.color.white else R.color.white
        val toolbarColorRes = if (isDarkMode) R.color.black_toolbar else R.color.colorPrimary

        binding.toolbar.setBackgroundColor(ContextCompat.getColor(context, toolbarColorRes))

        binding.ivArrowBack.setColorFilter(ContextCompat.getColor(context, iconColorRes))
        binding.icYourta.setColorFilter(ContextCompat.getColor(context, iconColorRes))
        binding.icRefresh.setColorFilter(ContextCompat.getColor(context, iconColorRes))
        binding.icGoHome.setColorFilter(ContextCompat.getColor(context, iconColorRes))
        binding.icTextFormatIcon.setColorFilter(ContextCompat.getColor(context, iconColorRes))
        binding.toolbarTitle.setTextColor(ContextCompat.getColor(context, iconColorRes))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view hierarchy is not kept while the fragment
        // object lives on, for example on the back stack.
        _binding = null
    }
}
