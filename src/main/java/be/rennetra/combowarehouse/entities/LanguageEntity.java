package be.rennetra.combowarehouse.entities;

import java.io.Serializable;

/**
 * A user's language: its code (for example "nl") and its description.
 */
public class LanguageEntity implements Serializable {
    private String language;
    private String description;

    public String getLanguage() {
        return language;
    }

    public String getDescription() {
        return description;
    }
}
