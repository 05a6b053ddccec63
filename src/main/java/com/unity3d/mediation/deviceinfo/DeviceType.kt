/*
 * Device class that DeviceInfoCollector reports; OTHER when no other class fits.
 */
package com.unity3d.mediation.deviceinfo

enum class DeviceType {
    TV, TABLET, PHONE, OTHER
}
