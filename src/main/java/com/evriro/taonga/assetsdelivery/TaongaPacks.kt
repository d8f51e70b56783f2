/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package com.evriro.taonga.assetsdelivery

class TaongaPacks
