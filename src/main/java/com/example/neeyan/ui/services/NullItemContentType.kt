/*
 * Stateless singleton function whose result never depends on the request it receives.
 */
package com.example.neeyan.ui.services

/** Constant (`{ null }`) per-item `contentType`. */
object NullItemContentType : Function1<TranslatorRequest, Any?> {
    override fun invoke(item: TranslatorRequest): Any? = null
}
