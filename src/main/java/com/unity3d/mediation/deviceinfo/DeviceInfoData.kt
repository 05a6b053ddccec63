/*
 * Device fields for diagnostic events, convertible to their protobuf message.
 */
package com.unity3d.mediation.deviceinfo

import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents

/**
 * The device values that diagnostic events carry.
 */
data class DeviceInfoData(
    val manufacturer: String,
    val model: String,
    val apiLevel: Int,
    val osVersion: String,
    val connectionType: ConnectionType
) {
    /**
     * Copies each field into a fresh builder; the connection type goes in as its constant's name,
     * such as WIFI, since the setter takes a string.
     */
    fun asDiagnosticEventDeviceInfo(): DiagnosticEvents.DeviceInfo {
        return DiagnosticEvents.DeviceInfo.newBuilder()
            .setManufacturer(manufacturer)
            .setModel(model)
            .setApiLevel(apiLevel)
            .setOsVersion(osVersion)
            .setConnectionType(connectionType.name)
            .build()
    }
}
