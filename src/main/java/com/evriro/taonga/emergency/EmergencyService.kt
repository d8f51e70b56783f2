/*
 * Turns crash meta files into typed crash data and parses server responses, with Jackson doing the
 * JSON work. parseCrashData splits a meta file into key and value lines and unescapes the values.
 * It decodes the JSON-valued keys into maps or AuthInfo, then builds the error, client, device and
 * metadata records from them. Missing keys fall back to empty strings, -1 or fixed defaults. Both
 * parsers log any failure and return null instead of throwing.
 */
package com.evriro.taonga.emergency

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.core.math.MathUtils
import com.evriro.banan.utils.namedCoroutineContext
import com.evriro.taonga.CrashInfoRepo
import com.evriro.taonga.Dependencies
import com.evriro.taonga.alert.AlertActivity
import com.evriro.taonga.emergency.CrashlogApi.RequestResult.CrashlogAlreadyExists
import com.evriro.taonga.emergency.CrashlogApi.RequestResult.Error
import com.evriro.taonga.emergency.CrashlogApi.RequestResult.Success
import com.evriro.taonga.utils.externalStoragePath
import com.evriro.taonga.utils.getBuildDefine
import com.evriro.taonga.utils.publicStoragePath
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.PrintStream
import java.io.RandomAccessFile
import java.net.URLEncoder
import java.util.zip.GZIPOutputStream
import kotlin.properties.Delegates
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber
import unnamed.e


const val CRASHLOG_DIR_NAME = "crashlog"
const val LOG_DIR_NAME = "log"
const val LOG_MAX_LEN = 10000000L
const val CRASH_LEVEL_FATAL = 100
/**
 * Seven days in seconds: 24 * 60 * 60 * 7 = 604800.
 */
private const val CRASH_LIFE_TIME_SEC = 24 * 60 * 60 * 7 // max crash lifetime in local storage
private const val MAX_CRASHES_TO_SEND = 3 // max reports to send

const val IPC_CRASHLOG_ID = "crashlog_id"
const val IPC_CRASHLOG_SUPPORT_INFO = "crashlog_support_info"
const val IPC_CRASHLOG_URL = "crashlog_url"
const val IPC_CRASH_MESSAGE = "crash_message"
const val MSG_GET_CRASHLOG_SUPPORT_INFO = 1

/**
 * Drops each single backslash and keeps the character after it, except that an escaped n becomes a
 * newline. For example, a\nb gives a, line break, b, and two backslashes give one; a lone trailing
 * backslash is dropped, and an escaped t stays a plain t.
 */
private fun String.unescape(): String {
    val result = StringBuilder()
    var escapeCounter = 0
    for (nextChar in this) {
        if (escapeCounter == 0 && nextChar == '\\') {
            escapeCounter++
        } else {
            when {
                escapeCounter != 0 && nextChar == 'n' -> result.append('\n')
                else -> result.append(nextChar)
            }
            escapeCounter = 0
        }
    }
    return result.toString()
}

