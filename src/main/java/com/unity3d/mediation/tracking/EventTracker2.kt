package com.unity3d.mediation.tracking

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Posts serialized events over HTTP. The post runs on OkHttp's own threads; its outcome reaches
 * the given callback as a response code or a failure message.
 */
class EventTracker2 {
    /**
     * One client per tracker; each new EventTracker2 builds its own connection pool and
     * dispatcher.
     */
    private val client = OkHttpClient()

    fun post(body: ByteArray, url: String, callback: HttpTransport.Callback) {
        val request = Request.Builder()
            .url(url)
            .post(body.toRequestBody("application/x-protobuf".toMediaType()))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e.message)
            }

            // Every HTTP status, 4xx and 5xx included, arrives here; onFailure is only for I/O
            // errors and cancels.
            override fun onResponse(call: Call, response: Response) {
                // Only the code is handed on; use closes the response and its unread body.
                response.use { callback.onResponse(it.code) }
            }
        })
    }

    interface ResultListener {
        fun onFailure(e: Exception)

        fun onResponse(response: Response)
    }
}
