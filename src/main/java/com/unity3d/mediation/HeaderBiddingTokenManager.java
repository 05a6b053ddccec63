/*
 * Collects header bidding tokens from the registered adapters at the same time and turns each
 * token into an InstantiatedAdapter. Adapters are stored by instance id through addAdapter.
 * fetchHeaderBiddingTokens starts a fetch on every adapter with a listener that either records the
 * token or tracks an error, then blocks on a latch for at most timeoutMillis. Callbacks write into
 * a concurrent map shared with the waiting thread, and the result is built from whatever that map
 * holds when the wait ends.
 */
package com.unity3d.mediation;

import android.os.SystemClock;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.instantiationservice.InstantiatedAdapter;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdUnitFormat;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.tracking.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HeaderBiddingTokenManager implements HeaderBiddingTokenSource {
    public final EventTracker tracker;
    /**
     * Keyed by instance id, so a second addAdapter call with the same id replaces the earlier
     * adapter.
     */
    public final HashMap<String, Adapter> adapters = new HashMap<>();

    /**
     * Serves both as each adapter's own fetch timeout and as the single overall wait in
     * fetchHeaderBiddingTokens; for example, 250 replaces it while 50 is dropped.
     */
    public long timeoutMillis = 100L;

    public HeaderBiddingTokenManager(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void setTimeoutMillis(long timeoutMillis) {
        // Timeouts below 100 ms are ignored.
        if (timeoutMillis < 100L) {
            return;
        }

        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void addAdapter(String instanceId, Adapter adapter) {
        // Null or empty ids are dropped silently, so such an adapter never takes part in a fetch.
        if (instanceId == null || instanceId.isEmpty()) {
            return;
        }

        this.adapters.put(instanceId, adapter);
    }

    @Override
    public ArrayList<InstantiatedAdapter> fetchHeaderBiddingTokens(
            String adUnitId, AdUnitFormat adFormat) {
        ArrayList<InstantiatedAdapter> headerBiddingTokenAdapters = new ArrayList<>();

        // With no adapters the method returns an empty list at once, without waiting.
        if (!adapters.isEmpty()) {
            ConcurrentMap<String, String> tokens = new ConcurrentHashMap<>();
            // One count per adapter. Every callback, success or failure, counts down once, so the
            // wait ends early when all adapters have answered.
            CountDownLatch latch = new CountDownLatch(adapters.size());

            for (Map.Entry<String, Adapter> entry : adapters.entrySet()) {
                Adapter adapter = entry.getValue();
                Enums.AdNetworkName adNetwork = adapter.getAdNetworkName();

                // Start time for this adapter, used to report how long its callback took.
                long now = SystemClock.elapsedRealtime();
                String adapterVersion = AdUtils.getAdapterVersion(adNetwork);
                String sdkVersion = AdUtils.getSdkVersion(adNetwork);
                // Captured at request time for the message text, while the tracked events below
                // read the state again when the callback runs.
                String initState = adapter.getInitializationState().name();
                String verboseError =
                        "Unable to retrieve header bidding token for ad network: "
                                + adNetwork
                                + ", adapterVersion: "
                                + adapterVersion
                                + ", sdkVersion: "
                                + sdkVersion
                                + ", adapterInitializationState: "
                                + initState
                                + ", due to:";

                adapter.fetchHeaderBiddingToken(
                        new IHeaderBiddingTokenFetchListener() {
                            @Override
                            public void onHeaderBiddingTokenReceived(String token) {
                                // A null or empty token is tracked as a NO_TOKEN error and left
                                // out of the result.
                                if (token == null || token.isEmpty()) {
                                    String noTokenMessage =
                                            verboseError + " null or missing token returned by the ad network.";
                                    Logger.info(noTokenMessage);
                                    tracker.trackTokenError(
                                            adUnitId,
                                            AdUtils.toAdNetwork(adNetwork),
                                            adapter.getInitializationState(),
                                            HeaderBiddingTokenError.NO_TOKEN,
                                            noTokenMessage,
                                            AdUtils.elapsedSince(now));
                                } else {
                                    // Keyed by instance id so the adapter can be found again after
                                    // the wait.
                                    tokens.put(entry.getKey(), token);
                                    tracker.trackTokenReceived(
                                            adUnitId,
                                            AdUtils.toAdNetwork(adNetwork),
                                            AdUtils.elapsedSince(now),
                                            adapter.getInitializationState());
                                }
                                latch.countDown();
                            }

                            @Override
                            public void onHeaderBiddingTokenFailed(
                                    HeaderBiddingTokenError error, String message) {
                                long tookMillis = AdUtils.elapsedSince(now);
                                String completeMessage =
                                        verboseError + " " + message + " Whole token fetch operation took " + tookMillis + " ms.";

                                tracker.trackTokenError(
                                        adUnitId,
                                        AdUtils.toAdNetwork(entry.getValue().getAdNetworkName()),
                                        adapter.getInitializationState(),
                                        error,
                                        completeMessage,
                                        tookMillis);

                                latch.countDown();
                            }
                        },
                        adFormat,
                        this.timeoutMillis);
            }

            try {
                // The wait covers all adapters together, not each one. With three adapters and a
                // 100 ms timeout, if one never answers, the call returns after about 100 ms with
                // the other two tokens. Tokens that arrive after this point may be missing from
                // the result.
                latch.await(this.timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the tokens gathered so far are still returned.
                Thread.currentThread().interrupt();
            }

            // Adapter and SDK versions are looked up again here rather than reused from the
            // request loop.
            for (Map.Entry<String, String> tokenEntry : tokens.entrySet()) {
                Adapter adapter = adapters.get(tokenEntry.getKey());
                headerBiddingTokenAdapters.add(
                        new InstantiatedAdapter(
                                adapter.getAdNetworkName(),
                                tokenEntry.getValue(),
                                adapter.getInitParameters(),
                                AdUtils.getAdapterVersion(adapter.getAdNetworkName()),
                                AdUtils.getSdkVersion(adapter.getAdNetworkName())));
            }
        }

        return headerBiddingTokenAdapters;
    }
}
