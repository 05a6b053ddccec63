/*
 * Wraps a result listener so each exception or non-successful response asks RetryManager for
 * another try at attempt plus one, while the delegate is told of every outcome under PER_ATTEMPT
 * and otherwise only of successful responses.
 */
package com.unity3d.mediation.retrymanager

import com.unity3d.mediation.tracking.EventTracker2
import okhttp3.Response

class RetryingCallback(
    @JvmField val manager: RetryManager,
    @JvmField val callback: (EventTracker2.ResultListener) -> Unit,
    @JvmField val placement: String,
    @JvmField val delegate: EventTracker2.ResultListener,
    @JvmField val retryPolicy: RetryPolicy,
    @JvmField val attempt: Int,
) : EventTracker2.ResultListener {
    override fun onFailure(e: java.lang.Exception) {
        val nextAttempt = attempt + 1
        val message = e.message ?: ""
        // Retry is requested before the delegate hears of the failure; a null exception message
        // becomes an empty reason.
        manager.retry(callback, placement, delegate, retryPolicy, nextAttempt, message)
        if (retryPolicy == RetryPolicy.PER_ATTEMPT) {
            delegate.onFailure(e)
        }
    }

    override fun onResponse(response: Response) {
        if (!response.isSuccessful) {
            val nextAttempt = attempt + 1
            // Code 503 with message "Service Unavailable" gives reason "503 - Service
            // Unavailable"; an empty message gives just "503".
            val message = if (response.message.isEmpty()) "" else " - ${response.message}"
            manager.retry(
                callback,
                placement,
                delegate,
                retryPolicy,
                nextAttempt,
                "${response.code}${message}"
            )
        }
        // A successful response reaches the delegate under any policy and triggers no retry.
        if (retryPolicy == RetryPolicy.PER_ATTEMPT || response.isSuccessful) {
            delegate.onResponse(response)
        }
    }
}
