/*
 * Carries the text, button labels, categories and request key for a second consent layer,
 * overriding equality so the categories array is compared by content rather than by reference.
 */
package com.evriro.taonga.privacy

data class SecondLayerUiData(
	val title: String,
	val descr: String,
	val btnAcceptLabel: String,
	val btnSaveLabel: String,
	val categories: Array<GdprCategoryUiData>,
	val requestKey: String,
) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as SecondLayerUiData

		if (title != other.title) return false
		if (descr != other.descr) return false
		if (btnAcceptLabel != other.btnAcceptLabel) return false
		if (btnSaveLabel != other.btnSaveLabel) return false
		if (!categories.contentEquals(other.categories)) return false
		return requestKey == other.requestKey
	}

	override fun hashCode(): Int {
		var result = title.hashCode()
		result = 31 * result + descr.hashCode()
		result = 31 * result + btnAcceptLabel.hashCode()
		result = 31 * result + btnSaveLabel.hashCode()
		// Fields are folded in with factor 31, matching equals so content-equal instances hash
		// alike.
		result = 31 * result + categories.contentHashCode()
		result = 31 * result + requestKey.hashCode()
		return result
	}
}
