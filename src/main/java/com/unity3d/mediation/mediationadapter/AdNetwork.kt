/*
 * Ad networks known by name; UNKNOWN stands for any other value.
 */
package com.unity3d.mediation.mediationadapter

enum class AdNetwork {
    ADMOB, FACEBOOK, UNITY, MOPUB, ADCOLONY, IRONSOURCE, APPLOVIN, VUNGLE, MINTEGRAL, SNAPCHAT, UNKNOWN
}
