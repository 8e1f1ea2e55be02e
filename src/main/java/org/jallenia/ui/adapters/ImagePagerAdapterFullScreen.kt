package org.jallenia.ui.adapters

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView
import unnamed.GalleryImage

/**
 * Full-screen gallery pages (ViewPager2): one zoomable PhotoView per image, fitted to the centre
 * on a black background. The image is used, or its thumb when the image is missing.
 */
class ImagePagerAdapterFullScreen(
    private val images: List<GalleryImage>
) : RecyclerView.Adapter<ImagePagerAdapterFullScreen.PhotoViewHolder>() {

    inner class PhotoViewHolder(val photoView: PhotoView) : RecyclerView.ViewHolder(photoView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        // ViewPager2 requires every page to fill the pager.
        val photoView = PhotoView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundColor(Color.BLACK)
        }
        return PhotoViewHolder(photoView)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val image = images[position]
        Glide.with(holder.photoView)
            .load(image.image ?: image.thumb)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.photoView)
    }

    override fun getItemCount(): Int = images.size
}
