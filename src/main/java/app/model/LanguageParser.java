/*
 * Maps a language code or native language name to a BookLanguage value.
 */
package app.model;

import app.model.BookLanguage;

public abstract class LanguageParser {
    /**
     * Null gives ENGLISH. Matching is exact and case-sensitive, so "EN", "english" or the empty
     * string all fall through to GENERIC.
     */
    public static BookLanguage parseLanguage(String language) {
        if (language == null) return BookLanguage.ENGLISH;
        switch (language) {
            case ("en"):
            case ("English"):
                return BookLanguage.ENGLISH;
            case ("es"):
            case ("Español"):
                return BookLanguage.SPANISH;
            case ("nl"):
            case ("Nederlands"):
                return BookLanguage.DUTCH;
            case ("pt"):
            case ("Portugues"):
                return BookLanguage.PORTUGUESE;
            case ("sl"):
            case ("Slovensko"):
                return BookLanguage.SLOVENE;
            case (""):
                return BookLanguage.GENERIC;
            default:
                return BookLanguage.GENERIC;
        }
    }


}
