/*
 * Handles a Storynet item being picked in a news item. It logs an analytics event with the item's
 * id and project, clears the activity-scoped DetailsViewModel's news list, and then navigates to
 * the details screen with the same id and project.
 */
package org.jallenia.ui.adapters

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import org.jallenia.R
import org.jallenia.ui.details.DetailsViewModel
import unnamed.Storynet

class StorynetSelectedHandler(
    private val adapter: NextNewsAdapter,
    private val holder: NextNewsAdapter.NextNewsViewHolder
) : (Storynet) -> Unit {
    override fun invoke(selectedStory: Storynet) {
        adapter.firebaseAnalytics.logEvent("storynet_item_selected", Bundle().apply {
            putString("selected_id", selectedStory.id)
            putString("selected_project", selectedStory.project)
        })
        val bundle = bundleOf("id" to selectedStory.id, "project" to selectedStory.project)
        (holder.itemView.context as? FragmentActivity)?.let { activity ->
            ViewModelProvider(activity).get(DetailsViewModel::class.java).clearNewsList()
            // Clearing comes first so the shared view model holds no earlier list when details
            // opens. If the context is not a FragmentActivity, neither step runs, though the event
            // is already logged.
            holder.itemView.findNavController().navigate(R.id.detailsFragment, bundle)
        }
    }
}
