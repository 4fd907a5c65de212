/*
 * Each call passes the request captured at construction to onEditRequest; the callback itself
 * takes no arguments.
 */
package com.example.neeyan.ui.services

class EditRequestFromCardAction(
    private val onEditRequest: (TranslatorRequest) -> Unit,
    private val request: TranslatorRequest,
) : () -> Unit {
    override fun invoke() {
        onEditRequest(request)
    }
}
