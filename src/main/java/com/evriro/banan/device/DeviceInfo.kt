/*
 * Gathers device, locale, memory, network, display and GPU facts and writes them into one flat
 * JSON object string, built by hand without a JSON library. The display helpers chain together:
 * screenSize gives the usable pixel size, screenRatio reduces it by the greatest common divisor,
 * and displayMetrics combines both with dpi, diagonal and cutout insets into a DisplayMetricsInfo.
 * gpuInfo scans system features for the GL ES and Vulkan versions. Everything is read at call
 * time, so the result reflects the current window and configuration.
 */
package com.evriro.banan.device

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.view.Display
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.core.os.ConfigurationCompat
import com.evriro.banan.network.getNetworkType
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

fun getDeviceInfo(context: Context): String {
    var version: String? = ""
    try {
        version = System.getProperty("os.version")
    } catch (_: Exception) {
    }
    // Uses the system-wide configuration rather than the app's, taking the first locale; no locale
    // gives an empty string.
    val countryCode =
        ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)?.country
            .orEmpty()
    val displayMetrics = context.displayMetrics
    val deviceMemory = getMemoryInfo(context)
    val gpuInfo = context.gpuInfo
    // Numbers and booleans are written unquoted and everything else quoted; metal_version and
    // wgpu_backend are always empty strings here.
    return "{" +
        "\"sdk_version\":${Build.VERSION.SDK_INT}," +
        "\"build_version\":\"${Build.VERSION.INCREMENTAL}\"," +
        "\"device\":\"${Build.DEVICE}\"," +
        "\"device_model\":\"${Build.MODEL}\"," +
        "\"device_manufacturer\":\"${Build.MANUFACTURER}\"," +
        "\"device_brand\":\"${Build.BRAND}\"," +
        "\"device_language\":\"$language\"," +
        "\"device_time_zone\":\"${TimeZone.getDefault().displayName}\"," +
        "\"device_local_country_code\":\"$countryCode\"," +
        "\"device_advertised_memory\":${deviceMemory.advertisedMemoryMb}," +
        "\"device_total_memory\":${deviceMemory.totalMemoryMb}," +
        "\"device_memory_class\":${deviceMemory.memoryClassMb}," +
        "\"device_low_memory_threshold\":${deviceMemory.lowMemoryThresholdMb}," +
        "\"device_low_ram\":${deviceMemory.isLowRamDevice}," +
        "\"device_number_of_processors\":${Runtime.getRuntime().availableProcessors()}," +
        "\"device_network_type\":\"${getNetworkType(context)}\"," +
        "\"device_type\":\"${context.deviceType}\"," +
        "\"device_market_name\":\"${getDeviceMarketName().orEmpty()}\"," +
        "\"os_version\":\"$version\"," +
        "\"device_system_name\":\"Android\"," +
        "\"device_tags\":\"${Build.TAGS}\"," +
        "\"display_density\":${displayMetrics.dpi}," +
        "\"cpuabi\":\"${Build.SUPPORTED_32_BIT_ABIS.joinToString()}\"," +
        "\"cpuabi_2\":\"${Build.SUPPORTED_64_BIT_ABIS.joinToString()}\"," +
        "\"gl_version\":\"${gpuInfo.first}\"," +
        "\"vulkan_version\":\"${gpuInfo.second}\"," +
        "\"metal_version\":\"\"," +
        "\"wgpu_backend\":\"\"," +
        "\"screen_size\":\"${displayMetrics.pixelSizeX}x${displayMetrics.pixelSizeY}\"," +
        "\"screen_ratio\":\"${displayMetrics.aspectRatioStr}\"," +
        "\"screen_in_inch\":${displayMetrics.screenSizeInch}" +
        "}"
}

/**
 * Same first system locale as the country code; an empty string when there is none.
 */
val language: String
    get() = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)?.language
        ?: ""

