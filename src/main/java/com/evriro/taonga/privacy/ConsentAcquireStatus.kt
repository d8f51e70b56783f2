package com.evriro.taonga.privacy

/**
 * Enum class representing the status of consent acquisition for privacy.
 *
 * - `NeedToAcquire`: Indicates that the user needs to acquire consent.
 * - `AlreadyAcquired`: Indicates that the user has already acquired consent.
 * - `Disabled`: Indicates that the consent acquisition feature is disabled.
 */
enum class ConsentAcquireStatus {
    /** User needs to acquire consent. */
    NeedToAcquire,

    /** User has already acquired consent. */
    AlreadyAcquired,

    /** Consent acquisition feature is disabled. */
    Disabled,
}
