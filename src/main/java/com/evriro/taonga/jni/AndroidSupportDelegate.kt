package com.evriro.taonga.jni

import com.helpshift.Helpshift
import com.evriro.banan.utils.await
import com.evriro.banan.utils.namedCoroutineContext
import com.evriro.taonga.Dependencies
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.TaongaApp
import com.evriro.taonga.emergency.bindToEmergencyService
import com.evriro.taonga.jni.generated.IJnioFacadeCallbacks
import com.evriro.taonga.support.SupportType
import com.evriro.taonga.support.createHelpshiftCustomIssueFields
import com.evriro.taonga.support.getHelpshiftNotificationsCount
import com.evriro.taonga.support.getHelpshiftNotificationsCountFlow
import com.evriro.taonga.support.openSupportActivity
import com.evriro.taonga.support.parseFullSupportInfo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AndroidSupportDelegate(
    private val app: TaongaApp,
    private val activity: TaongaActivity,
    parentCoroutineContext: CoroutineContext,
) : DelegateBase(), CoroutineScope {
    override val coroutineContext = namedCoroutineContext("AndroidSupportDelegate", parentCoroutineContext)

    override fun registerFacadeCallbacks(callbacks: IJnioFacadeCallbacks) {
        super.registerFacadeCallbacks(callbacks)

        // Collection lives in this delegate's scope and ends when that scope is cancelled; each
        // registration starts another collector.
        launch {
            getHelpshiftNotificationsCountFlow()
                .collect { callbacks.handleSupportNotificationsCountChanged(it) }
        }
    }

    /// Logs the specified support user ID into Helpshift and passes it to the analytics services.
    fun setSupportUser(supportId: String) {
        Helpshift.login(mapOf("userId" to supportId))
        Dependencies.appsFlyer.value.setCustomerIdAndLogSession(supportId)
        Dependencies.firebaseAnalytics.value.setUserId(supportId)
    }

    /// Returns the number of notifications from Helpshift.
    fun getSupportNotificationsCount(): Int {
        return getHelpshiftNotificationsCount()
    }

    /// Opens the Helpshift support activity with the parsed [supportInfo].
    fun openSupport(type: String, supportInfo: String) {
        val parsedSupportInfo = parseFullSupportInfo(supportInfo)
        activity.openSupportActivity(type, parsedSupportInfo)
    }

    /// Opens a support conversation with custom issue fields built from the message.
    fun openSupportWithMessage(message: String) {
        val customFields =
            createHelpshiftCustomIssueFields(null, message)
        // No crash info here, so the first and third parts are empty or null.
        activity.openSupportActivity(SupportType.Conversation, Triple(mapOf(), customFields, null))
    }

    /// Opens a support conversation about the crash with the specified crash log ID.
    suspend fun openCrashSupport(crashlogId: String) {
        // Waits a bounded time for the emergency service; the result is null if binding does not
        // finish, and then info stays null too.
        val facade = app.bindToEmergencyService().await(300L)
        // use closes the service binding once the crash info has been fetched or the wait has
        // ended.
        val info = facade?.use {
            it.getCrashSupportInfo(crashlogId).await(450L)
        }
        // Starting an activity is UI work, and this suspend function may resume on any dispatcher.
        withContext(Dispatchers.Main) {
            activity.openSupportActivity(SupportType.Conversation, info)
        }
    }
}
