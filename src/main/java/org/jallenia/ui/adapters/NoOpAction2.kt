/*
 * Stateless callback whose invoke does nothing, for places needing an empty action.
 */
package org.jallenia.ui.adapters

object NoOpAction2 : () -> Unit {
    override fun invoke(): Unit {}
}
