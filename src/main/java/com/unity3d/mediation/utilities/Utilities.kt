/*
 * A class with no members, handed to instantiation service construction.
 */
package com.unity3d.mediation.utilities

class Utilities
