/*
 * Texts, links and button labels for the first consent layer.
 */
package com.evriro.taonga.privacy

data class FirstLayerUiData(
    val title: String,
    val descr: String,
    val termsUrl: String,
    val privacyUrl: String,
    val btnAcceptLabel: String,
    val btnDetailLabel: String
)
