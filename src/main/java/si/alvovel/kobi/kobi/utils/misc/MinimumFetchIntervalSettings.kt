package si.alvovel.kobi.kobi.utils.misc

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

// Minimum fetch interval of 12 hours
internal fun FirebaseRemoteConfigSettings.Builder.applyFetchSettings() {
    // 43,200 s = 12 h × 3,600 s; fetches sooner than this use cached values.
    minimumFetchIntervalInSeconds = 43_200
}
