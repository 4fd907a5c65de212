/*
 * Declares a file-private singleton function that accepts any non-null value and always returns
 * null.
 */
package com.example.neeyan.ui.services

private object TranslatorItemKeyType : Function1<Any, Void?> {
    override fun invoke(item: Any): Void? = null
}
