/*
 * Maps a list index to the key of the request stored at that position.
 */
package com.example.neeyan.ui.services

private class SignLangRequestsItemKey(
    private val key: (TranslatorRequest) -> Any,
    private val items: List<TranslatorRequest>,
) {

    operator fun invoke(index: Int): Any {
        return key(items[index])
    }

}
