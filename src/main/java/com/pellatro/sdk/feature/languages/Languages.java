package com.pellatro.sdk.feature.languages;

/**
 * The SDK's languages; getLanguage() is the tag sent to the server as "lang".
 */
public enum Languages {
    /**
     * Tags are in the form Locale.forLanguageTag reads in LanguageManager.
     */
    ENGLISH("en"),
    CHINESE("zh-CN"),
    CHINESE_TAIWAN("zh-TW");

    private final String language;

    Languages(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
