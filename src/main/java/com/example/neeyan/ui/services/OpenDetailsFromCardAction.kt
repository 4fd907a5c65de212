/*
 * Holds a request and forwards it to onOpenDetails on every call, taking no arguments itself.
 */
package com.example.neeyan.ui.services

class OpenDetailsFromCardAction(
    private val onOpenDetails: (TranslatorRequest) -> Unit,
    private val request: TranslatorRequest,
) : () -> Unit {
    override fun invoke() {
        onOpenDetails(request)
    }
}
