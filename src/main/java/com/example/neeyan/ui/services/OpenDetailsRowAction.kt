/*
 * Wraps the details handler with a fixed request as a no-argument callback for a row.
 */
package com.example.neeyan.ui.services

internal class OpenDetailsRowAction(
    private val onOpenDetails: (TranslatorRequest) -> Unit,
    private val request: TranslatorRequest,
): Function0<Unit> {
    override fun invoke() {
        onOpenDetails.invoke(request)
    }
}
