/*
 * Pure static rules for voice control: whether it is allowed for a host role and settings, and
 * which route, local, remote, both or default, a remote flag and a stored policy key select. A
 * selected index maps to a policy key, the key maps to a Route, and usesLocal and usesRemote tell
 * which side a Route engages.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class FullCourtVoiceControlPolicy {

    public static final String localPolicyKey = "p1";
    public static final String remotePolicyKey = "p2";

    public FullCourtVoiceControlPolicy() {
    }

    public enum Route {
        DEFAULT,
        LOCAL_ONLY,
        REMOTE_ONLY,
        BOTH
    }

    /**
     * Forcing the host level always allows; otherwise multiple hosts must be enabled and the
     * caller must not be a remote-enabled "host" (case-insensitive), so remote on, role "HOST",
     * multiple hosts on, not forced gives false.
     */
    public static boolean allowsVoiceControl(boolean remoteEnabled, @Nullable String roleCode, boolean multipleHostsEnabled, boolean forceLevelHost) {
        boolean hostLimitEnabled = multipleHostsEnabled;
        return forceLevelHost || hostLimitEnabled && !(remoteEnabled && "host".equalsIgnoreCase(roleCode));
    }

    /** Team marker aliases are matched while team scoring or the full-court team marker is handled. */
    public static boolean shouldMatchTeamMarker(boolean handleTeamScore, boolean handleFullCourtTeamMarker) {
        return handleTeamScore || handleFullCourtTeamMarker;
    }

    public static boolean isDisabled(boolean remoteEnabled, boolean forceLevelHost) {
        return false;
    }

    @Nullable
    public static String policyKeyForIndex(int selectedIndex) {
        return selectedIndex == 0 ? localPolicyKey : selectedIndex == 1 ? remotePolicyKey : null;
    }

    @NonNull
    public static Route routeFor(boolean remoteEnabled, @Nullable String policyKey) {
        if (!remoteEnabled) {
            return Route.DEFAULT;
        }
        return localPolicyKey.equals(policyKey) ? Route.LOCAL_ONLY : remotePolicyKey.equals(policyKey) ? Route.REMOTE_ONLY : Route.DEFAULT;
    }

    @NonNull
    public static Route routeForFlag(boolean remoteEnabled) {
        return remoteEnabled ? Route.BOTH : Route.DEFAULT;
    }

    /**
     * Every route except REMOTE_ONLY uses local, so DEFAULT behaves as local only.
     */
    public static boolean usesLocal(@NonNull Route route) {
        return route == Route.DEFAULT || route == Route.LOCAL_ONLY || route == Route.BOTH;
    }

    public static boolean usesRemote(@NonNull Route route) {
        return route == Route.REMOTE_ONLY || route == Route.BOTH;
    }
}
