/*
 * Receives one adapter's token fetch outcome: a token, possibly null, or an error kind with a
 * message.
 */
package com.unity3d.mediation.mediationadapter

import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError

interface IHeaderBiddingTokenFetchListener {
    fun onHeaderBiddingTokenReceived(token: String?)

    fun onHeaderBiddingTokenFailed(error: HeaderBiddingTokenError, message: String)
}
