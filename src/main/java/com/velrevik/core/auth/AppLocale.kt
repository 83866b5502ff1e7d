package com.velrevik.core.auth

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** The app's own language, chosen on the Language page and applied to each activity's context. */
object AppLocale {
    /**
     * A separate prefs file from the account prefs, holding only the language tag.
     */
    private const val PREFS = "velrevik_locale"
    private const val KEY_TAG = "tag"

    /** The chosen language tag (such as `sv` or `zh-TW`), or null to follow the system. */
    fun get(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TAG, null)

    fun set(context: Context, tag: String?) {
        // A null tag removes the key, so get returns null again. apply writes in the background.
        // Only contexts wrapped after this see the new language.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TAG, tag).apply()
    }

    /** [base] with the chosen language applied; unchanged when none is chosen. */
    fun wrap(base: Context): Context {
        val tag = get(base) ?: return base
        val locale = Locale.forLanguageTag(tag)
        // This also changes the process-wide default locale, so formatting outside resources
        // follows the choice too.
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration).apply { setLocale(locale) }
        return base.createConfigurationContext(config)
    }
}
