/*
 * A marker interface; it declares no members to implement.
 */
package com.unity3d.mediation.reporting

interface AnrReportable
