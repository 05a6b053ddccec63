package com.unity3d.mediation.retrymanager

/**
 * RetryManager sends its own exhausted-tries failure only under ON_COMPLETION.
 */
enum class RetryPolicy {
    /** The delegate hears every failed attempt and the final response. */
    PER_ATTEMPT,
    /** The delegate hears only the outcome: the success, or one failure once the tries run out. */
    ON_COMPLETION
}
