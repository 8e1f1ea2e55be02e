/*
 * Resumes a row's osmdroid MapView when the row is attached to the window and pauses it when the
 * row is detached. Rows without an R.id.mapView_item view are ignored.
 */
package org.jallenia.ui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.jallenia.R
import org.osmdroid.views.MapView

class MapViewAttachListener : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
        val mv = view.findViewById<MapView?>(R.id.mapView_item)
        mv?.onResume()
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        val mv = view.findViewById<MapView?>(R.id.mapView_item)
        mv?.onPause()
    }

}
