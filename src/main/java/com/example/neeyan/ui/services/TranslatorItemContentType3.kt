package com.example.neeyan.ui.services

/** Adapts the per-item `contentType` lambda to the `(Int) -> Any?` shape LazyList expects,
 *  indexing into [items] itself. */
class TranslatorItemContentType3(
    private val contentType: (TranslatorRequest) -> Any?,
    private val items: List<TranslatorRequest>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws IndexOutOfBoundsException, so items must cover every index the
     * list asks for.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
