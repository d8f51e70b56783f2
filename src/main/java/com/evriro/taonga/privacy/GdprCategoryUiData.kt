/*
 * Display data for one consent category, including its essential flag and consent.
 */
package com.evriro.taonga.privacy

data class GdprCategoryUiData(
    val id: String,
    val title: String,
    val descr: String,
    val isEssential: Boolean,
    val hasConsent: Boolean
)
