/*
 * A shared no-argument callback that does nothing, kept as a separate object from NoOpAction.
 */
package com.example.neeyan.ui.services

object NoOpDismissAction : () -> Unit {
    override fun invoke() = Unit
}
