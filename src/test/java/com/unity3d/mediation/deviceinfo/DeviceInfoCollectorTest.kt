/*
 * Checks how DeviceInfoCollector derives device type, connection type, orientation and dp sizes
 * from Robolectric's shadowed services and resource qualifiers. Every assertion builds a new
 * collector after changing the shadows, so no collector made before a change is reused.
 */
package com.unity3d.mediation.deviceinfo

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class DeviceInfoCollectorTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun collect() = DeviceInfoCollector(context)

    @Test
    fun theDeviceTypeIsTvThenTabletThenPhoneElseOther() {
        val telephony = shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM)
        // A GSM phone radio on a default screen gives PHONE; with no radio the same screen gives
        // OTHER.
        assertEquals(DeviceType.PHONE, collect().getDeviceInfo().deviceType)
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_NONE)
        assertEquals(DeviceType.OTHER, collect().getDeviceInfo().deviceType)

        RuntimeEnvironment.setQualifiers("xlarge")
        // The xlarge qualifier yields TABLET even with no phone radio.
        assertEquals(DeviceType.TABLET, collect().getDeviceInfo().deviceType)
        shadowOf(context.getSystemService(Context.UI_MODE_SERVICE) as android.app.UiModeManager)
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // Television UI mode on an xlarge screen gives TV, so TV is checked before tablet.
        assertEquals(DeviceType.TV, collect().getDeviceInfo().deviceType)
    }

    @Test
    fun theConnectionIsWifiCellularOrOther() {
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Builds a connected NetworkInfo of the given type to set as the active network.
        val network = { type: Int ->
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        }

        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI))
        assertEquals(ConnectionType.WIFI, collect().getDiagnosticDeviceInfo().connectionType)
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE))
        assertEquals(ConnectionType.CELLULAR, collect().getDiagnosticDeviceInfo().connectionType)
        connectivity.setActiveNetworkInfo(null)
        // No active network at all gives OTHER, read here from the full snapshot.
        assertEquals(ConnectionType.OTHER, collect().getDeviceInfo().connectionType)
    }

    @Test
    fun theOrientationFollowsTheConfiguration() {
        RuntimeEnvironment.setQualifiers("port")
        assertEquals(Orientation.PORTRAIT, collect().getOrientation())
        RuntimeEnvironment.setQualifiers("land")
        assertEquals(Orientation.LANDSCAPE, collect().getOrientation())
    }

    @Test
    fun dpSizesArePixelsOverTheDensity() {
        // xhdpi is density 2, so 400 by 700 dp means 800 by 1400 pixels, and the dp getters give
        // pixels over density: 800 / 2 = 400.
        RuntimeEnvironment.setQualifiers("w400dp-h700dp-xhdpi")
        val collector = collect()

        assertEquals(2f, collector.getDensity())
        assertEquals(400, collector.getWidthDp())
        assertEquals(700, collector.getHeightDp())
        assertEquals(800, collector.getDeviceInfo().widthPixels)
    }
}
