/*
 * Watches one directory for CREATE events and passes the name of each created entry to the
 * callback given at construction.
 */
package com.evriro.taonga.emergency

import android.os.FileObserver
import java.io.File

internal class FileCreationObserver: FileObserver {
    constructor(dir: File, action: (String) -> Unit): super(dir, FileObserver.CREATE)  {
        this.action = action
    }

    constructor(dir: String, action: (String) -> Unit): super(dir, FileObserver.CREATE) {
        this.action = action
    }

    override fun onEvent(event: Int, path: String?) {
        // Events with a null path are ignored.
        path?.let { action.invoke(it) }
    }

    private val action: (String) -> Unit
}
