/*
 * One thread's name, priority, state, flags and stack trace lines.
 */
package com.unity3d.mediation.reporting

data class ThreadInfo(
    val name: String,
    val priority: Int,
    val state: String,
    val isAlive: Boolean,
    val isDaemon: Boolean,
    val interrupted: Boolean,
    val trace: List<String>
)