internal fun ObjectMapper.parseCrashData(entry: CrashlogEntry): CrashData? {
    // The TypeReference makes readValue return a mutable string-keyed map, which the apply block
    // below writes into.
    val type = object : TypeReference<HashMap<String, Any?>>() {}
    // Lines pair up as key then value. An odd last line, such as the empty string after a trailing
    // newline, forms a one-element chunk and is dropped. A repeated key keeps its last value.
    return try {
        // meta file holds alternating key and value lines
        val map = entry.metaFile.readText()
            .split("\n")
            .chunked(2)
            .filter { it.size == 2 }
            .associate { it[0] to it[1].unescape() }
        // These three values are JSON text; a missing key leaves the result null, while malformed
        // JSON throws and sends the whole parse to the catch.
        val authInfo = map["authInfo"]?.let {
            readValue(it, AuthInfo::class.java)
        }
        val deviceInfo: HashMap<String, Any?>? = map["deviceInfo"]?.let {
            readValue(it, type)
        }
        val memoryStats: HashMap<String, Any?>? = map["memoryStats"]?.let {
            readValue(it, type)
        }
        // errorMessage and crashMessage fall back on each other in opposite orders, so this record
        // prefers errorMessage and the metadata prefers crashMessage. isSecondary is true only for
        // the text true in any case.
        val errorInfo = ErrorInfo(
            type = map["errorType"] ?: "",
            position = map["errorPosition"] ?: "",
            message = map["errorMessage"] ?: map["crashMessage"] ?: "",
            time = map["errorTime"] ?: "",
            isSecondary = map["isSecondary"].toBoolean()
        )
        val clientInfo = ClientInfo(
            platformId = authInfo?.connectInfo?.platform_id ?: "",
            supportId = authInfo?.connectInfo?.support_id ?: "",
            gameBuild = map["versionName"] ?: "",
            buildType = map["buildType"] ?: "",
            deploy = authInfo?.connectInfo?.current_deploy?.deploy_version?.toString() ?: "",
            region = authInfo?.connectInfo?.region ?: "",
            appState = map["appState"] ?: "",
        )
        // Numbers go through toString then toIntOrNull, so 512 or "512" give 512, while 512.5 or a
        // missing key give -1.
        val deviceData = DeviceInfo(
            deviceMarketName = deviceInfo?.get("device_market_name")?.toString() ?: "",
            gpuName = deviceInfo?.get("gpu_name")?.toString() ?: "",
            wgpuBackend = deviceInfo?.get("wgpu_backend")?.toString() ?: "",
            glVersion = deviceInfo?.get("gl_version")?.toString() ?: "",
            vulkanVersion = deviceInfo?.get("vulkan_version")?.toString() ?: "",
            metalVersion = deviceInfo?.get("metal_version")?.toString() ?: "",
            availableMemoryMb = memoryStats?.get("availableMemoryMb")?.toString()?.toIntOrNull()
                ?: -1,
            nativeHeapMb = memoryStats?.get("nativeHeapMb")?.toString()?.toIntOrNull()
                ?: -1,
            nativeHeapAllocatedMb = memoryStats?.get("nativeHeapAllocatedMb")?.toString()
                ?.toIntOrNull() ?: -1,
            nativeHeapFreeMb = memoryStats?.get("nativeHeapFreeMb")?.toString()?.toIntOrNull()
                ?: -1,
            lastTrimLevel = memoryStats?.get("lastTrimLevel")?.toString()?.toIntOrNull()
                ?: -1,
            currentlyLowMemory = memoryStats?.get("currentlyLowMemory")?.toString().toBoolean(),
        )
        val crashInfo = CrashInfo(
            apiVersion = map["apiVersion"] ?: "",
            error = errorInfo,
            client = clientInfo,
            device = deviceData
        ).apply {
            // This must run after clientInfo is built. It writes into the same deviceInfo map that
            // crashMeta holds below. A non-numeric deploy, including the empty default, becomes 0.
            deviceInfo?.let {
                it["client_version"] = client.gameBuild
                it["deploy_version"] = client.deploy.toIntOrNull() ?: 0
            }
        }
        // Unlike most fields, deviceId defaults to unknown and tags to error; level comes from the
        // entry, not from the file.
        val crashMeta = CrashMetadata(
            device_id = map["deviceId"] ?: "unknown",
            info = deviceInfo,
            session_token = authInfo?.sessionToken ?: "",
            message = map["crashMessage"] ?: map["errorMessage"] ?: "",
            details = crashInfo,
            level = entry.level,
            error_time = map["errorTime"] ?: "",
            tags = map["errorTags"] ?: "error",
        )
        // A missing supportInfo becomes the text of an empty JSON object.
        val supportInfo = CrashAuxData(
            title = map["alertTitle"] ?: "",
            descr = map["alertDescr"] ?: "",
            supportInfo = map["supportInfo"] ?: "{}",
        )
        // A logNumber that is not an integer becomes null rather than failing the parse.
        CrashData(
            meta = crashMeta,
            aux = supportInfo,
            logSessionName = map["logSessionName"],
            logNumber = map["logNumber"]?.toIntOrNull(),
            logInitState = map["logInitState"],
            logDir = map["logDir"],
            logFlushResult = map["logFlushResult"],
            logTail = map["logTail"],
        )
    } catch (e: Throwable) {
        // Catching Throwable means read errors, bad JSON and any other failure all end here as
        // null.
        Timber.e(e, "Unable to parse meta file")
        null
    }
}

