/*
 * Event name that SessionEndWorker sends when a client session ends.
 */
package com.evriro.taonga.flyermetrics

const val SESSION_END_EVENT = "client_session_end"
