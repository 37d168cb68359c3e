/*
 * Wraps FirebaseAuth in a lazily created singleton. It checks email and password input locally,
 * then starts asynchronous Firebase calls for registration, email sign-in, anonymous sign-in,
 * linking email credentials to the current user, and password reset. Results never come back as
 * return values: each operation reports through the AuthCallback passed in, and Firebase exception
 * types are mapped onto one of three error enums. Local validation failures reach the callback
 * synchronously on the calling thread before any network call, while Firebase outcomes arrive
 * later through task listeners. A null callback makes every callback-taking operation return
 * without doing anything.
 */
package app.firestore;

import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;

public class AuthManager {

    /**
     * Shared FirebaseAuth handle; its current user is what isSignedIn, isAnonymous, linkAccount
     * and both success handlers read.
     */
    private final FirebaseAuth auth;
    /**
     * Set on the first getInstance call and never reset in this class, so every later caller
     * shares the same FirebaseAuth handle.
     */
    private static AuthManager instance;
    private AuthManager() {
        this.auth = FirebaseAuth.getInstance();
    }

    public static AuthManager getInstance() {
        if(instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    // Interface to return results from auth to the caller
    public interface AuthCallback {
        /**
         * Every method has an empty default, so a caller overrides only the outcomes it cares
         * about; an outcome it does not override is silently dropped.
         */
        default void onLoginSuccess(FirebaseUser user) {}
        default void onAnonymousSignIn(FirebaseUser user) {}
        default void onLoginError(LoginError error) {}
        default void onCredentialError(CredentialError error) {}
        default void onResetError(ResetError error) {}
        default void onRegisterSuccess(String email) {}
        default void onLinkSuccess(FirebaseUser user) {}
        default void onPasswordResetSent() {}
    }

    /**
     * Errors for registration and linking, produced both by validateCredentials and by mapping
     * Firebase failures.
     */
    public enum CredentialError {
        NETWORK_ERROR,
        PASSWORD_EMPTY,
        CONFIRM_PASSWORD_EMPTY,
        PASSWORD_MISMATCH,
        EMAIL_INVALID,
        EMAIL_ALREADY_IN_USE,
        WEAK_PASSWORD, // Password must contain at least 6 characters
        UNKNOWN_ERROR
    }

    /**
     * Errors for email sign-in and anonymous sign-in; anonymous failures only ever produce
     * UNKNOWN_ERROR.
     */
    public enum LoginError {
        NETWORK_ERROR,
        EMAIL_EMPTY,
        EMAIL_INVALID,
        PASSWORD_EMPTY,
        WRONG_PASSWORD,
        USER_DISABLED,
        USER_NOT_FOUND,
        UNKNOWN_ERROR,
        TOO_MANY_REQUESTS
    }

    /**
     * Errors reported by sendPasswordReset, both from its local email checks and from mapped
     * Firebase failures.
     */
    public enum ResetError {
        NETWORK_ERROR,
        EMAIL_EMPTY,
        EMAIL_INVALID,
        USER_NOT_FOUND,
        UNKNOWN_ERROR,
        TOO_MANY_REQUESTS
    }

    private CredentialError validateCredentials(String email, String password) {
        if(email.isEmpty()) {
            return CredentialError.EMAIL_INVALID;
        } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return CredentialError.EMAIL_INVALID;
        } else if(password.isEmpty()) {
            return CredentialError.PASSWORD_EMPTY;
        } else if(password.length() < 6){
            return CredentialError.WEAK_PASSWORD;
        }

        return null;
    }

    // Link email credentials to anonymous account
    public void linkAccount(AuthCallback callback, String email, String password) {
        if(callback == null) {
            return;
        }

        // Validate credentials
        CredentialError credentialError = validateCredentials(email, password);
        if(credentialError != null) {
            callback.onCredentialError(credentialError);
            return;
        }

        // The credential is built only after local validation, so Firebase never receives input
        // already rejected here.
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        // Linking needs a signed-in user to attach the credential to; with nobody signed in, the
        // caller gets UNKNOWN_ERROR synchronously and no Firebase call is made.
        if (auth.getCurrentUser() != null) {
            auth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Link success
                                FirebaseUser user = task.getResult().getUser(); // Logged on users data
                                callback.onLinkSuccess(user);

                            } else {
                                // Failures are mapped by exception type: an address already used
                                // by another account, a credential Firebase rejects (reported as
                                // EMAIL_INVALID), a network failure, or anything else as
                                // UNKNOWN_ERROR.
                                if(task.getException() instanceof FirebaseAuthUserCollisionException) {
                                    callback.onCredentialError(CredentialError.EMAIL_ALREADY_IN_USE);
                                } else if(task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    callback.onCredentialError(CredentialError.EMAIL_INVALID);
                                } else if(task.getException() instanceof FirebaseNetworkException) {
                                    callback.onCredentialError(CredentialError.NETWORK_ERROR);
                                } else {
                                    callback.onCredentialError(CredentialError.UNKNOWN_ERROR);
                                }

                            }


                        }
                    });
        } else {
            callback.onCredentialError(CredentialError.UNKNOWN_ERROR);
        }



    }

    public void registerAccount(AuthCallback callback, String email, String password) {
        if(callback == null) {
            return;
        }

        // Validate credentials
        CredentialError credentialError = validateCredentials(email, password);
        if(credentialError != null) {
            callback.onCredentialError(credentialError);
            return;
        }

        // On success only the email is passed to onRegisterSuccess, not the created user.
        auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            if(task.isSuccessful()) {
                callback.onRegisterSuccess(email);
            } else {
                // Same exception-to-error mapping as in linkAccount.
                if(task.getException() instanceof FirebaseAuthUserCollisionException) {
                    callback.onCredentialError(CredentialError.EMAIL_ALREADY_IN_USE);
                } else if(task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    callback.onCredentialError(CredentialError.EMAIL_INVALID);
                } else if(task.getException() instanceof FirebaseNetworkException) {
                    callback.onCredentialError(CredentialError.NETWORK_ERROR);
                } else {
                    callback.onCredentialError(CredentialError.UNKNOWN_ERROR);
                }
            }
        });
    }

    /**
     * Runs the same email checks as validateCredentials but also accepts null, returning a plain
     * boolean instead of an error code.
     */
    public boolean isValidEmail(String email) {
        if(email == null) {
            return false;
        } else if(email.isEmpty()) {
            return false;
        } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return false;
        }

        return true;
    }

    /**
     * Applies the same six-character minimum as validateCredentials: "abcdef" passes, "abcde" does
     * not.
     */
    public boolean isValidPassword(String password) {
        if(password == null) {
            return false;
        } else if(password.isEmpty()) {
            return false;
        } else if(password.length() < 6) {
            return false;
        }

        return true;
    }

    public boolean isSignedIn() {
        return auth.getCurrentUser() != null;
    }

    /**
     * Also false when nobody is signed in, so a false result alone does not mean a full account;
     * combine it with isSignedIn to tell the two cases apart.
     */
    public boolean isAnonymous() {
        FirebaseUser user = auth.getCurrentUser();
        if(user != null) {
            return user.isAnonymous();
        } else {
            return false;
        }

    }

    /**
     * Validation errors are reported synchronously, and only the final else branch contacts
     * Firebase. A password shorter than six characters is reported as WRONG_PASSWORD without a
     * network call.
     */
    public void signIn(AuthCallback callback, String email, String password) {

        if(callback == null) {
            return;
        } else if(email.isEmpty()) {
            callback.onLoginError(LoginError.EMAIL_EMPTY);
        } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            callback.onLoginError(LoginError.EMAIL_INVALID);
        } else if(password.isEmpty()) {
            callback.onLoginError(LoginError.PASSWORD_EMPTY);
            return;
        } else if(password.length() < 6) {
            callback.onLoginError(LoginError.WRONG_PASSWORD);
        } else {
            // Fields are valid
            auth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(task -> handleLoginResult(callback, task))
                    .addOnFailureListener(e -> handleLoginFailure(callback, e));
        }

    }

    /**
     * Handles only success and reads the user from auth rather than from the task; a failed task
     * produces no callback here because handleLoginFailure, registered on the same task, reports
     * it.
     */
    private void handleLoginResult(AuthCallback callback, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser user = auth.getCurrentUser();
            if (user != null) {
                callback.onLoginSuccess(user); // User logged in successfully
            } else {
                Log.d("tmp", "Login error: USER IS NULL");
                callback.onLoginError(LoginError.UNKNOWN_ERROR);
            }
        }
    }

    /**
     * Maps a sign-in failure to a LoginError by exception type. A rejected credential becomes
     * WRONG_PASSWORD and FirebaseAuthInvalidUserException becomes USER_NOT_FOUND; anything
     * unrecognised is logged and reported as UNKNOWN_ERROR.
     */
    private static void handleLoginFailure(AuthCallback callback, Exception e) {
        if (e instanceof FirebaseAuthInvalidCredentialsException) {
            callback.onLoginError(LoginError.WRONG_PASSWORD);
        } else if (e instanceof FirebaseAuthInvalidUserException) {
            callback.onLoginError(LoginError.USER_NOT_FOUND);
        } else if (e instanceof FirebaseNetworkException) {
            callback.onLoginError(LoginError.NETWORK_ERROR);
        } else if (e instanceof FirebaseTooManyRequestsException) {
            callback.onLoginError(LoginError.TOO_MANY_REQUESTS);
        } else {
            Log.d("tmp", "ERROR: " + e.getLocalizedMessage());
            callback.onLoginError(LoginError.UNKNOWN_ERROR);
        }
    }


    /**
     * Success goes to onAnonymousSignIn, not onLoginSuccess, so callers can tell a guest session
     * from an email login.
     */
    public void signInAnonymously(AuthCallback callback) {
        if(callback == null) {
            return;
        }

        // A failed attempt reaches the callback through handleAnonymousFailure alone.
        auth.signInAnonymously()
                .addOnCompleteListener(task -> handleAnonymousResult(callback, task))
                .addOnFailureListener(e -> handleAnonymousFailure(callback, e));
    }

    /**
     * Mirrors handleLoginResult: a successful task with no current user still reports
     * UNKNOWN_ERROR.
     */
    private void handleAnonymousResult(AuthCallback callback, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser user = auth.getCurrentUser();
            if (user != null) {
                callback.onAnonymousSignIn(user); // User logged in successfully
            } else {
                callback.onLoginError(LoginError.UNKNOWN_ERROR);
            }
        }
    }

    /**
     * Every anonymous sign-in failure becomes UNKNOWN_ERROR, whatever its exception type.
     */
    private static void handleAnonymousFailure(AuthCallback callback, Exception e) {
        callback.onLoginError(LoginError.UNKNOWN_ERROR);
    }


    /**
     * Only the email is checked: an empty address gives EMAIL_EMPTY and a malformed one gives
     * EMAIL_INVALID, both synchronously. The language code is set on the shared FirebaseAuth
     * before sending, so the reset email uses it, and it stays set for later calls.
     */
    public void sendPasswordReset(AuthCallback callback, String email, String languageCode) {
        if(callback == null) {
            return;
        } else if(email.isEmpty()) {
            callback.onResetError(ResetError.EMAIL_EMPTY);
        } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            callback.onResetError(ResetError.EMAIL_INVALID);
        } else {
            auth.setLanguageCode(languageCode);
            auth.sendPasswordResetEmail(email)
                    .addOnCompleteListener(task -> handlePasswordResetResult(callback, task))
                    .addOnFailureListener(e -> handlePasswordResetFailure(callback, e));
        }
    }

    /**
     * Failures arrive only through handlePasswordResetFailure.
     */
    private static void handlePasswordResetResult(AuthCallback callback, Task<Void> task) {
        if (task.isSuccessful()) {
            callback.onPasswordResetSent(); // Email sent successfully
        }
    }

    /**
     * A server-side rejection of the address format becomes EMAIL_INVALID, the same code the local
     * pattern check produces.
     */
    private static void handlePasswordResetFailure(AuthCallback callback, Exception e) {
        if(e instanceof FirebaseAuthInvalidUserException) {
            callback.onResetError(ResetError.USER_NOT_FOUND);
        } else if (e instanceof FirebaseNetworkException) {
            callback.onResetError(ResetError.NETWORK_ERROR);
        } else if (e instanceof FirebaseTooManyRequestsException) {
            callback.onResetError(ResetError.TOO_MANY_REQUESTS);
        } else if (e instanceof FirebaseAuthInvalidCredentialsException) {
            callback.onResetError(ResetError.EMAIL_INVALID);
        } else {
            callback.onResetError(ResetError.UNKNOWN_ERROR);
        }
    }

    /**
     * Clears the current user, after which isSignedIn and isAnonymous both return false.
     */
    public void signOut() {
        this.auth.signOut();
    }

}
