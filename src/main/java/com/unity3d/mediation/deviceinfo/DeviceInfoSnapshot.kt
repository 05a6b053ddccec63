/*
 * The full device picture: the diagnostic fields plus pixel screen size, user agent, language tag,
 * device type and orientation.
 */
package com.unity3d.mediation.deviceinfo

data class DeviceInfoSnapshot(
    val manufacturer: String,
    val model: String,
    val apiLevel: Int,
    val osVersion: String,
    val connectionType: ConnectionType,
    val heightPixels: Int,
    val widthPixels: Int,
    val userAgent: String,
    val languageTag: String,
    val deviceType: DeviceType,
    val orientation: Orientation
)
