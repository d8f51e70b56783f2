/*
 * Builds and posts Android notifications, and parses notification and channel JSON arrays, logging
 * failures through NativeTrace and falling back to an empty list. showNotification sends a tap to
 * TaongaActivity with the label as an extra and sends a dismissal to DeleteBroadcastReceiver. It
 * takes the large icon from a file path or the launcher icon and expands <emoji:HEX> tags in the
 * title and text. The notification is posted only when POST_NOTIFICATIONS is granted.
 */
package com.evriro.taonga.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.fasterxml.jackson.databind.ObjectMapper
import com.evriro.taonga.R
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.jni.NativeTrace
import com.evriro.taonga.utils.hasPermission
import java.util.regex.Pattern

/*
    Unicode characters supported in format <emoji:1F484>
*/
private val pattern: Pattern = Pattern.compile("<emoji:([0-9abcdefABCDEF]+)>")

/**
 * Catches Throwable, so any parse error yields an empty list rather than a partial one.
 */
fun ObjectMapper.parseNotificationData(jsonData: String): List<NotificationData> =
    try {
        readValue(jsonData, Array<NotificationData>::class.java).toList()
    } catch (e: Throwable) {
        NativeTrace.nativeTrace(e, "Unable to parse notification data")
        emptyList()
    }

fun ObjectMapper.parseChannelData(jsonData: String): List<ChannelData> =
    try {
        readValue(jsonData, Array<ChannelData>::class.java).toList()
    } catch (e: Throwable) {
        NativeTrace.nativeTrace(e, "Unable to parse channel data")
        emptyList()
    }

/**
 * Channels get default importance, and callers must run on API 26 or later.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun createNotificationChannel(channelData: ChannelData): NotificationChannel {
    return NotificationChannel(channelData.channelId, channelData.channelName, NotificationManager.IMPORTANCE_DEFAULT).let {
        it.description = channelData.channelDescr
        it
    }
}

/**
 * Replaces each <emoji:HEX> tag with the UTF-16 chars of that code point. Matcher positions refer
 * to the original string, so startIdx tracks how much shorter the edited string has become. In "Hi
 * <emoji:1F484>!" the match spans 3 to 16 and a supplementary code point gives 2 chars, so
 * startIdx grows by 11 for later matches. A value that toInt or toChars rejects is logged and the
 * tag is removed.
 */
fun String.replaceEmoji(): String {
    val matcher = pattern.matcher(this)

    var string = this
    var startIdx = 0

    while (matcher.find()) {
        val hex = matcher.group(1)!!

        val replacementStr = try {
            Character.toChars(hex.toInt(16)).joinToString("")
        } catch (e: Throwable) {
            NativeTrace.nativeTrace(e, "Can't parse emoji $hex")
            ""
        }

        string = string.replaceRange(matcher.start() - startIdx, matcher.end() - startIdx, replacementStr)
        startIdx += (matcher.end() - matcher.start()) - replacementStr.length
    }

    return string
}

fun showNotification(
    context: Context,
    label: String,
    channelId: String,
    @Suppress("SameParameterValue") title: String,
    descr: String,
    image: String?,
) {
    val mainIntent = Intent(context, TaongaActivity::class.java)
    mainIntent.putExtra("notification", label)

    // Each notification replaces the one before it, so its intent's extras replace the old ones.
    val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

    val pendingMainIntent = PendingIntent.getActivity(context, 0, mainIntent, flags)

    val deleteIntent = Intent(context, DeleteBroadcastReceiver::class.java)
    val pendingDeleteIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, flags)

    val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_notification_dflt)

    var largeIcon: Bitmap? = null

    // A blank path counts as no image. If decodeFile returns null for a missing or undecodable
    // file, the launcher icon is used, and if that is null too, no large icon is set.
    val image = image?.ifBlank { null }

    if (image != null) {
        largeIcon = BitmapFactory.decodeFile(image)
    }

    if (largeIcon == null) {
        largeIcon = context.getDefaultLargeIcon()?.toBitmap()
    }

    if (largeIcon != null) {
        builder
            .setLargeIcon(largeIcon)
    }

    builder
        .setContentTitle(title.replaceEmoji())
        .setContentText(descr.replaceEmoji())
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setContentIntent(pendingMainIntent)
        .setDeleteIntent(pendingDeleteIntent)
        .setAutoCancel(true)

    // Without the permission the notification is built but not posted, and no error is raised.
    if (context.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
        NotificationManagerCompat.from(context).notify(1, builder.build())
    }
}

private fun Context.getDefaultLargeIcon() = ResourcesCompat.getDrawable(resources, R.mipmap.ic_launcher, theme)
