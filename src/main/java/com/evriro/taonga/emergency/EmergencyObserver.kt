package com.evriro.taonga.emergency

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import timber.log.Timber

fun watchNewFilesInDir(dirPath: String): Flow<String> =
    callbackFlow {
        val observer = FileCreationObserver(dirPath) {
            // buffer() fuses into this channel, so the send never blocks. Past 10 pending names,
            // the oldest is dropped.
            channel.trySendBlocking(it)
        }
        observer.startWatching()
        // The check skips building log messages when no Timber tree is planted.
        if (Timber.treeCount != 0) Timber.d("File observer started")
        awaitClose {
            if (Timber.treeCount != 0) Timber.d("Stopping file observer")
            observer.stopWatching()
        }
    }.buffer(capacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
