package com.example.neeyan.ui.services

/** Adapts the per-item `key` lambda to the `(Int) -> Any` shape LazyList expects, indexing
 *  into [items] itself. */
class TranslatorItemKey3(
    private val key: (TranslatorRequest) -> Any,
    private val items: List<TranslatorRequest>,
) : Function1<Int, Any> {
    /**
     * LazyList keys must be unique across items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
