/*
 * Collects header-bidding tokens: set a timeout, register adapters under instance ids, then fetch
 * tokens for one ad unit and format.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.InstantiatedAdapter;
import com.unity3d.mediation.mediationadapter.AdUnitFormat;

import java.util.ArrayList;

public interface HeaderBiddingTokenSource {
    void setTimeoutMillis(long timeoutMillis);

    void addAdapter(String instanceId, Adapter adapter);

    ArrayList<InstantiatedAdapter> fetchHeaderBiddingTokens(String adUnitId, AdUnitFormat adFormat);
}
