/*
 * What the support screens take: metadata, custom issue fields (name to type and value) and tags.
 */
package com.evriro.taonga.support

typealias HsMetadata = Map<String, String>
typealias HsCif = Map<String, Map<String, String>>
typealias HsTags = Array<String>
typealias HsSupportInfo = Triple<HsMetadata, HsCif, HsTags?>
