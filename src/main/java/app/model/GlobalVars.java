/*
 * Keeps remote configuration values in memory: promo minutes, new-user reading minutes, feedback
 * questions, and lists of valid and expired promo codes. The first getInstance call creates the
 * single instance and attaches Firestore snapshot listeners to two documents of the global_vars
 * collection, and each snapshot overwrites the fields it reads. Until a snapshot arrives, the
 * getters return the field defaults, so no promo code is accepted yet.
 */
package app.model;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.ArrayList;

public class GlobalVars {
    private static GlobalVars instance;
    private int promoMinutes = 0;
    private int newUserReadingMinutes = 10;
    private String feedbackQuestionSl = "";
    private String feedbackQuestionEn = "";
    private ArrayList validCodes = new ArrayList();
    private ArrayList expiredCodes = new ArrayList();

    private GlobalVars(){ }

    private void startListening(){
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("global_vars").document("vars").addSnapshotListener(this::onVarsSnapshot);
        db.collection("global_vars").document("promo_codes").addSnapshotListener(this::onPromoSnapshot);
    }

    /**
     * Lazy creation here is what starts the listeners, so nothing is fetched before the first
     * call.
     */
    public static GlobalVars getInstance(){
        if (instance == null) {
            instance = new GlobalVars();
            instance.startListening();
        }
        return instance;
    }

    private void onVarsSnapshot(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
        // On a listener error the message is logged and the previous values stay.
        if (e != null) {
            Log.w("mydebug", "Can't retrieve GlobalVars 'vars' document with the snapshot listener", e);
            return;
        }

        if (snapshot != null && snapshot.exists()) {
            try {
                // A missing or non-numeric field makes getLong or intValue throw, and the catch
                // restores the default (0 here, 10 for the new-user minutes).
                promoMinutes = snapshot.getLong("global_promo_mins_android").intValue();
            } catch (Exception ignored) {
                promoMinutes = 0;
            }
            try {
                newUserReadingMinutes = snapshot.getLong("new_user_reading_mins_android").intValue();
            } catch (Exception ignored) {
                newUserReadingMinutes = 10;
            }
            try {
                feedbackQuestionSl = snapshot.getString("feedback_question_sl");
            } catch (Exception ignored) {
                feedbackQuestionSl = "";
            }
            try {
                feedbackQuestionEn = snapshot.getString("feedback_question_en");
            } catch (Exception ignored) {
                feedbackQuestionEn = "";
            }
        }
    }

    private void onPromoSnapshot(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
        if (e != null) {
            Log.w("mydebug", "Can't retrieve GlobalVars 'promo_codes' document with the snapshot listener", e);
            return;
        }

        if (snapshot != null && snapshot.exists()) {
            try {
                // A value that is not an ArrayList throws ClassCastException and leaves an empty
                // list.
                validCodes = (ArrayList) snapshot.get("valid_codes");
            } catch (Exception ignored) {
                validCodes = new ArrayList();
            }
            try {
                expiredCodes = (ArrayList) snapshot.get("expired_codes");
            } catch (Exception ignored) {
                expiredCodes = new ArrayList();
            }
        }
    }

    public int getNewUserReadingMinutes() {
        return newUserReadingMinutes;
    }

    public int getPromoMinutes() {
        return promoMinutes;
    }

    public boolean isValidPromoCode(String code){
        if (code == null || code.equals("")) {
            return false;
        }
        // A code is accepted only when it is listed as valid and not also listed as expired; null
        // or empty codes are rejected first.
        if (validCodes.contains(code)){
            if (!expiredCodes.contains(code)) {
                return true;
            }
        }
        return false;
    }

    public void setPromoMinutes(int promoMinutes) {
        // Any later existing vars snapshot overwrites this value.
        this.promoMinutes = promoMinutes;
    }
}
