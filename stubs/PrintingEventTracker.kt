// Stand-in for the tracking service behind EventTracker, which can't be had here: it prints one
// line per call with the values it got, and keeps the lines.
package com.unity3d.mediation.stubs

import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.InitializationState
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError
import com.unity3d.mediation.tracking.EventTracker
import java.util.Collections

class PrintingEventTracker : EventTracker {
    val lines: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private fun print(line: String) {
        lines += line
        println(line)
    }

    override fun trackTokenReceived(
        adUnitId: String,
        adNetwork: AdNetwork,
        durationMillis: Long,
        initializationState: InitializationState
    ) = print("tokenReceived adUnitId=$adUnitId network=$adNetwork durationMillis=$durationMillis state=$initializationState")

    override fun trackTokenError(
        adUnitId: String,
        adNetwork: AdNetwork,
        initializationState: InitializationState,
        error: HeaderBiddingTokenError,
        message: String,
        durationMillis: Long
    ) = print("tokenError adUnitId=$adUnitId network=$adNetwork state=$initializationState error=$error message=$message durationMillis=$durationMillis")
}
