/*
 * Zero-argument callback that binds one request to the details handler, so a card click can pass
 * it on.
 */
package com.example.neeyan.ui.services

internal class OpenDetailsCardAction(
    private val onOpenDetails: (TranslatorRequest) -> Unit,
    private val request: TranslatorRequest,
): Function0<Unit> {
    override fun invoke() {
        onOpenDetails.invoke(request)
    }
}
