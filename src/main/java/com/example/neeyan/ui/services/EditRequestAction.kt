/*
 * Wraps a request and onEditRequest into a no-argument callback that forwards the request.
 */
package com.example.neeyan.ui.services

class EditRequestAction(
    private val onEditRequest: (TranslatorRequest) -> Unit,
    private val request: TranslatorRequest,
) : () -> Unit {
    override fun invoke() = onEditRequest(request)
}