/**
 * Returns null for any text Jackson cannot map onto CrashlogApi.Response, logging the raw text
 * with the error.
 */
internal fun ObjectMapper.parseResponse(response: String): CrashlogApi.Response? = try {
    readValue(response, CrashlogApi.Response::class.java)
} catch (e: Throwable) {
    Timber.e(e, "Unable to parse response $response")
    null
}


/**
 * The service is its own CoroutineScope, so every launch, launchIn and handler job stops when
 * onDestroy calls cancel().
 */
class EmergencyService : Service(), CoroutineScope {
	override val coroutineContext = namedCoroutineContext("EmergencyService")

	private val crashInfoRepo = Dependencies.crashInfoRepo
	private val jsonMapper = Dependencies.jsonMapper
	private val http = Dependencies.http

	/**
	 * Assigned only after the crashlog directory exists; when onCreate returns early it stays
	 * unset, and any access to it throws.
	 */
	lateinit var crashlogStorage: CrashlogStorage
	/**
	 * Stays null until onCreate picks a root; while it is null, getLogDir and getLog cannot find
	 * any session log.
	 */
	private var logRoot: File? = null

	private val messenger = Messenger(IncomingHandler(this))

	/**
	 * Delegates.notNull throws if this is read before onCreate assigns it; onStartCommand reads it
	 * to choose between staying sticky and stopping.
	 */
	private var initSuccessful by Delegates.notNull<Boolean>()

	/**
	 * Replaced on every start command and compared as a string with a crash's logSessionName, so
	 * the sweep shows an alert only for a crash from this session; a missing extra gives -1.
	 */
	private var currentLogSessionName: Long? = null
	/** Completed by the first start command: the sweep, started in onCreate, may show an alert only after it. */
	private val firstStartCommand = CompletableDeferred<Unit>()

	override fun onCreate() {
		if (Timber.treeCount != 0) Timber.d("Initializing EmergencyService")
		if (Timber.treeCount != 0) Timber.d("ExternalStorageState: ${Environment.getExternalStorageState()}")

		// Null when there is no external storage path or the directory could not be created,
		// because exists() is checked after mkdirs().
		val crashlogRoot = this.externalStoragePath()?.resolve(CRASHLOG_DIR_NAME)
			?.also { it.mkdirs() }
			?.takeIf { it.exists() }
		if (crashlogRoot == null) {
			if (Timber.treeCount != 0) Timber.e("Can't initialize EmergencyService: crashlog directory unavailable")
			initSuccessful = false
			return
		}

		crashlogStorage = CrashlogStorage(crashlogRoot.absolutePath)

		// The "logPrivacy" build define picks the shared public path over the app's external path
		// for session logs.
		logRoot = if (getBuildDefine("logPrivacy") == "public") publicStoragePath() else this.externalStoragePath()

		watchNewFilesInDir(crashlogRoot.absolutePath)
			.onEach { file ->
				if (Timber.treeCount != 0) Timber.d("New crashlog found: $file")
				// A file whose level and id cannot be read becomes (null, null), so no alert
				// starts for it.
				val (level, crashId) = crashlogStorage.getCrashLevelAndId(file) ?: Pair(null, null)
				if (level == CRASH_LEVEL_FATAL && crashId != null) {
					startAlertActivity(crashId)
				}
				// A new crash is saved to the repository before upload; mayShowAlert is false
				// because any level-100 alert was already started just above.
				crashlogStorage.getCrashlog(file)?.let { crashlogEntry ->
					jsonMapper.parseCrashData(crashlogEntry)
						?.let { data ->
							crashInfoRepo.saveCrashMeta(crashlogEntry.crashId, data.meta)
							crashInfoRepo.saveCrashAuxData(crashlogEntry.crashId, data.aux)
							sendIfNeedAndRemoveCrashlog(crashlogEntry, data, mayShowAlert = false)
						}
				}
			}
			.cancellable()
			.catch { e(it) }
			.launchIn(this + Dispatchers.IO)

		// Kept as a Double, so expireThreshold is a Double that is compared with crashlog.date.
		val maxCrashDataAge = CRASH_LIFE_TIME_SEC * 1000.0 // 7 days in milliseconds
		val expireThreshold = System.currentTimeMillis() - maxCrashDataAge
		val allCrashlogs = crashlogStorage.getAllCrashlogs().toList()
		if (Timber.treeCount != 0) Timber.d("Found ${allCrashlogs.size} pending crashlogs")
		launch {
			var i = 0
			var firstFlag = true
			for (crashlog in allCrashlogs) {
				// At most three calls may return true, and only the first fresh entry may show an
				// alert. Example: five fresh entries that all return true are sent in order, and
				// the last two are removed unsent. Entries that are too old are always removed.
				if (i < MAX_CRASHES_TO_SEND && crashlog.date >= expireThreshold) {
					if (sendIfNeedAndRemoveCrashlog(crashlog, null, mayShowAlert = firstFlag)) i++
					firstFlag = false
				} else {
					removeCrashlog(crashlog, null)
				}
			}
			// Runs after the sweep, with the same 7-day threshold.
			crashlogStorage.removeBrokenCrashlogs(expireThreshold)
		}

		initSuccessful = true
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		currentLogSessionName = intent?.getLongExtra("LogSessionName", -1L)
		firstStartCommand.complete(Unit)
		return if (initSuccessful) {
			if (Timber.treeCount != 0) Timber.d("EmergencyService started")
			START_STICKY
		} else {
			if (Timber.treeCount != 0) Timber.d("EmergencyService can't be started")
			stopSelf()
			START_NOT_STICKY
		}
	}

