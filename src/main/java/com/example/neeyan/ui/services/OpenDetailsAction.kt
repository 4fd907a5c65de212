/*
 * Calls onOpenDetails with the request captured at construction, each time it is invoked.
 */
package com.example.neeyan.ui.services

class OpenDetailsAction(
    private val onOpenDetails: (TranslatorRequest) -> Unit,
    private val request: TranslatorRequest,
) : () -> Unit {
    override fun invoke() {
        onOpenDetails(request)
    }
}
