/*
 * Providers build a service from a consent snapshot; covariant T lets a subtype's provider serve
 * where its supertype's is expected.
 */
package com.evriro.taonga.privacy

interface PrivacyDependentServiceProvider<out T : PrivacyDependentService> {
    fun provideServiceForConsent(consent: PrivacyConsent): T
}
