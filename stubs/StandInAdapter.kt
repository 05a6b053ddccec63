// Stand-in for an ad network's adapter: the real ones belong to the ad networks and can't be had
// here. It registers its summary when made and answers each token fetch on a thread of its own
// after the delay it is given.
package com.unity3d.mediation.stubs

import com.unity3d.mediation.Adapter
import com.unity3d.mediation.ad.AdUtils
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdUnitFormat
import com.unity3d.mediation.mediationadapter.AdapterSummary
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener
import com.unity3d.mediation.mediationadapter.InitializationState
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError
import kotlin.concurrent.thread

class StandInAdapter(
    private val network: Enums.AdNetworkName,
    adapterVersion: String,
    sdkVersion: String,
    private val delayMillis: Long,
    private val answer: Answer = Answer.TOKEN
) : Adapter {
    enum class Answer { TOKEN, EMPTY, FAILURE }

    init {
        MediationAdaptersManager.register(AdUtils.toAdNetwork(network), AdapterSummary(adapterVersion, sdkVersion))
    }

    override fun getAdNetworkName() = network

    override fun getInitializationState() = InitializationState.INITIALIZED

    override fun getInitParameters() = mapOf("network" to network.name)

    override fun fetchHeaderBiddingToken(
        listener: IHeaderBiddingTokenFetchListener,
        adFormat: AdUnitFormat,
        timeoutMillis: Long
    ) {
        thread {
            Thread.sleep(delayMillis)
            when (answer) {
                Answer.TOKEN -> listener.onHeaderBiddingTokenReceived("$network-$adFormat-token")
                Answer.EMPTY -> listener.onHeaderBiddingTokenReceived("")
                Answer.FAILURE -> listener.onHeaderBiddingTokenFailed(HeaderBiddingTokenError.NO_TOKEN, "$network failed")
            }
        }
    }
}
