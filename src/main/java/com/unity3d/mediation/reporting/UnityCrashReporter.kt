/*
 * Sends Throwables, such as those forwarded by CrashReportingExecutor, as execution-crash
 * diagnostic events. reportCrash turns a Throwable into a message and a newline-joined stack trace
 * and hands both to sendCrashEvent. sendCrashEvent builds the same protobuf DiagnosticsEvent shape
 * as the ANR reporter and posts it to the diagnostics endpoint.
 */
package com.unity3d.mediation.reporting

import com.unity3d.mediation.AdContext
import com.unity3d.mediation.AdContext.HostUrlType
import com.unity3d.mediation.ad.AdUtils
import com.unity3d.mediation.deviceinfo.DeviceInfo
import com.unity3d.mediation.exceptions.SdkException
import com.unity3d.mediation.gameinfo.GameInfo
import com.unity3d.mediation.instantiationservice.InstantiationParams
import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.tracking.EventTracker2
import com.unity3d.mediation.tracking.HttpTransport
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents
import com.unity3d.mediation.tracking.v2.proto.EventType
import com.unity3d.mediation.tracking.v2.proto.Platform
import java.util.UUID

internal open class UnityCrashReporter constructor(
        private val hostUrls: AdContext,
        private val gameInfo: GameInfo,
        private val httpClient: EventTracker2,
        private val sessionManager: InstantiationParams,
        private val deviceInfo: DeviceInfo) : CrashReporter {
    val platform: Platform
    val eventType: EventType

    init {
        platform = Platform.PLATFORM_ANDROID
        eventType = EventType.EVENT_TYPE_EXECUTION_CRASH
    }

    /**
     * The message and trace travel as the THROWABLE_MSG and THROWABLE_STACK_TRACE string tags; the
     * installation id is set only when known, and CrashCallback only logs the outcome of the post.
     */
    internal fun sendCrashEvent(errorMsg: String, stacktrace: String ) {
        val diEvent = DiagnosticEvents.DiagnosticsEvent.newBuilder()
            .setPlatform(platform)
            .setSdkVersion(deviceInfo.sdkVersion)
            .setDeviceInfo(deviceInfo.getDiagnosticDeviceInfo().asDiagnosticEventDeviceInfo())
            .setMadeWithUnity(deviceInfo.isUnityPresent())
            .setAppId(gameInfo.gameId)
            .setAppVersion(gameInfo.appVersion)
            .setEventType(eventType)
            .setTimestamp(AdUtils.currentTimestamp())
            .setConfigurationResponseInstanceId("00000000-0000-0000-0000-000000000000")
            .setId(UUID.randomUUID().toString())
            .setSessionId(sessionManager.session.sessionId)
            .putStringTags("THROWABLE_MSG", errorMsg)
            .putStringTags("THROWABLE_STACK_TRACE",stacktrace)

        val installationId = gameInfo.getInstallationId()
        if(null != installationId) {
            diEvent.setInstallationId(installationId)
        }

        try {
            val postBytes = diEvent.build().toByteArray()
            val endpoint
                    = (hostUrls.urls[HostUrlType.DIAGNOSTICS] ?: "") + "/api/v2/diagnostic"

            httpClient.post(postBytes, endpoint, CrashCallback())
        }
        catch(e: Exception)
        {
            Logger.severe("Exception while sending Unity Mediation crash report: ",e)
        }
    }

    class CrashCallback : HttpTransport.Callback {
        override fun onResponse(code: Int) {
            Logger.debug("Crash report event sent with response code=$code")
        }

        override fun onFailure(errorMsg: String?) {
            Logger.error("Failed to send crash report event; $errorMsg")
        }
    }

    override fun reportCrash(throwable: Throwable) {
        // Throwables of type SdkException, including its subclasses, are never reported.
        if(throwable is SdkException) {
            return
        }

        try {
            val errorMsg = throwable.message ?: ""
            // Each frame is written on its own line, so two frames give two lines, each ending in
            // a newline; only the throwable's own frames are used, not those of its cause chain.
            val stackTrace: String = buildString {
                throwable.stackTrace.forEach { append("$it\n" ) }
            }

            // An empty message or trace, as with a null message or a Throwable with no recorded
            // frames, is sent as N/A so that both tags always have content.
            sendCrashEvent(errorMsg.ifEmpty { "N/A" }, stackTrace.ifEmpty { "N/A" })
        }
        catch(e: Exception) {
            Logger.severe("Exception while sending Unity Mediation crash report: ",e)
        }
    }
}
