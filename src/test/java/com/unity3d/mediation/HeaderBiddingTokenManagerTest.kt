/*
 * Checks HeaderBiddingTokenManager with test adapters: which answers reach the returned list, what
 * the tracker records, and how small timeouts are treated. JUnit builds a new instance per test
 * method, so each test starts with an empty manager and tracker.
 */
package com.unity3d.mediation

import com.unity3d.mediation.instantiationservice.v1.proto.Enums.AdNetworkName
import com.unity3d.mediation.mediationadapter.AdUnitFormat
import com.unity3d.mediation.stubs.PrintingEventTracker
import com.unity3d.mediation.stubs.StandInAdapter
import com.unity3d.mediation.stubs.StandInAdapter.Answer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeaderBiddingTokenManagerTest {
    private val tracker = PrintingEventTracker()
    private val manager = HeaderBiddingTokenManager(tracker)

    @Test
    fun tokensThatCameInTimeComeBackWithTheirVersions() {
        manager.setTimeoutMillis(2000)
        // Both adapters are built with 10, far below the 2000 ms timeout, so both should answer in
        // time.
        manager.addAdapter("admob-1", StandInAdapter(AdNetworkName.ADMOB, "22.6.0.0", "22.6.0", 10))
        manager.addAdapter("facebook-1", StandInAdapter(AdNetworkName.FACEBOOK, "6.16.0.0", "6.16.0", 10))

        // Sorting by network name makes the check independent of the order tokens are returned in.
        val adapters = manager.fetchHeaderBiddingTokens("unit-1", AdUnitFormat.REWARDED).sortedBy { it.adNetworkName }

        // Each expected token joins the network name and ad format, and the versions are each
        // adapter's second and third constructor arguments.
        assertEquals(listOf("ADMOB-REWARDED-token", "FACEBOOK-REWARDED-token"), adapters.map { it.token })
        assertEquals(listOf("22.6.0.0", "6.16.0.0"), adapters.map { it.adapterVersion })
        assertEquals(listOf("22.6.0", "6.16.0"), adapters.map { it.sdkVersion })
        assertEquals(2, tracker.lines.count { it.startsWith("tokenReceived adUnitId=unit-1") })
    }

    @Test
    fun emptyFailedAndLateAnswersAreLeftOut() {
        manager.setTimeoutMillis(300)
        manager.addAdapter("unity-1", StandInAdapter(AdNetworkName.UNITY, "4.9.2.0", "4.9.2", 10, Answer.EMPTY))
        manager.addAdapter("ironsource-1", StandInAdapter(AdNetworkName.IRONSOURCE, "8.0.0.0", "8.0.0", 10, Answer.FAILURE))
        // Built with 2000 against the 300 ms timeout, this one is expected to answer too late.
        manager.addAdapter("applovin-1", StandInAdapter(AdNetworkName.APPLOVIN, "12.1.0.0", "12.1.0", 2000))

        assertTrue(manager.fetchHeaderBiddingTokens("unit-2", AdUnitFormat.BANNER).isEmpty())
        val errors = tracker.lines.filter { it.startsWith("tokenError adUnitId=unit-2") }.sorted()
        // Only two errors: the late adapter records no error line for this unit.
        assertEquals(2, errors.size)
        assertTrue(errors[0].contains("network=IRONSOURCE") && errors[0].contains("IRONSOURCE failed"))
        assertTrue(errors[1].contains("network=UNITY") && errors[1].contains("null or missing token"))
    }

    @Test
    fun aTimeoutBelow100AndAnEmptyInstanceIdAreIgnored() {
        manager.setTimeoutMillis(50)
        manager.addAdapter("", StandInAdapter(AdNetworkName.MINTEGRAL, "16.6.0.0", "16.6.0", 10))

        // Setting 50 leaves the timeout at 100 ms.
        assertEquals(100L, manager.timeoutMillis)
        assertTrue(manager.fetchHeaderBiddingTokens("unit-3", AdUnitFormat.BANNER).isEmpty())
    }
}
