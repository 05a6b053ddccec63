package com.unity3d.mediation.tracking

import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.InitializationState
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError

/**
 * Tracks the outcome of each header-bidding token fetch; the SDK's caller hands it in.
 */
interface EventTracker {
    fun trackTokenReceived(
        adUnitId: String,
        adNetwork: AdNetwork,
        durationMillis: Long,
        initializationState: InitializationState
    )

    /**
     * Called both for a fetch that failed and for one answered with a null or missing token.
     */
    fun trackTokenError(
        adUnitId: String,
        adNetwork: AdNetwork,
        initializationState: InitializationState,
        error: HeaderBiddingTokenError,
        message: String,
        durationMillis: Long
    )
}
