/*
 * Collects device facts for the mediation SDK. Build and display values are read once at
 * construction, while connection type, orientation and the user agent are read on demand. The init
 * block classifies the device and checks once for the Unity player class. getDeviceInfo bundles
 * fixed and live values into a DeviceInfoSnapshot, and getDiagnosticDeviceInfo returns the smaller
 * set that the crash and ANR reporters attach to their events.
 */
package com.unity3d.mediation.deviceinfo

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.icu.util.ULocale
import android.net.ConnectivityManager
import android.os.Build
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import com.unity3d.mediation.logger.Logger
import java.util.Locale

internal open class DeviceInfoCollector(private val context: Context) : DeviceInfo {
    private val model: String = Build.MODEL ?: ""
    private val manufacturer: String = Build.MANUFACTURER ?: ""
    private val apiLevel: Int = Build.VERSION.SDK_INT
    private val osVersion: String = Build.VERSION.RELEASE ?: ""
    /**
     * These are read from the system Resources, so they describe the whole display rather than the
     * app window; a missing metrics object falls back to density 1 and 1x1 pixels.
     */
    private val density: Float = Resources.getSystem().displayMetrics?.density ?: 1f
    private val heightPixels: Int = Resources.getSystem()?.displayMetrics?.heightPixels ?: 1
    private val widthPixels: Int = Resources.getSystem()?.displayMetrics?.widthPixels ?: 1
    /**
     * Filled lazily by getDeviceInfo and then reused; it stays empty, and is retried on the next
     * call, if both sources yield nothing.
     */
    private var userAgent = ""
    private val type: DeviceType
    private val unityPlayerPresent: Boolean

    override val sdkVersion: String = "1.1.0"

    init {
        val uiModeService: UiModeManager? = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        // Checks run in order and the first match wins: a TV UI mode beats screen size, and a
        // large or bigger screen layout beats having a radio. A missing configuration gives -1,
        // which is below every size, so that case falls through. A missing TelephonyManager gives
        // null, which differs from PHONE_TYPE_NONE, so that case also lands on PHONE.
        type = when {
            uiModeService?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION -> DeviceType.TV
            (context.resources?.configuration?.screenLayout?.let { it and Configuration.SCREENLAYOUT_SIZE_MASK }
                ?: -1) >= Configuration.SCREENLAYOUT_SIZE_LARGE -> DeviceType.TABLET
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.phoneType
                != TelephonyManager.PHONE_TYPE_NONE -> DeviceType.PHONE
            else -> DeviceType.OTHER
        }

        // Detects the Unity player by loading its class by name; only ClassNotFoundException maps
        // to false.
        unityPlayerPresent = try {
            Class.forName("com.unity3d.player.UnityPlayer")
            true
        } catch (_: ClassNotFoundException) {
            false
        }

        Logger.info("Mediation SDK version: $sdkVersion")
    }

    override fun getDeviceInfo(): DeviceInfoSnapshot {
        val connectionType = getConnectionType()

        if (userAgent.isEmpty()) {
            // If WebSettings.getDefaultUserAgent throws a RuntimeException, the JVM http.agent
            // property is used instead.
            userAgent = try {
                WebSettings.getDefaultUserAgent(context) ?: ""
            } catch (e: RuntimeException) {
                System.getProperty("http.agent") ?: ""
            }
        }

        var languageTag: String? = null
        // ULocale needs API 24 (N); older devices, or an empty ICU tag, fall back to
        // java.util.Locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            languageTag = ULocale.getDefault()?.toLanguageTag()
        }
        if (languageTag.isNullOrEmpty()) {
            languageTag = Locale.getDefault().toLanguageTag()
        }

        return DeviceInfoSnapshot(
            manufacturer,
            model,
            apiLevel,
            osVersion,
            connectionType,
            heightPixels,
            widthPixels,
            userAgent,
            languageTag ?: "",
            type,
            getOrientation()
        )
    }

    override fun getDiagnosticDeviceInfo(): DeviceInfoData {
        return DeviceInfoData(
            manufacturer,
            model,
            apiLevel,
            osVersion,
            getConnectionType()
        )
    }

    override fun isUnityPresent(): Boolean {
        return unityPlayerPresent
    }

    override fun isCleartextAllowed(): Boolean {
        return NetworkSecurityPolicy.getInstance()?.isCleartextTrafficPermitted ?: false
    }

    /**
     * Any connected active network that is not Wi-Fi, such as ethernet, is reported as CELLULAR;
     * no active network or no ConnectivityManager gives OTHER.
     */
    private fun getConnectionType(): ConnectionType {
        if (isWifiConnected()) {
            return ConnectionType.WIFI
        }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val isConnected = connectivityManager?.activeNetworkInfo?.isConnected ?: false
        return if (isConnected) ConnectionType.CELLULAR else ConnectionType.OTHER
    }

    override fun getOrientation(): Orientation {
        return when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> Orientation.PORTRAIT
            Configuration.ORIENTATION_LANDSCAPE -> Orientation.LANDSCAPE
            else -> Orientation.OTHER
        }
    }

    override fun getDensity(): Float {
        return density
    }

    override fun getHeightDp(): Int {
        // Converts pixels to dp by dividing by density and truncating, e.g. 2340 px at density
        // 2.75 gives 850.9, returned as 850; a zero density returns raw pixels instead of an
        // infinite quotient.
        return if (density == 0f) heightPixels else (heightPixels / density).toInt()
    }

    override fun getWidthDp(): Int {
        return if (density == 0f) widthPixels else (widthPixels / density).toInt()
    }

    /**
     * Checks if our app is currently connected to Wi-Fi.
     *
     * @return true if the active network is a connected Wi-Fi network
     */
    private fun isWifiConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetworkInfo = connectivityManager?.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected && activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
    }
}
