/*
 * Factory functions for two preset consents: first three flags cleared, or every flag set.
 */
package com.evriro.taonga.privacy

fun DenyAllConsent(): PrivacyConsent =
	PrivacyConsent(
		false,
		false,
		false,
		true,
		true,
		true
	)

fun AllowAllConsent(): PrivacyConsent =
	PrivacyConsent(
		true,
		true,
		true,
		true,
		true,
		true
	)
