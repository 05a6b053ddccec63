/*
 * Holds the Callback through which EventTracker2.post reports each HTTP outcome.
 */
package com.unity3d.mediation.tracking

interface HttpTransport {
    interface Callback {
        fun onResponse(code: Int)

        fun onFailure(errorMsg: String?)
    }
}
