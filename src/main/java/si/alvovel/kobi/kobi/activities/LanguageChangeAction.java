/*
 * Success callback for a language change: when invoked it stores the new language on the session's
 * license user (if there is one), applies it as the app locale, records it as the "app_language"
 * analytics user property, and restarts the settings activity with no transition.
 * LicenseUserSettings passes it to FirestoreRepository.updateAppLanguage.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import app.firestore.AnalyticsTracker;

import app.model.SessionState;

import app.ui.LocaleHelper;

import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;

final class LanguageChangeAction extends Lambda implements Function0 {
    final String language;

    final LicenseUserSettings settings;

    public final void applyLanguageChange() {
        LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
        if (licenseUser != null) {
            licenseUser.setLanguage(this.language);
        }

        LocaleHelper.setLocale(this.settings, this.language);
        AnalyticsTracker.tracker.setUserProperty2(this.settings, "app_language", this.language);
        this.settings.startActivity(this.settings.getIntent());
        this.settings.finish();
        // Zero enter and exit animations make the restart look like an in-place reload.
        this.settings.overridePendingTransition(0, 0);
    }

    @Override
    public Object invoke() {
        this.applyLanguageChange();
        return Unit.INSTANCE;
    }

    LanguageChangeAction(String language, LicenseUserSettings settings) {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
        this.language = language;
        this.settings = settings;
    }
}
