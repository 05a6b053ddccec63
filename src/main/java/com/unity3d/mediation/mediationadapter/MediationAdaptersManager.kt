package com.unity3d.mediation.mediationadapter

import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the summary that each ad network's adapter registers.
 */
object MediationAdaptersManager {
    private val summaries = ConcurrentHashMap<AdNetwork, AdapterSummary>()

    fun register(adNetwork: AdNetwork, summary: AdapterSummary) {
        // A second registration for the same network replaces the first.
        summaries[adNetwork] = summary
    }

    fun getInfoForAdNetwork(adNetwork: AdNetwork): AdapterSummary? = summaries[adNetwork]
}
