/*
 * A content-type function that returns null for every request, including a null one.
 */
package com.example.neeyan.ui.services

private object SignLangRequestsNullContentType {

    operator fun invoke(item: TranslatorRequest?) = null

}
