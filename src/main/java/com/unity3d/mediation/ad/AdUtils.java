package com.unity3d.mediation.ad;

import android.os.SystemClock;

import com.google.protobuf.Timestamp;
import com.unity3d.mediation.AdContext;
import com.unity3d.mediation.AdRequestOptions;
import com.unity3d.mediation.deviceinfo.DeviceInfo;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.instantiationservice.DefaultInstantiationService;
import com.unity3d.mediation.instantiationservice.InstantiationParams;
import com.unity3d.mediation.instantiationservice.InstantiationService;
import com.unity3d.mediation.instantiationservice.NoOpInstantiationService;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterSummary;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.EventTracker2;
import com.unity3d.mediation.tracking.v2.proto.TrackingAdFormat;
import com.unity3d.mediation.utilities.Utilities;

public final class AdUtils {

    /**
     * Provide the elapsed time since the given {@param timestamp} to the current time.
     *
     * @param timestamp the timestamp from which to calculate the elapsed time.
     * @return the elapsed time since the given {@param timestamp} to the current time.
     */
    public static long elapsedSince(long timestamp) {
        // A timestamp of 0 is treated as unset and gives 0 instead of the full uptime. Inputs must
        // come from elapsedRealtime, not wall-clock time.
        return (timestamp != 0) ? (now() - timestamp) : 0;
    }

    /**
     * Gets a {@link Timestamp} using the current time.
     *
     * @return a {@link Timestamp} object using the current time.
     */
    public static Timestamp currentTimestamp() {
        // Splits wall-clock milliseconds into seconds and nanos. For example, 1234567 ms becomes
        // 1234 s and 567000000 ns.
        long time = System.currentTimeMillis();
        return Timestamp.newBuilder()
                .setSeconds(time / 1000)
                .setNanos((int) ((time - (time / 1000) * 1000) * 1000000))
                .build();
    }

    /**
     * Uses time since boot, which keeps counting during sleep and is unaffected by clock changes,
     * so intervals stay valid.
     */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Creates an instance of the {@link InstantiationService} given the calling context.
     *
     * @param gameInfo the {@link GameInfo} object.
     * @param context the {@link AdContext}.
     * @param tracker the {@link EventTracker2}.
     * @param instantiationParams the {@link InstantiationParams} data capsule.
     * @param metaTracker the {@link EventTracker}.
     * @param enabled the flag used to determine whether to create an instance of the
     *                DefaultInstantiationService or the NoOpInstantiationService.
     * @param utilities the {@link Utilities} object.
     * @param deviceInfo the {@link DeviceInfo}.
     *
     * @return an {@link InstantiationService}
     */
    public static InstantiationService createInstantiationService(
            GameInfo gameInfo,
            AdContext context,
            EventTracker2 tracker,
            InstantiationParams instantiationParams,
            EventTracker metaTracker,
            boolean enabled,
            Utilities utilities,
            DeviceInfo deviceInfo) {
        // A false flag selects the no-op service, and true builds the default service with fresh
        // request options.
        if (!enabled) {
            return new NoOpInstantiationService(gameInfo);
        } else {
            AdRequestOptions adRequestOptions = new AdRequestOptions();

            return new DefaultInstantiationService(
                    gameInfo,
                    context,
                    tracker,
                    instantiationParams,
                    metaTracker,
                    utilities,
                    deviceInfo,
                    adRequestOptions);
        }
    }

    public static Enums.AdUnitFormat toAdUnitFormat(TrackingAdFormat adFormat) {
        // The unspecified format and any value not listed give UNRECOGNIZED.
        switch (adFormat) {
            case TRACKING_AD_FORMAT_INTERSTITIAL:
                return Enums.AdUnitFormat.INTERSTITIAL;
            case TRACKING_AD_FORMAT_REWARDED:
                return Enums.AdUnitFormat.REWARDED;
            case TRACKING_AD_FORMAT_BANNER:
                return Enums.AdUnitFormat.BANNER;
            default:
                return Enums.AdUnitFormat.UNRECOGNIZED;
        }
    }

    public static AdNetwork toAdNetwork(Enums.AdNetworkName source) {
        if (source == null) {
            return AdNetwork.UNKNOWN;
        }
        // Unmapped names give UNKNOWN.
        switch (source) {
            case ADMOB:
                return AdNetwork.ADMOB;
            case FACEBOOK:
                return AdNetwork.FACEBOOK;
            case UNITY:
                return AdNetwork.UNITY;
            case MOPUB:
                return AdNetwork.MOPUB;
            case ADCOLONY:
                return AdNetwork.ADCOLONY;
            case IRONSOURCE:
                return AdNetwork.IRONSOURCE;
            case APPLOVIN:
                return AdNetwork.APPLOVIN;
            case VUNGLE:
                return AdNetwork.VUNGLE;
            case MINTEGRAL:
                return AdNetwork.MINTEGRAL;
            case SNAPCHAT:
                return AdNetwork.SNAPCHAT;
            default:
                return AdNetwork.UNKNOWN;
        }
    }

    public static String getAdapterVersion(Enums.AdNetworkName adNetworkName) {
        AdapterSummary adapterSummary = MediationAdaptersManager
                .INSTANCE
                .getInfoForAdNetwork(toAdNetwork(adNetworkName));
        // Reports "N/A" when no adapter summary is registered for the network.
        return adapterSummary == null ? "N/A" : adapterSummary.getAdapterSDKVersion();
    }

    public static String getSdkVersion(Enums.AdNetworkName adNetworkName) {
        AdapterSummary adapterSummary = MediationAdaptersManager
                .INSTANCE
                .getInfoForAdNetwork(toAdNetwork(adNetworkName));
        return adapterSummary == null ? "N/A" : adapterSummary.getAdNetworkSDKVersion();
    }
}
