package org.jallenia.ui.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Job
import kotlin.random.Random
import org.jallenia.R
import org.jallenia.data.models.Ad
import org.jallenia.data.models.AdBanner
import org.jallenia.ui.details.DetailsViewModel
import org.jallenia.ui.last_news.LastNewsFragment
import org.jallenia.ui.on_kyrgiz.OnKyrgizFragment
import org.jallenia.ui.popularity.PopularityFragment
import org.jallenia.ui.pr.PRFragment
import org.jallenia.ui.project.ProjectFragment
import org.jallenia.ui.reading_now.ReadingNowFragment
import org.jallenia.utils.AdTimerUtil

abstract class BaseNewsFragment<B : ViewBinding, A : RecyclerView.Adapter<*>> : Fragment() {
    companion object {
        /**
         * Shared by every fragment of this type for the life of the process. Once any tab shows
         * the full-screen banner, no tab shows it again until the process restarts, whatever
         * AdTimerUtil allows.
         */
        private var hasShownFullScreenBanner = false // Флаг для полноэкранного баннера
    }

    private var autoRefreshJob: Job? = null         // Для автоматического обновления ленты
    protected var _binding: B? = null               // Binding для ViewBinding
    private var currentBannerTarget3: Ad? = null    // Текущий баннер для ячейки target 3
    private var currentBannerTarget5: Ad? = null    // Текущий баннер для ячейки target 5
    protected lateinit var firebaseAnalytics: FirebaseAnalytics  // Firebase Analytics
    protected var currentPage = 1                   // Текущая страница новостной ленты
    protected val PAGE_SIZE = 20                    // Количество новостей на странице

