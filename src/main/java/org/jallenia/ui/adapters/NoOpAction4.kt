/*
 * Stateless callback with an empty invoke, usable wherever an action is required.
 */
package org.jallenia.ui.adapters

object NoOpAction4 : () -> Unit {
    override fun invoke(): Unit {}
}
