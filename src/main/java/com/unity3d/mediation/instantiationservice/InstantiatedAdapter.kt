package com.unity3d.mediation.instantiationservice

import com.unity3d.mediation.instantiationservice.v1.proto.Enums

/**
 * An adapter whose header-bidding token came in time, with the versions it was fetched with.
 */
data class InstantiatedAdapter(
    val adNetworkName: Enums.AdNetworkName,
    val token: String,
    val initParameters: Map<String, String>,
    val adapterVersion: String,
    val sdkVersion: String
)
