package com.evriro.taonga

import java.security.Permission

/** What `exitProcess` becomes while [exitStatusOf] runs: Android ends the process, a test JVM must not. */
class ProcessExit(val status: Int) : SecurityException("exit $status")

/** Runs [block], which must end the process, and gives the exit status it asked for. */
fun exitStatusOf(block: () -> Unit): Int {
    val previous = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int) = throw ProcessExit(status)
    })
    try {
        block()
    } catch (e: Throwable) {
        generateSequence(e) { it.cause }.filterIsInstance<ProcessExit>().firstOrNull()?.let { return it.status }
        throw e
    } finally {
        System.setSecurityManager(previous)
    }
    throw AssertionError("the process did not exit")
}
