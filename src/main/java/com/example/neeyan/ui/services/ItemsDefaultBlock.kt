package com.example.neeyan.ui.services

// Default content type for every list item: none.
object ItemsDefaultBlock : Function1<Any?, Nothing?> {
    /**
     * Ignores the item, so every item, null included, gets the same result.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
