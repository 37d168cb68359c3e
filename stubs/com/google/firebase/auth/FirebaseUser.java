// Stands in for FirebaseUser: an in-memory account, anonymous until it has an e-mail.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    String email;
    String password;

    FirebaseUser() {
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        // Anonymous here means having no e-mail; in Firebase a user signed in through another
        // provider that gives no e-mail is not anonymous.
        return email == null;
    }

    // The anonymous account keeps its uid and becomes the e-mail account.
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (!isAnonymous()) return Tasks.forException(new FirebaseAuthException("User has already been linked to an e-mail account."));
        return FirebaseAuth.getInstance().register(this, credential.email, credential.password);
    }
}
