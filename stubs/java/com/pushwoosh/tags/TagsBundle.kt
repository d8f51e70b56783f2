/* Part of the Pushwoosh replacement (see com.pushwoosh.Pushwoosh): tag bundles and their builders. */
package com.pushwoosh.tags

import java.util.Date

class TagsBundle private constructor(val map: Map<String, Any?>) {
    /**
     * Only ints, booleans and dates go in; Pushwoosh's Builder also takes strings and lists.
     */
    class Builder {
        private val map = LinkedHashMap<String, Any?>()
        fun putInt(key: String, value: Int) = apply { map[key] = value }
        fun putBoolean(key: String, value: Boolean) = apply { map[key] = value }
        fun putDate(key: String, value: Date) = apply { map[key] = value }
        fun build() = TagsBundle(LinkedHashMap(map))
    }

    override fun toString() = map.toString()
}

object Tags {
    @JvmStatic fun intTag(key: String, value: Int) = TagsBundle.Builder().putInt(key, value).build()
    @JvmStatic fun booleanTag(key: String, value: Boolean) = TagsBundle.Builder().putBoolean(key, value).build()
}
