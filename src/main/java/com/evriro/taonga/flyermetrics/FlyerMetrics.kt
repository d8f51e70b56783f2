/*
 * Posts one named metrics event as JSON to a per-event stats endpoint, with the session token in a
 * header, and traces what happens. sendEvent builds the body, runs the blocking HTTP call on the
 * IO dispatcher and parses any reply into PortalResponse. Network, HTTP and reply-parsing failures
 * are only traced, never thrown to the caller.
 */
package com.evriro.taonga.flyermetrics

import com.evriro.taonga.Dependencies
import com.evriro.taonga.jni.NativeTrace
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object FlyerMetrics {
  /** What the delegate last handed over: the device info JSON, the device id and the session token. */
  @Volatile var deviceInfo: String? = null
    private set
  @Volatile var deviceId: String? = null
    private set
  @Volatile var sessionToken: String? = null
    private set

  fun setDeviceInfo(info: String) {
    deviceInfo = info
  }

  fun setDeviceId(id: String) {
    deviceId = id
  }

  fun setSessionToken(token: String) {
    sessionToken = token
  }

  suspend fun sendEvent(
      sessionToken: String,
      eventName: String,
      eventTime: String,
      eventJson: String
  ) {
    NativeTrace.nativeTrace("flyer event $eventName @$eventTime - $eventJson")
    val body = JSONObject().apply {
      put("event_name", eventName)
      put("event_time", eventTime)
      // eventJson must parse as a JSON object; otherwise JSONObject throws here, before any
      // request, and nothing in this method catches it.
      put("event_data", JSONObject(eventJson))
    }.toString()
    // The event name becomes the last path segment, e.g. client_session_end posts to
    // .../stat/client_session_end.
    val url = "https://stats.example/portal/stat/$eventName"
    val request = Request.Builder()
        .url(url)
        .header("X-Session-Token", sessionToken)
        .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
        .build()

    NativeTrace.nativeTrace("flyer request - ${request.method} ${request.url} $body")
    // execute() blocks the thread, so it runs on the IO dispatcher and the caller resumes after
    // the response is handled.
    withContext(Dispatchers.IO) {
      runCatching {
        Dependencies.http.newCall(request).execute()
      }.onFailure {
        NativeTrace.nativeTrace(it, "error sending request $url")
      }
          .getOrNull()
          ?.use { response ->
            if (!response.isSuccessful) {
              NativeTrace.nativeTrace("request $url fail - $response")
              // Leaves the whole withContext block; use still closes the response first.
              return@withContext
            }
            val parsed = response.body?.charStream()?.let { reader ->
              runCatching {
                Dependencies.jsonMapper.readValue(reader, PortalResponse::class.java)
              }.onFailure {
                NativeTrace.nativeTrace(it, "unable to parse response $url - $reader")
              }
            }?.getOrNull()
            // A missing body or unparseable JSON stops here, after only the trace above.
            if (parsed == null) return@use
            // Both a null and an empty errors list count as success.
            if (parsed.errors.isNullOrEmpty())
              NativeTrace.nativeTrace("request $url success - ${parsed.data}")
            else
              NativeTrace.nativeTrace("request $url fail - ${parsed.errors}")
          }
    }
  }
}

/*
 * Event name that SessionEndWorker sends when a client session ends.
 */
const val SESSION_END_EVENT = "client_session_end"

/** This instant as ISO-8601 in UTC with milliseconds, e.g. 2024-05-01T12:00:00.000Z. */
fun Date.toIso8601Utc(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(this)
