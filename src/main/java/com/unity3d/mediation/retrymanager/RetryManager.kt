package com.unity3d.mediation.retrymanager

import com.unity3d.mediation.tracking.EventTracker2
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs a failed request again after [delayMillis] until attempt number [maxAttempts] has been
 * made; the first attempt is number 1.
 */
class RetryManager(private val maxAttempts: Int, private val delayMillis: Long) {
    /**
     * A single thread runs every retry of this manager, one after another.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()

    fun retry(
        callback: (EventTracker2.ResultListener) -> Unit,
        placement: String,
        delegate: EventTracker2.ResultListener,
        retryPolicy: RetryPolicy,
        attempt: Int,
        reason: String
    ) {
        // Past maxAttempts nothing is scheduled; a final failure goes to the delegate only under
        // ON_COMPLETION.
        if (attempt <= maxAttempts) {
            // Each retry waits delayMillis on the scheduler thread, 100 ms per retry in Example.
            scheduler.schedule({
                callback(RetryingCallback(this, callback, placement, delegate, retryPolicy, attempt))
            }, delayMillis, TimeUnit.MILLISECONDS)
        } else if (retryPolicy != RetryPolicy.PER_ATTEMPT) {
            // Under PER_ATTEMPT the delegate has heard each failure already.
            delegate.onFailure(Exception("$placement failed after $maxAttempts attempts: $reason"))
        }
    }
}
