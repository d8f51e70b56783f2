/*
 * Exposes creation events from a FileCreationObserver on one directory as a Flow of names; each
 * collection starts its own observer and stops it when the collector cancels.
 */
package com.evriro.taonga.emergency

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import timber.log.Timber

fun watchNewFilesInDir(dirPath: String): Flow<String> = callbackFlow {
    // The buffer applied below gives this channel room for ten names and drops the oldest when
    // full, so the send never holds up the observer callback.
    val fileObserver = FileCreationObserver(dirPath) { dirName ->
        channel.trySendBlocking(dirName)
    }
    fileObserver.startWatching()
    Timber.d("File observer started")
    awaitClose {
        Timber.d("Stopping file observer")
        fileObserver.stopWatching()
    }
}.buffer(10, BufferOverflow.DROP_OLDEST)
