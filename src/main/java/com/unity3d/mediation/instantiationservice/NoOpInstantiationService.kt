/*
 * The InstantiationService AdUtils picks when instantiation is turned off.
 */
package com.unity3d.mediation.instantiationservice

import com.unity3d.mediation.gameinfo.GameInfo

class NoOpInstantiationService(gameInfo: GameInfo) : InstantiationService
