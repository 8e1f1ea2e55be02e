/*
 * Stateless callback that does nothing when invoked, used as an empty action.
 */
package org.jallenia.ui.adapters

object NoOpAction1 : () -> Unit {
    override fun invoke(): Unit {}
}
