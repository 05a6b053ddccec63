package com.unity3d.mediation.exceptions

/**
 * A failure of the SDK's own that is not reported as a crash.
 */
class SdkException(message: String) : Exception(message)
