/*
 * The three ad formats a header-bidding token can be fetched for.
 */
package com.unity3d.mediation.mediationadapter

enum class AdUnitFormat {
    INTERSTITIAL, REWARDED, BANNER
}
