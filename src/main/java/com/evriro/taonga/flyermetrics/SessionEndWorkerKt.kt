/*
 * Work tag and input-data keys that pair SessionEndWorker with its callers.
 */
package com.evriro.taonga.flyermetrics

const val TAG_WORKER_SESSION_END = "FlyerMetricsSessionEndWorker"
const val DATA_SESSION_ID = "session_id"
const val DATA_SESSION_TOKEN = "session_buf"
