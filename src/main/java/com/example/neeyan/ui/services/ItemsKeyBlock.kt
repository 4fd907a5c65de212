package com.example.neeyan.ui.services

// Maps a list index to the key of the item at that index.
class ItemsKeyBlock(private val key: (Any?) -> Any, private val items: List<Any?>): Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // Throws if index is outside items. key must return a non-null value.
        return key.invoke(items.get(index))
    }
}
