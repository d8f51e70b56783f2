/*
 * Forwards each launchReview call straight to the injected ReviewDept's review flow.
 */
package com.evriro.taonga.jni

import com.evriro.taonga.review.ReviewDept

class AndroidReviewDelegate(
    private val review: ReviewDept
) : DelegateBase() {
    fun launchReview() {
        review.requestAndLaunchReviewFlow()
    }
}
