/*
 * Screen orientation; OTHER covers anything neither portrait nor landscape.
 */
package com.unity3d.mediation.deviceinfo

enum class Orientation {
    PORTRAIT, LANDSCAPE, OTHER
}
