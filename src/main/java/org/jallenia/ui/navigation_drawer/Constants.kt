/*
 * Holds one compile-time string constant for a policy page address.
 */
package org.jallenia.ui.navigation_drawer

object Constants {
    const val CONFIDENTIAL_POLICY_URL = "https://portal.example/policy/?from=app.ios"
}
