/*
 * Declares one interface through which callers obtain a TaongaApp and a TaongaActivity.
 */
package com.evriro.taonga

interface AndroidProvider {
    fun application(): TaongaApp
    fun activity(): TaongaActivity
}
