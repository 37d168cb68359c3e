/*
 * Every value lives in a static field, so the singleton instance only provides accessors and all
 * callers share one copy. The selected user's books and settings are reached through the licence
 * user, and the lookup methods return an empty list or default settings when any link is missing.
 * The static initialiser creates the session flags once, with both flags false.
 */
package app.model;

import java.util.ArrayList;
import java.util.Locale;

import si.alvovel.kobi.kobi.data_objects.firestore_db.GlobalSettingsModel;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;

// Process-wide session state: signed-in licence user, locale and the books in use.
@SuppressWarnings({"unused", "rawtypes"})
public final class SessionState {
    private static LicenseUserModel licenseUser;

    // The current and pending books are set only through their setters and are null until then.
    private static Book currentBook;

    private static Book pendingBook;

    // null until setLocale is called.
    private static Locale locale;

    public static final SessionState instance = new SessionState();

    private static AppSessionFlags sessionFlags;

    private SessionState() {
    }

    public final AppSessionFlags getSessionFlags() {
        return sessionFlags;
    }

    public final LicenseUserModel getLicenseUser() {
        return licenseUser;
    }

    public final Locale getLocale() {
        return locale;
    }

    public final Book getCurrentBook() {
        return currentBook;
    }

    public final Book getPendingBook() {
        return pendingBook;
    }

    // Books of the selected user, or an empty list when there is none.
    public final ArrayList<Book> getUserBooks() {
        ArrayList<Book> result;
        found: {
            LicenseUserModel user = licenseUser;
            if (user != null) {
                UserProfile profile = user.getSelectedUser();
                if (profile != null) {
                    // The profile's own list is returned, so changes to it affect the profile; the
                    // empty fallback is a new list on each call, so anything added to it is lost.
                    ArrayList<Book> books = profile.getBooks();
                    if (books != null) {
                        result = books;
                        break found;
                    }
                }
            }

            result = new ArrayList<>();
        }

        return result;
    }

    // Falls back to default settings whenever there is no user, profile or settings. The fallback
    // is not stored.
    public final GlobalSettingsModel getGlobalSettings() {
        GlobalSettingsModel result;
        found: {
            LicenseUserModel user = licenseUser;
            if (user != null) {
                UserProfile profile = user.getSelectedUser();
                if (profile != null) {
                    GlobalSettingsModel settings = profile.getSettings();
                    if (settings != null) {
                        result = settings;
                        break found;
                    }
                }
            }

            result = new GlobalSettingsModel();
        }

        return result;
    }

    // null when no licence user is set; otherwise whatever the licence user reports as selected.
    public final UserProfile getSelectedUser() {
        LicenseUserModel user = licenseUser;
        if (user != null) {
            return user.getSelectedUser();
        } else {
            return null;
        }
    }

    public final void setLicenseUser(LicenseUserModel licenseUser) {
        SessionState.licenseUser = licenseUser;
    }

    public final void setLocale(Locale locale) {
        SessionState.locale = locale;
    }

    public final void setCurrentBook(Book currentBook) {
        SessionState.currentBook = currentBook;
    }

    public final void setPendingBook(Book pendingBook) {
        SessionState.pendingBook = pendingBook;
    }

    static {
        // Mask 3 sets both default bits, so both flags start false whatever values are passed.
        sessionFlags = new AppSessionFlags(false, false, 3, null);
    }
}
