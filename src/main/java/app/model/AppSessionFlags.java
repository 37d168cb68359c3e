/*
 * Holds two mutable booleans for the running session, with value-style equals, hashCode and
 * toString over both fields. The four-argument constructor lets callers pass a bit mask instead of
 * values, and SessionState builds its flags through it with mask 3 so both start false.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Transient flags kept for the current app session.
 */
@SuppressWarnings("unused")
public final class AppSessionFlags {
    private boolean firstTaskVoicePlayed;
    private boolean wasCreateAccountPromptedOnStats;

    public AppSessionFlags(boolean firstTaskVoicePlayed, boolean wasCreateAccountPromptedOnStats) {
        this.firstTaskVoicePlayed = firstTaskVoicePlayed;
        this.wasCreateAccountPromptedOnStats = wasCreateAccountPromptedOnStats;
    }

    public boolean isFirstTaskVoicePlayed() {
        return firstTaskVoicePlayed;
    }

    public boolean isWasCreateAccountPromptedOnStats() {
        return wasCreateAccountPromptedOnStats;
    }

    public void setFirstTaskVoicePlayed(boolean firstTaskVoicePlayed) {
        this.firstTaskVoicePlayed = firstTaskVoicePlayed;
    }

    public void setWasCreateAccountPromptedOnStats(boolean wasCreateAccountPromptedOnStats) {
        this.wasCreateAccountPromptedOnStats = wasCreateAccountPromptedOnStats;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AppSessionFlags)) {
            return false;
        } else {
            AppSessionFlags flags = (AppSessionFlags) other;
            if (this.firstTaskVoicePlayed != flags.firstTaskVoicePlayed) {
                return false;
            } else {
                return this.wasCreateAccountPromptedOnStats == flags.wasCreateAccountPromptedOnStats;
            }
        }
    }

    @Override
    public int hashCode() {
        // The hash is 31 times the first flag (as 0 or 1) plus the second, so the four states map
        // to distinct values: (false,false) 0, (false,true) 1, (true,false) 31, (true,true) 32.
        byte firstHash = this.firstTaskVoicePlayed ? (byte) 1 : 0;
        int result = firstHash * 31;
        byte secondHash;
        if (this.wasCreateAccountPromptedOnStats) {
            secondHash = 1;
        } else {
            secondHash = 0;
        }

        return result + secondHash;
    }

    @Override
    public String toString() {
        return "AppSessionFlags(firstTaskVoicePlayed=" + this.firstTaskVoicePlayed
                + ", wasCreateAccountPromptedOnStats=" + this.wasCreateAccountPromptedOnStats + ")";
    }

    // Each set bit in defaultsMask replaces the matching argument with false.
    public AppSessionFlags(boolean firstTaskVoicePlayed, boolean wasCreateAccountPromptedOnStats, int defaultsMask,
            DefaultConstructorMarker marker) {
        // Bit 1 forces the first argument to false and bit 2 the second; for example mask 3 with
        // (true, true) yields (false, false), while mask 0 keeps both given values. The marker
        // argument is not read.
        this((defaultsMask & 1) != 0 ? false : firstTaskVoicePlayed,
                (defaultsMask & 2) != 0 ? false : wasCreateAccountPromptedOnStats);
    }

}
