package org.jallenia.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import org.jallenia.databinding.ItemImagePagerBinding
import unnamed.GalleryImage

/**
 * Pages of an inline gallery (ViewPager2). Each page shows the image, or its thumb when the image
 * is missing; a tap on a page reports that page's position to onClick.
 */
class ImagePagerAdapter(
    private val onClick: (Int) -> Unit,
    private val images: List<GalleryImage?>
) : RecyclerView.Adapter<ImagePagerAdapter.ImageViewHolder>() {

    inner class ImageViewHolder(val binding: ItemImagePagerBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val binding = ItemImagePagerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ImageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val image = images[position]
        Glide.with(holder.binding.imageView)
            .load(image?.image ?: image?.thumb)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.binding.imageView)

        holder.binding.root.setOnClickListener {
            onClick(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount(): Int = images.size
}
