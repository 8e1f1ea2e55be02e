/*
 * Stateless no-argument callback that does nothing, standing in as an empty action.
 */
package org.jallenia.ui.adapters

object NoOpAction3 : () -> Unit {
    override fun invoke(): Unit {}
}
