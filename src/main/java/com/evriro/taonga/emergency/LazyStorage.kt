/*
 * Holds items by string id and returns a Deferred for each lookup. The Deferred is completed at
 * once if the item is already saved, or later when save stores it. Both public methods lock on the
 * instance.
 */
package com.evriro.taonga.emergency

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal class LazyStorage<T> {
    private val storage = mutableMapOf<String, T>()
    private val requests = mutableMapOf<String, MutableList<CompletableDeferred<T>>>()

    @Synchronized
    fun get(id: String): Deferred<T> {
        val request = CompletableDeferred<T>()
        storage[id]?.let {
            request.complete(it)
        } ?: run {
            addRequest(id, request)
        }
        return request
    }

    @Synchronized
    fun save(id: String, item: T) {
        storage[id] = item
        // Completed waiters are dropped, so a later save with the same id only overwrites the
        // item.
        requests.remove(id)?.let {
            it.forEach {
                it.complete(item)
            }
        }
    }

    private fun addRequest(id: String, request: CompletableDeferred<T>) = requests.getOrPut(id, ::mutableListOf).add(request)
}