	override fun onBind(intent: Intent): IBinder? {
		if (Timber.treeCount != 0) Timber.d("EmergencyService binding")
		return messenger.binder
	}

	override fun onUnbind(intent: Intent): Boolean {
		if (Timber.treeCount != 0) Timber.d("EmergencyService unbinding")
		// Returning false means onRebind is not called when clients bind again.
		return false
	}

	override fun onDestroy() {
		if (Timber.treeCount != 0) Timber.d("EmergencyService stopped")
		cancel()
	}

	private suspend fun startAlertActivity(crashId: String) = withContext(Dispatchers.Main) {
		AlertActivity.start(applicationContext, crashId)
	}

	/**
	 * Returns true whenever an upload was tried, whatever its outcome; sendAndRemoveCrashlog
	 * deletes the entry only on success or 409.
	 */
	internal suspend fun sendIfNeedAndRemoveCrashlog(crashlogEntry: CrashlogEntry, crashData: CrashData?, mayShowAlert: Boolean): Boolean {
		val data = crashData ?: jsonMapper.parseCrashData(crashlogEntry)
		if (mayShowAlert) firstStartCommand.await()
		if (crashlogEntry.level == CRASH_LEVEL_FATAL && mayShowAlert && data?.logSessionName == currentLogSessionName.toString()) {
			crashInfoRepo.saveCrashMeta(crashlogEntry.crashId, data.meta)
			crashInfoRepo.saveCrashAuxData(crashlogEntry.crashId, data.aux)
			startAlertActivity(crashlogEntry.crashId)
		}
		if (data != null && crashlogEntry.isSend) {
			sendAndRemoveCrashlog(crashlogEntry, data)
			return true
		} else {
			removeCrashlog(crashlogEntry, crashData)
		}
		return false
	}

	internal fun removeCrashlog(crashlogEntry: CrashlogEntry, crashData: CrashData?) {
		crashlogStorage.removeCrashlog(crashlogEntry, this)
		val logDir = getLogDir(crashlogEntry, crashData)
		// A crash without session logs has no folder to mark; creating the marker there would throw
		// and end the watch for new crashes.
		if (logDir != null && logDir.isDirectory) {
			logDir.resolve("sent").createNewFile()
		}
	}

	/**
	 * The inner "return null" leaves the whole function when no session name can be found, so no
	 * path is built.
	 */
	private fun getLogDir(crashlog: CrashlogEntry, crashData: CrashData?): File? {
		return logRoot
			?.resolve(LOG_DIR_NAME)
			?.resolve((crashData ?: jsonMapper.parseCrashData(crashlog))?.logSessionName ?: return null)
	}

