/*
 * Holds the shared state of news screens as LiveData: the news list, error text, session id and ad
 * banner. Each is exposed read-only over a mutable backing field. Subclasses implement loadNews
 * and fill the news and session state through the protected fields and the two helpers, which post
 * values so they can run off the main thread.
 */
package org.jallenia.ui.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.jallenia.data.models.AdBanner
import org.jallenia.utils.pref.PreferenceHelper

abstract class BaseNewsViewModel<T>(application: Application) : AndroidViewModel(application) {

    protected val prefHelper = PreferenceHelper(application)

    private val _adBanner = MutableLiveData<AdBanner?>()
    val adBanner: LiveData<AdBanner?> = _adBanner

    protected val _news = MutableLiveData<List<T>>()
    val news: LiveData<List<T>> = _news

    protected val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    protected val _userSessionId = MutableLiveData<String?>()
    val userSessionId: LiveData<String?> = _userSessionId

    /**
     * Загружает новости.
     */
    abstract fun loadNews(reset: Boolean = false)

    /**
     * A null id is ignored entirely. Otherwise the id is saved to preferences before it is posted
     * to observers.
     */
    protected fun postSessionId(sessionId: String?) {
        sessionId?.let {
            prefHelper.saveSessionId(it)
            _userSessionId.postValue(it)
        }
    }

    /**
     * The provider is invoked only when caching is enabled. If caching is disabled, news keeps its
     * current value.
     */
    protected fun loadFromCacheIfAvailable(cacheProvider: () -> List<T>) {
        if (prefHelper.isCacheEnabled) {
            val cached = cacheProvider()
            _news.postValue(cached)
        }
    }
}
