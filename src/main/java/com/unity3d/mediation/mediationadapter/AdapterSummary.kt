/*
 * Versions an adapter registers: its own and its ad network SDK's.
 */
package com.unity3d.mediation.mediationadapter

class AdapterSummary(val adapterSDKVersion: String, val adNetworkSDKVersion: String)
