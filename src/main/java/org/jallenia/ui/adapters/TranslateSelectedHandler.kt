/*
 * Handles a language version being picked in a news item. It logs its id, project and both
 * language fields to analytics, clears the activity-scoped DetailsViewModel's news list, and then
 * opens the details screen for that id and project.
 */
package org.jallenia.ui.adapters

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import org.jallenia.R
import org.jallenia.ui.details.DetailsViewModel
import unnamed.Translate

class TranslateSelectedHandler(
    private val adapter: NextNewsAdapter,
    private val holder: NextNewsAdapter.NextNewsViewHolder
) : (Translate) -> Unit {
    override fun invoke(selectedTranslate: Translate) {
        adapter.firebaseAnalytics.logEvent("language_selected", Bundle().apply {
            putString("selected_id", selectedTranslate.id)
            putString("selected_project", selectedTranslate.project)
            putString("selected_lang_text", selectedTranslate.langText)
            putString("selected_lang", selectedTranslate.lang)
        })
        // Only id and project reach the details screen; the language fields go solely to
        // analytics.
        val bundle = bundleOf("id" to selectedTranslate.id, "project" to selectedTranslate.project)
        (holder.itemView.context as? FragmentActivity)?.let { activity ->
            ViewModelProvider(activity).get(DetailsViewModel::class.java).clearNewsList()
            // Runs only when the item view's context is a FragmentActivity; otherwise nothing
            // happens after logging.
            holder.itemView.findNavController().navigate(R.id.detailsFragment, bundle)
        }
    }
}
