// Stands in for Firebase Auth: e-mail/password and anonymous accounts kept in memory, nothing sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    // E-mails a password reset was sent to, in order, for tests to read.
    public static final List<String> sentPasswordResetEmails = new ArrayList<>();

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;
    private String languageCode;

    public static FirebaseAuth getInstance() {
        // This works without initializeApp here; Firebase's getInstance throws
        // IllegalStateException when the default app was never initialized.
        return INSTANCE;
    }

    public static void resetForTests() {
        synchronized (INSTANCE) {
            INSTANCE.accounts.clear();
            INSTANCE.currentUser = null;
            INSTANCE.languageCode = null;
            sentPasswordResetEmails.clear();
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return register(new FirebaseUser(), email, password);
    }

    // Gives the user the e-mail and password and signs it in, unless one of them is refused.
    synchronized Task<AuthResult> register(FirebaseUser user, String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(key).matches()) return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        if (password.length() < 6) return Tasks.forException(new FirebaseAuthWeakPasswordException("Password should be at least 6 characters."));
        if (accounts.containsKey(key)) return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        user.email = key;
        user.password = password;
        accounts.put(key, user);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email.trim().toLowerCase(Locale.ROOT));
        if (user == null) return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        if (!user.password.equals(password)) return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
        return signedIn(user);
    }

    // A signed-in anonymous user is kept; otherwise a new anonymous account is made.
    public synchronized Task<AuthResult> signInAnonymously() {
        return signedIn(currentUser != null && currentUser.isAnonymous() ? currentUser : new FirebaseUser());
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        // This hands back an already finished task; Firebase Auth's tasks finish only after the
        // server answers.
        return Tasks.forResult(() -> user);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!accounts.containsKey(key)) return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        sentPasswordResetEmails.add(key);
        return Tasks.forResult(null);
    }

    public synchronized void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public synchronized String getLanguageCode() {
        return languageCode;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
