/*
 * Whether an adapter is initialized; reported with each token outcome.
 */
package com.unity3d.mediation.mediationadapter

enum class InitializationState {
    NOT_INITIALIZED, INITIALIZED
}