	@Throws(IOException::class)
	private fun readFiles(logFiles: List<Pair<File, Long>>, logStartPos: Long, logFinishPos: Long): String {
		val sb = StringBuilder()
		var first = 0L // cumulative size of previous files
		logFiles.forEach { (file, len) ->
			val s = MathUtils.clamp(logStartPos - first, 0L, len)
			val f = MathUtils.clamp(logFinishPos - first, 0L, len)
			val readLen = (f - s).toInt()
			if (readLen > 0) {
				val raf = RandomAccessFile(file, "r")
				val buf = ByteArray(readLen)
				raf.seek(s)
				raf.readFully(buf, 0, readLen)
				sb.append(String(buf, Charsets.UTF_8))
			}
			first += len
		}
		return sb.toString()
	}

	@Throws(IOException::class)
	private fun getLog(crashData: CrashData): Pair<Boolean, String> {
		val sessionName = crashData.logSessionName
		val logNumber = crashData.logNumber
		if (sessionName == null || logNumber == null) {
			return false to "Error: no log file data"
		}

		val logSessionDir = logRoot?.resolve(LOG_DIR_NAME)?.resolve(sessionName)
		// Expects files log0.txt through log<logNumber>.txt, with the upper bound included;
		// missing files are skipped.
		val logFiles = (0..logNumber).mapNotNull { logSessionDir?.resolve("log$it.txt") }
			.filter { it.exists() && it.isFile }
			.map { it to it.length() }

		val logSize = logFiles.sumOf { it.second }
		if (logSize == 0L) {

			// session name is a timestamp, either in seconds or in milliseconds
			val sessionTime = (sessionName.toLongOrNull() ?: 0L).toDouble().let {
				// Values above 1E11 are taken as milliseconds, so 1.7E12 becomes 1.7E9 seconds; a
				// name that is not a number gives 0.
				if (it > 1E11) it / 1000.0 else it
			}
			val currentTime = System.currentTimeMillis().let { it / 1000.0 }
			val secondsSinceStart = currentTime - sessionTime

			return false to listOf(
				"Error: log files not found",
				"log session name: $sessionName",
				"sessionTime: ${"%.2f".format(sessionTime)}",
				"currentTime: ${"%.2f".format(currentTime)}",
				"seconds since session start: ${"%.2f".format(secondsSinceStart)}",
				"log root dir: $logRoot",
				"log root dir exists: ${logRoot?.exists()}",
				"log dir: $logSessionDir",
				"log dir exists: ${logSessionDir?.exists()}",
				"log dir isDirectory: ${logSessionDir?.isDirectory}",
				"log dir walk: ${logSessionDir?.walk()?.joinToString("\n\t")}",
				"logDir (ErrHandler): ${crashData.logDir}",
				"logInitState: ${crashData.logInitState}",
				"logFlushResult: ${crashData.logFlushResult}",
				"logTail: ${crashData.logTail}"
			).joinToString("\n")
		}

		// Keeps the first and last 5,000,000 bytes. Example: a 12,000,000-byte log reads 0..5M and
		// 7M..12M and reports 2,000,000 skipped; the count is in bytes even though the text says
		// chars.
		val logBlockSize = 5000000
		return true to if (logSize <= 2 * logBlockSize) {
			readFiles(logFiles, 0L, logSize)
		} else {
			val s1 = readFiles(logFiles, 0L, logBlockSize.toLong())
			val s2 = readFiles(logFiles, logSize - logBlockSize, logSize)
			"$s1\n... SKIP ${logSize - 2 * logBlockSize} chars ...\n$s2"
		}
	}

