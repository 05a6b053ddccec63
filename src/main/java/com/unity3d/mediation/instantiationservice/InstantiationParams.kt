/*
 * Holds one session whose random UUID id stays fixed for this instance.
 */
package com.unity3d.mediation.instantiationservice

import java.util.UUID

class InstantiationParams {
    val session = Session()

    class Session {
        val sessionId: String = UUID.randomUUID().toString()
    }
}