    /**
     * Создает представление для фрагмента.
     *
     * @param inflater LayoutInflater для раздувки макета.
     * @param container Контейнер, в который будет вставлено представление.
     * @param savedInstanceState Состояние сохранения фрагмента.
     * @return Представление фрагмента.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Analytics must be set before onResume logs the screen view and before any click logs an
        // event.
        firebaseAnalytics = Firebase.analytics  // Инициализация Firebase Analytics
        // initBinding must assign the binding before binding is read on the next line.
        initBinding(inflater, container)  // Инициализация ViewBinding через абстрактный метод
        return binding.root  // Возвращаем корень представления binding
    }

    /**
     * Вызывается после создания представления фрагмента.
     *
     * @param view Представление фрагмента.
     * @param savedInstanceState Состояние сохранения фрагмента.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The RecyclerView and the refresh listener are set up before observing, so the first data
        // delivered finds the adapter attached.
        setupRecyclerView()  // Настройка RecyclerView
        setupSwipeToRefresh()  // Настройка SwipeRefreshLayout
        observeViewModel()  // Подписка на данные ViewModel через абстрактный метод
    }

    // Метод для обновления текущей страницы
    fun updateCurrentPage(position: Int) {
        // Position is zero-based; with PAGE_SIZE 20, positions 0–19 give page 1, 20–39 page 2, and
        // 45 gives page 3.
        currentPage = (position / PAGE_SIZE) + 1  // Обновляем номер текущей страницы
    }

    /**
     * Настройка RecyclerView.
     */
    protected open fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter  // Привязка адаптера
    }

    /**
     * Настройка SwipeRefreshLayout.
     */
    protected open fun setupSwipeToRefresh() {
        swipeRefreshLayout?.setOnRefreshListener {
            reloadNews()  // Перезагрузка новостей
            // Fallback after 120000 ms (2 minutes) so the spinner stops even if reloadNews never
            // resets it. The check prevents touching a layout whose view is already gone.
            view?.postDelayed({
                // Проверяем, что фрагмент все еще добавлен к активити и не уничтожен
                if (isAdded && view != null) {
                    swipeRefreshLayout?.isRefreshing = false
                }
            }, 120000)
        }
    }

    /**
     * Метод для перехода к экрану деталей новости.
     *
     * @param id Идентификатор новости
     * @param project Название проекта
     * @param title Заголовок новости
     * @param catmain Основная категория новости
     * @param position Позиция новости в списке
     */
    protected fun navigateToDetails(
        id: String,
        project: String,
        title: String,
        catmain: String,
        position: Int
    ) {
        // Очистка списка новостей в DetailsViewModel
        val detailsViewModel = ViewModelProvider(requireActivity()).get(DetailsViewModel::class.java)
        // The shared activity-scoped list is cleared before navigating, so the details screen does
        // not start from the previous list.
        detailsViewModel.clearNewsList()

        // Обновляем номер текущей страницы на основе переданной позиции
        updateCurrentPage(position)

        // Логируем событие выбора новости с учетом номера страницы
        logNewsItemSelected(id, project, title, catmain, position, currentPage)

        // Определяем название фрагмента или вкладки, откуда был переход
        val tabName = when (this) {
            is ReadingNowFragment -> "nowread"
            is PRFragment -> "pr"
            is PopularityFragment -> "popular"
            is LastNewsFragment -> "lastnews"
            is OnKyrgizFragment -> "kyrgiz"
            is ProjectFragment -> "project"
            else -> "unknown"
        }

        // Корректируем значение position
        val adjustedPosition = position + 1

        // Формируем строку referer
        val referer = "from=app&place=${tabName}&b=${adjustedPosition}"

        // Формируем строку логов
        val logMessage = buildString {
            appendLine("→ DetailsFragment")
            appendLine("id       = $id")
            appendLine("project  = $project")
            appendLine("title    = $title")
            appendLine("catmain  = $catmain")
            appendLine("position = $adjustedPosition")
            appendLine("tabName  = $tabName")
            appendLine("referer  = $referer")
        }

        // Логируем сформированную строку
        Log.d("NavigateToDetails", logMessage)

        // Подготавливаем аргументы и переходим на DetailsFragment
        val args = Bundle().apply {
            putString("id", id)
            putString("project", project)
            putString("title", title)
            putString("catmain", catmain)
            putInt("position", position)
            putString("tab_name", tabName)    // ← передаем имя вкладки
            putString("referer", referer)
        }

        findNavController().navigate(R.id.detailsFragment, args)
    }

    // Логирование открытия экрана
    override fun onResume() {
        super.onResume()
        // The runtime subclass name is used as both screen_name and screen_class, so each tab
        // reports separately.
        logScreenView(this::class.java.simpleName)
    }

    override fun onPause() {
        super.onPause()
        // Auto-refresh is tied to visibility; the job is cancelled and dropped on every pause.
        stopAutoRefresh()  // Остановка автоматического обновления ленты
    }

    /**
     * Очистка ресурсов binding при уничтожении представления.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding implementations backed by _binding must not be read until
        // initBinding runs again.
        _binding = null
    }

    /**
     * Остановка автоматического обновления.
     */
    private fun stopAutoRefresh() {
        autoRefreshJob?.cancel()
        autoRefreshJob = null
    }

    /**
     * Логирование события просмотра экрана с передачей screen_name и screen_class
     *
     * @param screenName Название экрана
     */
    protected fun logScreenView(screenName: String) {
        val params = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)  // screen_name
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName)  // screen_class
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    /**
     * Логирование выбора новости с атрибутами ссылки
     *
     * @param id Идентификатор новости
     * @param project Название проекта
     * @param title Заголовок новости
     * @param catmain Основная категория новости
     * @param position Позиция в списке
     * @param page Текущая страница новостей
     */
    protected fun logNewsItemSelected(id: String, project: String, title: String, catmain: String, position: Int, page: Int) {
        val params = Bundle().apply {
            putString("id", id)
            putString("project", project)
            putString("title", title)
            putString("catmain", catmain)
            putInt("position", position)
            putInt("page", page)  // Этот параметр будет передан в Firebase Analytics
        }

        // Выводим в лог
        Log.d("FirebaseAnalytics", "Logging event: select_news_item with data: id=$id, project=$project, title=$title, catmain=$catmain, position=$position, page=$page")

        firebaseAnalytics.logEvent("select_news_item", params)
    }

    protected fun processAdBanner(
        adBanner: AdBanner?,
        bannerContainer: ViewGroup?,
        upperBannerContainer: ViewGroup?
    ) {
        // All three arguments are required; if any is null, both containers are cleared and
        // hidden.
        if (adBanner != null && bannerContainer != null && upperBannerContainer != null) {
            // Полноэкранный баннер (target 1) – показывается не чаще, чем разрешает AdTimerUtil
            if (!hasShownFullScreenBanner) {
                // Targets are pipe-delimited, so "|1|" matches the token 1 but not 11. Only active
                // ads (status "1") with no project binding qualify; the same filter is used for
                // targets 3 and 5.
                val banner1List = adBanner.ad.filter { it.target.contains("|1|") && it.status == "1" &&  it.projects.isEmpty()}

                if (banner1List.isNotEmpty()) {
                    val context = requireContext()
                    if (AdTimerUtil.shouldShow(context)) {
                        val fullScreenAd = banner1List[Random.nextInt(banner1List.size)]
                        showFullScreenBanner(fullScreenAd)
                        // The time is marked only after the banner is actually shown, so the
                        // AdTimerUtil interval counts from the last display.
                        AdTimerUtil.markShownNow(context)
                        Log.d("AdDebug", "Показываем полноэкранный баннер target=1")
                        hasShownFullScreenBanner = true
                        // Returning here skips the top and bottom banners on this call, so they
                        // stay as they were until the next call.
                        return
                    } else {
                        Log.d("AdDebug", "Пропускаем показ — прошло меньше 6 часов")
                    }
                }
            }

            // Нижний баннер (target 3)
            val filteredTarget3 = adBanner.ad.filter { it.target.contains("|3|") && it.status == "1" &&  it.projects.isEmpty()  }
            if (filteredTarget3.isNotEmpty()) {
                showBannerIfTarget3(adBanner.copy(ad = filteredTarget3), bannerContainer)
            } else {
                bannerContainer.removeAllViews()
                bannerContainer.visibility = View.GONE
            }

            // Верхний баннер (target 5)
            val filteredTarget5 = adBanner.ad.filter { it.target.contains("|5|") && it.status == "1" &&  it.projects.isEmpty()  }
            if (filteredTarget5.isNotEmpty()) {
                showBannerIfTarget5(adBanner.copy(ad = filteredTarget5), upperBannerContainer)
            } else {
                upperBannerContainer.removeAllViews()
                upperBannerContainer.visibility = View.GONE
            }

        } else {
            Log.e("BannerCrash", "processAdBanner получил null аргумент — пропускаем отрисовку баннера")
            bannerContainer?.removeAllViews()
            bannerContainer?.visibility = View.GONE
            upperBannerContainer?.removeAllViews()
            upperBannerContainer?.visibility = View.GONE
        }
    }

    private fun showFullScreenBanner(ad: Ad) {
        // Inflated with no parent because the view is added to the window decor below, with
        // explicit MATCH_PARENT params.
        val fullscreenView = layoutInflater.inflate(R.layout.banner_type_1_and_2, null)
        val bannerImage = fullscreenView.findViewById<ImageView>(R.id.banner_image)
        val closeButton = fullscreenView.findViewById<ImageButton>(R.id.close_button)
        val countdownText = fullscreenView.findViewById<TextView>(R.id.countdown_text)

        var secondsRemaining = 0  // количество секунд обратного отсчёта
        countdownText.visibility = View.VISIBLE
        closeButton.visibility = View.GONE
        countdownText.text = "Закрыть ($secondsRemaining)"

        val handler = Handler(Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                // The counter is decreased before the check. Starting from S, the close button
                // appears after about S-1 one-second ticks, so a start of 0 shows it on the first
                // run.
                secondsRemaining--
                if (secondsRemaining > 0) {
                    countdownText.text = "Закрыть ($secondsRemaining)"
                    handler.postDelayed(this, 1000)
                } else {
                    countdownText.text = "Закрыть"
                    closeButton.visibility = View.VISIBLE
                    countdownText.visibility = View.GONE // ← убираем текст
                }
            }
        })

        // Обработчики нажатий
        bannerImage.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ad.url))
            startActivity(intent)
        }

        closeButton.setOnClickListener {
            (activity?.window?.decorView as? ViewGroup)?.removeView(fullscreenView)
        }

        // Loaded before the view is attached; Glide fills the image when the load completes.
        Glide.with(requireContext()).load(ad.imgurl).into(bannerImage)

        val decor = activity?.window?.decorView as? ViewGroup
        decor?.addView(
            fullscreenView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        // 🔒 Блокировка кнопки "Назад"
        fullscreenView.isFocusableInTouchMode = true
        fullscreenView.requestFocus()
        // Back is consumed on ACTION_UP only while this view holds focus; it needs requestFocus
        // above to take effect.
        fullscreenView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                true // блокируем
            } else {
                false
            }
        }
    }

    /**
     * Показывает баннер с target=3.
     */
    private fun showBannerIfTarget3(adBanner: AdBanner, bannerContainer: ViewGroup) {
        // The banner is picked once per fragment instance and then reused. Later calls keep it
        // even if a newer ad list no longer contains it.
        if (currentBannerTarget3 == null) {
            val availableBanners = adBanner.ad.filter { it.status == "1" }
            currentBannerTarget3 = availableBanners.randomOrNull()
        }

        currentBannerTarget3?.let { banner ->
            Log.d("AdDebug", "Показываем баннер с target=3: ${banner.title}")


            // The view is inflated only into an empty container, so repeated calls never stack
            // banners. This also means a newly picked banner is not drawn while an old view
            // remains.
            if (bannerContainer.childCount == 0) {
                val view = layoutInflater.inflate(R.layout.banner_type_3_and_4, bannerContainer, false)

                val imageBanner = view.findViewById<ImageView>(R.id.imageBanner)
                val btnClose = view.findViewById<ImageView>(R.id.btnClose)

                // Glide is bound to this fragment, so the load follows the fragment's lifecycle.
                Glide.with(this).load(banner.imgurl).into(imageBanner)

                imageBanner.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(banner.url))
                    startActivity(intent)
                }

                btnClose.setOnClickListener {
                    // Closing only hides the container and leaves its child in place. Later calls
                    // then see childCount > 0 and do not show it again.
                    bannerContainer.visibility = View.GONE
                }

                // Добавляем view в контейнер
                bannerContainer.addView(view)

                // Показываем баннер
                bannerContainer.visibility = View.VISIBLE
            }
        } ?: run {
            // The caller filters the list first, so this branch runs only when the list passed in
            // has no active ad.
            Log.d("AdDebug", "Нет баннера с target=3 и status=1")
            bannerContainer.removeAllViews()
            bannerContainer.visibility = View.GONE
        }
    }

    /**
     * Показывает баннер с target=5.
     */
    private fun showBannerIfTarget5(adBanner: AdBanner, upperBannerContainer: ViewGroup) {
        if (currentBannerTarget5 == null) {
            val availableBanners = adBanner.ad.filter { it.status == "1" }
            currentBannerTarget5 = availableBanners.randomOrNull()
        }

        currentBannerTarget5?.let { banner ->
            Log.d("AdDebug", "Показываем баннер с target=5: ${banner.title}")

            // Раздуваем разметку только если контейнер пуст
            if (upperBannerContainer.childCount == 0) {
                val view = layoutInflater.inflate(R.layout.banner_type_5, upperBannerContainer, false)

                val ivBanner = view.findViewById<ImageView>(R.id.ivBanner)

                // Загружаем изображение
                Glide.with(this).load(banner.imgurl).into(ivBanner)

                // Обработчик клика
                ivBanner.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(banner.url))
                    startActivity(intent)
                }

                // Добавляем баннер в контейнер
                upperBannerContainer.addView(view)

                // Показываем контейнер
                upperBannerContainer.visibility = View.VISIBLE
            }
        } ?: run {
            Log.d("AdDebug", "Нет баннера с target=5 и status=1")
            upperBannerContainer.removeAllViews()
            upperBannerContainer.visibility = View.GONE
        }
    }

    /**
     * Метод для перезагрузки новостей.
     */
    protected abstract fun reloadNews()

    /**
     * Настройка observeViewModel.
     */
    protected abstract fun observeViewModel()

    /**
     * Инициализация ViewBinding.
     */
    protected abstract fun initBinding(inflater: LayoutInflater, container: ViewGroup?)

    /**
     * Получение объекта ViewBinding.
     */
    protected abstract val binding: B

    /**
     * Получение RecyclerView для данного фрагмента.
     */
    protected abstract val recyclerView: RecyclerView

    /**
     * Получение SwipeRefreshLayout для данного фрагмента.
     */
    protected abstract val swipeRefreshLayout: SwipeRefreshLayout?

    /**
     * Получение адаптера для данного фрагмента.
     */
    protected abstract val adapter: A
}
