/*
 * Kinds of token fetch failure; NO_TOKEN is the only one.
 */
package com.unity3d.mediation.mediationadapter.errors

enum class HeaderBiddingTokenError {
    NO_TOKEN
}
