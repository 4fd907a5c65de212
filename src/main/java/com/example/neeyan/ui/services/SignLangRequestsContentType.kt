/*
 * Maps a list index to the content type of the request stored at that position.
 */
package com.example.neeyan.ui.services

private class SignLangRequestsContentType(
    private val contentType: (TranslatorRequest) -> Any?,
    private val items: List<TranslatorRequest>,
) {

    operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
