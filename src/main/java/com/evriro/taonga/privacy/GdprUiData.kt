/*
 * Bundles the first and second consent layer display data together.
 */
package com.evriro.taonga.privacy

data class GdprUiData(
    val firstLayer: FirstLayerUiData,
    val secondLayer: SecondLayerUiData
)
