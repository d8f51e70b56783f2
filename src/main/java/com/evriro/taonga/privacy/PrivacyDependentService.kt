/*
 * Marker interface with no members, used as the upper bound for provider results.
 */
package com.evriro.taonga.privacy

interface PrivacyDependentService
