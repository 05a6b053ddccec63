/*
 * Reports application-not-responding conditions to the diagnostics endpoint. buildAnrTraceJson
 * snapshots thread states into a JSON string. sendAnrEvent wraps device, game and session details
 * plus caller-supplied string tags into a protobuf DiagnosticsEvent, which it posts through
 * EventTracker2. The two methods do not call each other, so the caller decides what goes into the
 * properties map. When enabled is false, sendAnrEvent does nothing.
 */
package com.unity3d.mediation.reporting

import android.os.Looper
import com.unity3d.mediation.AdContext
import com.unity3d.mediation.AdContext.HostUrlType
import com.unity3d.mediation.ad.AdUtils
import com.unity3d.mediation.deviceinfo.DeviceInfo
import com.unity3d.mediation.gameinfo.GameInfo
import com.unity3d.mediation.instantiationservice.InstantiationParams
import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.tracking.EventTracker2
import com.unity3d.mediation.tracking.HttpTransport
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents
import com.unity3d.mediation.tracking.v2.proto.EventType
import com.unity3d.mediation.tracking.v2.proto.Platform
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

internal class AnrReporter constructor(
        private val enabled: Boolean,
        private val hostUrls: AdContext,
        private val gameInfo: GameInfo,
        private val httpClient: EventTracker2,
        private val sessionManager: InstantiationParams,
        private val deviceInfo: DeviceInfo) : AnrReportable {
    /**
     * The platform is set on every event; the two EventType values are exposed publicly but are
     * not read inside this class.
     */
    val platform: Platform = Platform.PLATFORM_ANDROID
    val anrDetectedEvent: EventType = EventType.EVENT_TYPE_ANR_DETECTED
    val anrReportSentEvent: EventType = EventType.EVENT_TYPE_ANR_REPORT_SENT

    /**
     * Produces {"threadList":[...]}, where each entry holds the thread's name, priority, state
     * name, its alive, daemon and interrupted flags, and its frames as strings; the main thread is
     * always the first entry and always keeps its frames.
     */
    fun buildAnrTraceJson(): String {
        val threadInfoList = mutableListOf<ThreadInfo>()
        val mainThread = Looper.getMainLooper().thread
        val threadName = mainThread.name
        val priority = mainThread.priority
        val state = mainThread.state.name
        val isAlive = mainThread.isAlive
        val isDaemon = mainThread.isDaemon
        val interrupted = mainThread.isInterrupted

        val mainThreadTrace: List<String> = mainThread.stackTrace.map { it.toString() }

        threadInfoList.add(ThreadInfo(threadName, priority, state, isAlive, isDaemon, interrupted, mainThreadTrace))

        // Of all live threads, only those whose name contains unity-mediation-thread keep their
        // frames; the others are listed with an empty trace but still carry their state and flags.
        Thread.getAllStackTraces().forEach {(t, stackTrace) ->
            val name = t.name
            val priority = t.priority
            val state = t.state.name
            val isAlive = t.isAlive
            val isDaemon = t.isDaemon
            val interrupted = t.isInterrupted

            val trace = when {
                t.name.contains("unity-mediation-thread") -> stackTrace.map { it.toString() }
                else -> listOf()
            }
            threadInfoList.add(ThreadInfo(name, priority, state, isAlive, isDaemon, interrupted, trace))
        }

        val anrTraceJson = JSONObject()
        val threadListJsonArray = JSONArray()
        threadInfoList.forEach { threadInfo ->

            val threadJson = JSONObject()

            threadJson.put("threadName", threadInfo.name)
            threadJson.put("priority", threadInfo.priority)
            threadJson.put("state", threadInfo.state)
            threadJson.put("isAlive", threadInfo.isAlive)
            threadJson.put("isDemon", threadInfo.isDaemon)
            threadJson.put("interrupted",threadInfo.interrupted)

            val traceListJsonArray = JSONArray()
            threadInfo.trace.forEach { traceLine ->
                traceListJsonArray.put(traceLine)
            }

            threadJson.put("trace",traceListJsonArray)
            threadListJsonArray.put(threadJson)
        }

        anrTraceJson.put("threadList",threadListJsonArray)
        return anrTraceJson.toString()
    }

    /**
     * AnrCallback only logs the response code or error, so the outcome of a send never reaches the
     * caller.
     */
    fun sendAnrEvent(eventType: EventType, properties: Map<String, String>?) {
        if (!enabled) return
        // send to tracking api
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

        // Caller tags are added only when present; a null or empty map sends the event without
        // string tags.
        if(properties != null && properties.isNotEmpty()) {
            diEvent.putAllStringTags(properties)
        }

        // The installation id is optional and is left unset when GameInfo has none.
        val installationId = gameInfo.getInstallationId()
        if(null != installationId) {
            diEvent.setInstallationId(installationId)
        }

        // Serializing and posting are guarded, so an exception there is logged instead of reaching
        // the caller.
        try {
            val postBytes = diEvent.build().toByteArray()
            // With no DIAGNOSTICS host configured, the endpoint reduces to the bare path, which is
            // passed to EventTracker2 as is.
            val endpoint
                    = (hostUrls.urls[HostUrlType.DIAGNOSTICS] ?: "") + "/api/v2/diagnostic"

            httpClient.post(postBytes, endpoint, AnrCallback())
        }
        catch(e: Exception)
        {
            Logger.severe("Exception while sending ANR event: ", e)
        }
    }

    class AnrCallback : HttpTransport.Callback {
        override fun onResponse(code: Int) {
            Logger.debug("ANR event sent with response code=$code")
        }

        override fun onFailure(errorMsg: String?) {
            Logger.error("Failed to send ANR event; $errorMsg")
        }
    }
}
