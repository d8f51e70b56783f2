package com.evriro.taonga.support

/** Repository needed to save data within this Helpshift session.
 *
 * The data stored here should only be relevant to a single conversation.
 */
internal class SupportRepo {
    /**
     * Overwritten each time SupportActivity opens a page, and cleared when the Helpshift session
     * ends.
     */
    private var supportInfo: HsSupportInfo? = null
    var infoLogId: String? = null
        private set

    fun getHelpshiftSessionData() = supportInfo

    internal fun clearAll() {
        supportInfo = null
        infoLogId = null
    }

    fun saveHelpshiftSessionData(supportInfo: HsSupportInfo?, infoLogId: String?) {
        this.supportInfo = supportInfo
        this.infoLogId = infoLogId
    }
}
