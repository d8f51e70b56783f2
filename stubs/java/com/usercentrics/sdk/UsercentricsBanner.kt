/*
 * Part of the Usercentrics replacement (see com.usercentrics.sdk.Usercentrics): the consent banner
 * as a plain dialog. The first layer offers accept all / deny / more, the second lists the
 * categories with switches and offers accept all / save. Dismissing it answers null.
 */
package com.usercentrics.sdk

import android.app.Activity
import android.app.AlertDialog
import com.usercentrics.sdk.models.settings.UsercentricsConsentType

/**
 * This banner takes only an Activity and draws plain AlertDialogs; the Usercentrics banner also
 * accepts banner settings and shows its own styled layers.
 */
class UsercentricsBanner(private val activity: Activity) {
    private val sdk = Usercentrics.getInstance()

    fun showFirstLayer(callback: (UsercentricsConsentUserResponse?) -> Unit) {
        val labels = sdk.cmpData.settings.labels
        var answered = false
        fun answer(consents: List<UsercentricsServiceConsent>?) {
            answered = true
            callback(consents?.let { UsercentricsConsentUserResponse(it, sdk.controllerId) })
        }
        AlertDialog.Builder(activity)
            .setTitle(labels.firstLayerTitle)
            .setMessage(sdk.cmpData.settings.firstLayerDescriptionHtml)
            .setPositiveButton(labels.btnAcceptAll) { _, _ -> answer(sdk.acceptAll(UsercentricsConsentType.EXPLICIT)) }
            .setNegativeButton(labels.btnDeny) { _, _ -> answer(sdk.denyAll(UsercentricsConsentType.EXPLICIT)) }
            .setNeutralButton(labels.btnMore) { _, _ -> answered = true; showSecondLayer(callback) }
            .setOnDismissListener { if (!answered) answer(null) }
            .show()
    }

    /**
     * Only categories get switches here; the Usercentrics second layer also lists each service
     * with its own toggle.
     */
    fun showSecondLayer(callback: (UsercentricsConsentUserResponse?) -> Unit) {
        val data = sdk.cmpData
        val categories = data.categories
        val consents = sdk.consents
        val checked = categories.map { category ->
            category.isEssential || data.services.filter { it.categorySlug == category.categorySlug }
                .all { service -> consents.any { it.templateId == service.templateId && it.status } }
        }.toBooleanArray()
        var answered = false
        fun answer(result: List<UsercentricsServiceConsent>?) {
            answered = true
            callback(result?.let { UsercentricsConsentUserResponse(it, sdk.controllerId) })
        }
        AlertDialog.Builder(activity)
            .setTitle(data.settings.labels.secondLayerTitle)
            .setMultiChoiceItems(categories.map { it.label }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked || categories[which].isEssential
            }
            .setPositiveButton(data.settings.labels.btnAcceptAll) { _, _ -> answer(sdk.acceptAll(UsercentricsConsentType.EXPLICIT)) }
            .setNegativeButton(data.settings.labels.btnSave) { _, _ ->
                val allowed = categories.filterIndexed { i, _ -> checked[i] }.map { it.categorySlug }.toSet()
                answer(sdk.saveDecisions(
                    data.services.map { UserDecision(it.templateId!!, it.categorySlug in allowed) },
                    UsercentricsConsentType.EXPLICIT,
                ))
            }
            .setOnDismissListener { if (!answered) answer(null) }
            .show()
    }
}
