/*
 * Kind of network the device uses: Wi-Fi, cellular, or anything else.
 */
package com.unity3d.mediation.deviceinfo

enum class ConnectionType {
    WIFI, CELLULAR, OTHER
}
