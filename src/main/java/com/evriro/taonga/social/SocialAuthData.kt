/*
 * User id and token returned by a social sign-in, compared by value.
 */
package com.evriro.taonga.social

data class SocialAuthData(
    val userId: String,
    val token: String,
)
