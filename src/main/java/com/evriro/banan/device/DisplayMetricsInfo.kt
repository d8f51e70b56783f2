/*
 * Holds screen geometry: pixel dimensions, density, aspect ratio, diagonal size and cutout insets,
 * and lets Jackson skip unknown JSON fields.
 */
package com.evriro.banan.device

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DisplayMetricsInfo(
    val pixelSizeX: Int,
    val pixelSizeY: Int,
    val dpi: Int,
    val aspectRatio: Float,
    val aspectRatioStr: String,
    val screenSizeInch: Float,
    val cutoutPaddingLeft: Int,
    val cutoutPaddingTop: Int,
    val cutoutPaddingRight: Int,
    val cutoutPaddingBottom: Int,
)