val Context.displayMetrics: DisplayMetricsInfo
    get() {
        val metrics = resources.displayMetrics
        val density = metrics.densityDpi
        val screenSize = screenSize
        val screenRatio = screenSize.screenRatio
        // Physical size in inches from pixels and per-axis dpi, e.g. 1080 px / 400 dpi = 2.7 and
        // 2400 / 400 = 6, giving a diagonal of sqrt(2.7² + 6²) ≈ 6.58.
        val widthInches = screenSize.x / metrics.xdpi
        val heightInches = screenSize.y / metrics.ydpi
        val diagonalInches =
            sqrt(((widthInches * widthInches) + (heightInches * heightInches)).toDouble()).toFloat()
        val left: Int
        val top: Int
        val right: Int
        val bottom: Int
        // Cutout insets come from the current window metrics, which exist only from Android R;
        // older versions report zero on every side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val insets =
                windowManager.currentWindowMetrics.windowInsets.getInsets(WindowInsets.Type.displayCutout())
            left = insets.left
            top = insets.top
            right = insets.right
            bottom = insets.bottom
        } else {
            left = 0
            top = 0
            right = 0
            bottom = 0
        }
        return DisplayMetricsInfo(
            screenSize.x,
            screenSize.y,
            density,
            screenRatio.ratioToFloat(),
            screenRatio.ratioString(),
            diagonalInches,
            left,
            top,
            right,
            bottom
        )
    }

private val Context.deviceType: String
    get() = if (resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "mobile"

private fun Pair<Int, Int>.ratioToFloat(): Float = first.toFloat() / second.toFloat()
private fun Pair<Int, Int>.ratioString(): String = "$first:$second"

private val Point.screenRatio: Pair<Int, Int>
    get() {
        // Euclid's algorithm; the recursion ends when the remainder reaches zero.
        fun gcd(p: Int, q: Int): Int = if (q == 0) p else gcd(q, p % q)

        val gcd = gcd(this.x, this.y)
        val min = min(this.x, this.y)
        val max = max(this.x, this.y)

        // Always puts the larger side first, whatever the orientation: 1080x2400 has gcd 120,
        // giving 20 to 9, which ratioString turns into "20:9" and ratioToFloat into about 2.22.
        return max / gcd to min / gcd
    }

private val Context.screenSize: Point
    get() {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val windowMetrics = wm.currentWindowMetrics
            // Ignoring visibility means status and navigation bars are subtracted even when
            // hidden, e.g. bounds 1080x2400 with top 80 and bottom 48 give 1080x2272.
            val insets =
                windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                )
            val horizontalInset = insets.right + insets.left
            val verticalInset = insets.top + insets.bottom
            val bounds = windowMetrics.bounds

            Point(
                bounds.width() - horizontalInset,
                bounds.height() - verticalInset
            )
        } else {
            // Before R, takes the real size of display 0 including system bars; if that display is
            // missing the point stays 0x0.
            val primaryDisplay = DisplayManagerCompat.getInstance(this).getDisplay(Display.DEFAULT_DISPLAY)
            val p = Point(0, 0)
            primaryDisplay?.getRealSize(p)
            return p
        }
    }

private val Context.gpuInfo: Pair<String, String>
    get() {
        val features = packageManager.systemAvailableFeatures
        var gl = ""
        var vulkan = ""
        for (feature in features) {
            // A feature entry with a null name is the one carrying the OpenGL ES version in
            // glEsVersion.
            if (feature.name == null) {
                gl = feature.glEsVersion
            } else if (feature.name == "android.hardware.vulkan.version") {
                // Vulkan version is packed as major (10 bits), minor (10 bits), patch (12 bits)
                vulkan = ((feature.version and 0x3fffff.inv()) shr 22).toString() + "." +
                    ((feature.version and 0x3ff000) shr 12) + "." +
                    (feature.version and 0xfff)
            }
        }
        return gl to vulkan
    }
