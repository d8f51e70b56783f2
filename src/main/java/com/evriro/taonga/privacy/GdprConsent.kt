/*
 * Holds the per-category consent choices, compared by array content instead of identity.
 */
package com.evriro.taonga.privacy

data class GdprConsent(val categories: Array<GdprConsentCategory>) {

    /**
     * Arrays compare by reference by default; contentEquals makes same-order equal categories
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GdprConsent

        return categories.contentEquals(other.categories)
    }

    override fun hashCode(): Int {
        return categories.contentHashCode()
    }
}
