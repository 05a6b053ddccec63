/*
 * Tests AdUtils' static helpers: enum mapping between proto, tracking and SDK types, version
 * lookup through MediationAdaptersManager, elapsed time on the Robolectric clock, and which
 * instantiation service gets built.
 */
package com.unity3d.mediation.ad

import android.os.SystemClock
import com.unity3d.mediation.AdContext
import com.unity3d.mediation.deviceinfo.DeviceInfoCollector
import com.unity3d.mediation.gameinfo.GameInfo
import com.unity3d.mediation.instantiationservice.DefaultInstantiationService
import com.unity3d.mediation.instantiationservice.InstantiationParams
import com.unity3d.mediation.instantiationservice.NoOpInstantiationService
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.AdapterSummary
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager
import com.unity3d.mediation.stubs.PrintingEventTracker
import com.unity3d.mediation.tracking.EventTracker2
import com.unity3d.mediation.tracking.v2.proto.TrackingAdFormat
import com.unity3d.mediation.utilities.Utilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdUtilsTest {
    @Test
    fun toAdUnitFormatMapsEachTrackingFormatAndUnrecognizedOtherwise() {
        assertEquals(Enums.AdUnitFormat.REWARDED, AdUtils.toAdUnitFormat(TrackingAdFormat.TRACKING_AD_FORMAT_REWARDED))
        assertEquals(Enums.AdUnitFormat.INTERSTITIAL, AdUtils.toAdUnitFormat(TrackingAdFormat.TRACKING_AD_FORMAT_INTERSTITIAL))
        assertEquals(Enums.AdUnitFormat.BANNER, AdUtils.toAdUnitFormat(TrackingAdFormat.TRACKING_AD_FORMAT_BANNER))
        // Both the unspecified tracking format and an unrecognized proto value come out as
        // UNRECOGNIZED.
        assertEquals(Enums.AdUnitFormat.UNRECOGNIZED, AdUtils.toAdUnitFormat(TrackingAdFormat.TRACKING_AD_FORMAT_UNSPECIFIED))
        assertEquals(Enums.AdUnitFormat.UNRECOGNIZED, AdUtils.toAdUnitFormat(TrackingAdFormat.UNRECOGNIZED))
    }

    @Test
    fun toAdNetworkMapsEachNetworkByNameAndUnknownOtherwise() {
        // Every proto network but UNRECOGNIZED must map to the AdNetwork of the same name, so a
        // network added to the proto enum needs a matching AdNetwork constant or this loop fails.
        Enums.AdNetworkName.values().filter { it != Enums.AdNetworkName.UNRECOGNIZED }.forEach {
            assertEquals(it.name, AdUtils.toAdNetwork(it).name)
        }
        assertEquals(AdNetwork.UNKNOWN, AdUtils.toAdNetwork(Enums.AdNetworkName.UNRECOGNIZED))
        // A null network is accepted and also gives UNKNOWN.
        assertEquals(AdNetwork.UNKNOWN, AdUtils.toAdNetwork(null))
    }

    @Test
    fun versionsComeFromTheRegisteredSummaryOrAreNotAvailable() {
        // MediationAdaptersManager is a process-wide object, so this registration outlives the
        // test; the second network stays without a summary only while nothing registers one.
        MediationAdaptersManager.register(AdNetwork.VUNGLE, AdapterSummary("7.1.0.0", "7.1.0"))

        assertEquals("7.1.0.0", AdUtils.getAdapterVersion(Enums.AdNetworkName.VUNGLE))
        assertEquals("7.1.0", AdUtils.getSdkVersion(Enums.AdNetworkName.VUNGLE))
        // No registered summary means N/A for both versions.
        assertEquals("N/A", AdUtils.getAdapterVersion(Enums.AdNetworkName.MOPUB))
        assertEquals("N/A", AdUtils.getSdkVersion(Enums.AdNetworkName.MOPUB))
    }

    @Test
    fun elapsedSinceIsZeroForAnUnsetTimeAndCountsFromAnEarlierOne() {
        val start = SystemClock.elapsedRealtime()
        // The Robolectric clock moves only when advanced, so exactly 250 ms pass between start and
        // the checks.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250))

        // 0 is taken as an unset time and gives 0 rather than the whole uptime.
        assertEquals(0L, AdUtils.elapsedSince(0))
        assertEquals(250L, AdUtils.elapsedSince(start))
    }

    @Test
    fun enabledSelectsTheDefaultInstantiationService() {
        // Only the sixth argument, the enabled flag, differs between calls; an empty AdContext is
        // enough to build either service.
        val create = { enabled: Boolean ->
            AdUtils.createInstantiationService(
                GameInfo("game", "1.0", null), AdContext(mapOf()), EventTracker2(), InstantiationParams(),
                PrintingEventTracker(), enabled, Utilities(),
                DeviceInfoCollector(RuntimeEnvironment.getApplication()))
        }

        assertTrue(create(true) is DefaultInstantiationService)
        assertTrue(create(false) is NoOpInstantiationService)
    }
}
