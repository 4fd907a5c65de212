/*
 * Returns null for every item, including null, and ignores its argument.
 */
package com.example.neeyan.ui.services

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
