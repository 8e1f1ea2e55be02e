/*
 * Shows a list of picked attachment URIs as centre-cropped previews loaded with Glide, each with a
 * remove button. The adapter only reads the list it was given. onRemoveClicked receives the URI,
 * and any change to the displayed list must be made and announced by the caller.
 */
package org.jallenia.ui.send_error_fragment

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import org.jallenia.R

class AttachmentsAdapter(
    private val items: List<Uri>,
    private val onRemoveClicked: (Uri) -> Unit
) : RecyclerView.Adapter<AttachmentsAdapter.AttachmentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_attachment, parent, false)
        return AttachmentViewHolder(view)
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        val uri = items[position]
        Glide.with(holder.itemView.context)
            .load(uri)
            .centerCrop()
            .into(holder.ivPreview)

        // The listener is set again on every bind, so a recycled holder reports the URI it
        // currently shows, not one from an earlier position.
        holder.btnRemove.setOnClickListener {
            onRemoveClicked(uri)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Both views are looked up once per holder rather than on every bind.
     */
    inner class AttachmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPreview: ImageView = view.findViewById(R.id.ivPreview)
        val btnRemove: ImageButton = view.findViewById(R.id.btnRemove)
    }
}
