/*
 * Bundles ad records with string-keyed position and project lookup lists.
 */
package org.jallenia.data.models

import java.io.Serializable

data class AdBanner(
        val position: Map<String, List<String>>,
        val ad: List<Ad>,
        val project: Map<String, List<String>>
): Serializable