	private suspend fun sendCrashlog(
		crashlog: CrashlogEntry,
		crashData: CrashData,
	): CrashlogApi.RequestResult {

		return withContext(Dispatchers.IO) {
			val (logStatus, logData) = getLog(crashData)
			// When the log is missing, the message is prefixed with "LogError " so the server can
			// tell apart reports that carry only diagnostics.
			val dataToSend = if (logStatus) crashData else crashData.copy(
				meta = crashData.meta.copy(
					message = "LogError " + crashData.meta.message
				)
			)

			val info = jsonMapper.writeValueAsString(dataToSend.meta)
			if (Timber.treeCount != 0) Timber.d(info)

			val buf = ByteArrayOutputStream()
			// use() closes the stream, which writes the gzip trailer before buf.toByteArray() is
			// read.
			PrintStream(GZIPOutputStream(buf)).use {
				it.print(logData)
			}

			val uid = URLEncoder.encode(crashlog.crashId, "UTF-8")
			val url = "https://reports.example/crashlog/new?uid=$uid"
			if (Timber.treeCount != 0) Timber.d("Sending crashlog ${crashlog.dirName} to $url")

			val requestBody = MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("log", "log.txt.gz", buf.toByteArray().toRequestBody())
				.addFormDataPart("info", info)
				.build()

			val request = Request.Builder()
				.url(url)
				.header("X-Session-Token", crashData.meta.session_token)
				.post(requestBody)
				.build()

			try {
				// A 2xx reply whose body lists errors becomes Error, any other 2xx becomes
				// Success, 409 means the server already has the report, and other codes become
				// Error. Any throwable, including network failures, also becomes Error, so callers
				// never see an exception.
				http.newCall(request).execute().use { response ->
					when {
						response.isSuccessful -> {
							val responseMessage = response.body?.string()
							val responseModel = responseMessage?.let { jsonMapper.parseResponse(it) }

							val responseErrors = responseModel?.errors
							when {
								responseErrors != null -> Error("server responded with error: ${responseErrors.joinToString { it.toString() }}")
								else -> Success(crashlog.crashId)
							}
						}
						response.code == 409 -> CrashlogAlreadyExists
						else -> Error("response code: ${response.code}, message: ${response.message}")
					}
				}
			} catch (e: Throwable) {
				Error(e.stackTraceToString())
			}
		}
	}

	/**
	 * Returns the server id on success and null otherwise; after an Error the crashlog stays in
	 * storage, so the next startup sweep can try it again.
	 */
	private suspend fun sendAndRemoveCrashlog(crashlog: CrashlogEntry, crashData: CrashData): String? {
		return withContext(Dispatchers.IO) {
			when (val result = sendCrashlog(crashlog, crashData)) {
				is Success -> {
					if (Timber.treeCount != 0) Timber.d("sending crashlog ${crashlog.dirName} done: ${result.id}")
					removeCrashlog(crashlog, crashData)
					result.id
				}
				is Error -> {
					if (Timber.treeCount != 0) Timber.e("sending crashlog ${crashlog.dirName} failed. ${result.message}")
					null
				}
				is CrashlogAlreadyExists -> {
					if (Timber.treeCount != 0) Timber.d("crashlog ${crashlog.dirName} already on server")
					removeCrashlog(crashlog, crashData)
					null
				}
			}
		}
	}

	/**
	 * Runs on the main looper and only launches work into the service scope.
	 * MSG_GET_CRASHLOG_SUPPORT_INFO requires both replyTo and an IPC_CRASHLOG_ID string; any other
	 * what value is ignored.
	 */
	class IncomingHandler(private val scope: CoroutineScope) : Handler(Looper.getMainLooper()) {
		override fun handleMessage(msg: Message) {
			if (Timber.treeCount != 0) Timber.d("Incoming remote request ${msg.what}")
			when (msg.what) {
				// crashlog request
				MSG_GET_CRASHLOG_SUPPORT_INFO -> {
					val clientMessenger = msg.replyTo!!
					val crashlogId = msg.data.getString(IPC_CRASHLOG_ID)!!
					scope.launch { crashlogRequestBlock(crashlogId, clientMessenger) }
				}
			}
		}
	}
}

/**
 * Answers a bound client's MSG_GET_CRASHLOG_SUPPORT_INFO once both halves of the crash's info are
 * saved: the crashlog id, its link, the crash message and the support-info JSON.
 */
internal suspend fun crashlogRequestBlock(crashlogId: String, replyTo: Messenger) {
	val info = Dependencies.crashInfoRepo.awaitCombinedInfo(crashlogId)
	val reply = Message.obtain(null, MSG_GET_CRASHLOG_SUPPORT_INFO)
	reply.data = Bundle().apply {
		putString(IPC_CRASHLOG_ID, crashlogId)
		putString(IPC_CRASHLOG_URL, getCrashlogLink(crashlogId))
		putString(IPC_CRASH_MESSAGE, info.meta.message)
		putString(IPC_CRASHLOG_SUPPORT_INFO, info.auxData.supportInfo)
	}
	replyTo.send(reply)
}
