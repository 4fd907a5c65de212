/*
 * These are the four values a TranslatorDispatchRequest holds in its status field.
 */
package com.example.neeyan.ui.services

enum class TranslatorDispatchStatus {
    PENDING,
    ACCEPTED,
    DONE,
    REJECTED
}
