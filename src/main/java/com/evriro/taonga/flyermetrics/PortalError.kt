/*
 * One error entry in a portal reply; message may be absent.
 */
package com.evriro.taonga.flyermetrics

data class PortalError(val code: String, val message: String?)
