package unnamed

import java.io.Serializable
import org.jallenia.data.models.AdBanner
import org.jallenia.data.models.UserSession

/**
 * Answer of the news and newsnext requests. Every part may be absent. gallery and cast are keyed
 * by the N of the aki_gallery_insert_placeN / aki_casts_insert_placeN divs in news.text. The
 * whole object goes into a Bundle, so every field type must be Serializable too.
 */
data class DetailsNewsInfo(
    val news: News?,
    val options: OptionsForDetails?,
    val translate: List<Translate>?,
    val storynet: List<Storynet>?,
    val gallery: Map<String, GalleryItem>?,
    val cast: Map<String, CastItem>?,
    val prevnext: Prevnext?,
    val adbanner: List<AdBanner>?,
    val user: UserSession?
) : Serializable
