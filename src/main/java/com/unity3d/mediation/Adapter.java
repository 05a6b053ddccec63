/*
 * The calls made on an adapter when collecting header-bidding tokens: network name, initialization
 * state, init parameters and a timed token fetch.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdUnitFormat;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;
import com.unity3d.mediation.mediationadapter.InitializationState;

import java.util.Map;

/**
 * An ad network's adapter, as the caller hands it to {@link HeaderBiddingTokenManager}.
 */
public interface Adapter {
    Enums.AdNetworkName getAdNetworkName();

    InitializationState getInitializationState();

    Map<String, String> getInitParameters();

    /**
     * The result comes back through the listener, not as a return value.
     */
    void fetchHeaderBiddingToken(
            IHeaderBiddingTokenFetchListener listener, AdUnitFormat adFormat, long timeoutMillis);
}
