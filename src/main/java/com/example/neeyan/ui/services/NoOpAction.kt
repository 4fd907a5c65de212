/*
 * A single shared no-argument callback that does nothing and returns Unit.
 */
package com.example.neeyan.ui.services

object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
