package com.evriro.taonga.support

import androidx.annotation.StringDef

/** Type of the Helpshift page to show.
 *
 * - FAQ is all docs data related to Helpshift FAQs
 * - Conversation is the chat page
 */
@Retention(AnnotationRetention.RUNTIME)
@StringDef(SupportType.Conversation, SupportType.FAQ)
internal annotation class SupportType {
    /**
     * These strings are passed as the hs_type extra and compared in SupportActivity, so callers
     * must use these exact values.
     */
    companion object {
        internal const val Conversation = "Conversation"
        internal const val FAQ = "Faq"
    }
}
