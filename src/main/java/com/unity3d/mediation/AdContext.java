package com.unity3d.mediation;

import java.util.Map;

/**
 * The base URLs of the hosts the SDK talks to, as handed in by its caller.
 */
public class AdContext {
    public enum HostUrlType {
        DIAGNOSTICS
    }

    public final Map<HostUrlType, String> urls;

    public AdContext(Map<HostUrlType, String> urls) {
        // The caller's map is stored itself, not copied, so later changes to it show here.
        this.urls = urls;
    }
}
