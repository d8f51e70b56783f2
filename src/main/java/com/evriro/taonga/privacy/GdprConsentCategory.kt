/*
 * Records whether the user consented to the category with this id.
 */
package com.evriro.taonga.privacy

data class GdprConsentCategory(val id: String, val hasConsent: Boolean)
