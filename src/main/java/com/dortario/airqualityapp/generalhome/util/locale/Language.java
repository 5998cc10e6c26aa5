/*
 * Enumerates the four supported languages, each carrying a numeric id, a display name written in
 * that language and a two-letter key, all read through the getters.
 */
package com.dortario.airqualityapp.generalhome.util.locale;

public final class Language {

    public enum Type {
        ENGLISH(0, "English", "en"),
        FRENCH(1, "Français", "fr"),
        SPANISH(2, "Español", "es"),
        PORTUGUESE(3, "Português", "pt");

        int id;
        String language;
        String languageKey;

        Type(int id, String language, String languageKey) {
            this.id = id;
            this.language = language;
            this.languageKey = languageKey;
        }

        public int getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getLanguageKey() {
            return languageKey;
        }

        /**
         * This is an instance method, so it is called on any constant, and it always returns a new
         * array of all four constants in id order.
         */
        public Type[] getLanguages() {
            return new Type[] {ENGLISH, FRENCH, SPANISH, PORTUGUESE};
        }

    }
}
