/*
 * Device facts the SDK reads: a full snapshot, a smaller diagnostic set, screen metrics,
 * orientation and two yes-or-no checks.
 */
package com.unity3d.mediation.deviceinfo

interface DeviceInfo {
    val sdkVersion: String

    fun getDeviceInfo(): DeviceInfoSnapshot

    fun getDiagnosticDeviceInfo(): DeviceInfoData

    fun isUnityPresent(): Boolean

    fun isCleartextAllowed(): Boolean

    fun getOrientation(): Orientation

    fun getDensity(): Float

    fun getHeightDp(): Int

    fun getWidthDp(): Int
}
