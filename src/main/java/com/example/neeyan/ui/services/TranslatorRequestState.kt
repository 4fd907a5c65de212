/*
 * These are the states of a TranslatorRequest; the fourth is CANCEL, where
 * TranslatorDispatchStatus has REJECTED.
 */
package com.example.neeyan.ui.services

enum class TranslatorRequestState { PENDING, ACCEPTED, DONE, CANCEL }
