/*
 * The InstantiationService that AdUtils.createInstantiationService returns when instantiation is
 * enabled.
 */
package com.unity3d.mediation.instantiationservice

import com.unity3d.mediation.AdContext
import com.unity3d.mediation.AdRequestOptions
import com.unity3d.mediation.deviceinfo.DeviceInfo
import com.unity3d.mediation.gameinfo.GameInfo
import com.unity3d.mediation.tracking.EventTracker
import com.unity3d.mediation.tracking.EventTracker2
import com.unity3d.mediation.utilities.Utilities

/**
 * None of its constructor parameters are declared as properties, so nothing can read them back
 * from an instance.
 */
class DefaultInstantiationService(
    gameInfo: GameInfo,
    context: AdContext,
    tracker: EventTracker2,
    instantiationParams: InstantiationParams,
    metaTracker: EventTracker,
    utilities: Utilities,
    deviceInfo: DeviceInfo,
    adRequestOptions: AdRequestOptions
) : InstantiationService
