/*
 * Receives a failure to report; CrashReportingExecutor hands it tasks' exceptions.
 */
package com.unity3d.mediation.reporting

interface CrashReporter {
    fun reportCrash(throwable: Throwable)
}
