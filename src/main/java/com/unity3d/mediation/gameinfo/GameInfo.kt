package com.unity3d.mediation.gameinfo

/**
 * The game's identity, as handed in by the SDK's caller.
 */
class GameInfo(val gameId: String, val appVersion: String, private val installationId: String?) {
    /**
     * May return null, as the constructor accepts a missing installation id.
     */
    fun getInstallationId(): String? = installationId
}
