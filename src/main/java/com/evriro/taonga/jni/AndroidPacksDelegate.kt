/*
 * Install-time pack handling: subscribing to pack status throws, and the storage method is always
 * 1 whatever the pack name.
 */
package com.evriro.taonga.jni

class AndroidPacksDelegate: DelegateBase() {

    fun subscribeToPackStatus(packName: String): Unit = throw Error("install-time packs should not listen to pack status")

    fun getPackStorageMethod(packName: String): Int = 1

}
