/*
 * Collects the services route strings as constants; each one matches a route literal that
 * ServicesNavHost registers, and the last two carry {id} and {mode} placeholders.
 */
package com.example.neeyan

object ServiceRoutes {
    const val HOME = "services/home"
    const val SIGN = "services/sign"
    const val TTS  = "services/tts"
    const val URGENT  = "services/urgent"
    const val TRANSLATOR_ONLINE  = "services/translator_online"
    const val TRANSLATOR_DISPATCH  = "services/translator_dispatch"

    const val SIGN_FORM = "services/sign_form/{id}?mode={mode}"
    const val TRANSLATOR_DISPATCH_DETAILS = "services/translator_dispatch_details/{id}?mode={mode}"
}
