package com.velrevik.core.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Build
import com.velrevik.core.model.User

/** The Velrevik accounts on this device: android.accounts entries of type [ACCOUNT_TYPE] with their tokens. */
class VelrevikAccountManager(context: Context) {
    private val accounts = AccountManager.get(context)
    private val prefs = context.getSharedPreferences("velrevik_accounts", Context.MODE_PRIVATE)

    /** Adds or updates the account of [user] with [token], and stamps it as the last sign-in. */
    fun storeSession(user: User, token: String) {
        // Lookup ignores case, so an existing entry keeps its stored name. A refused add makes
        // check throw IllegalStateException.
        val account = accountByEmail(user.email) ?: Account(user.email, ACCOUNT_TYPE).also {
            check(accounts.addAccountExplicitly(it, null, null)) { "account not added" }
        }
        accounts.setUserData(account, KEY_NAME, user.displayName)
        accounts.setAuthToken(account, TOKEN_TYPE, token)
        // commit writes at once, so lastSignIn reads the new values straight after this returns.
        prefs.edit().putString(KEY_LAST_EMAIL, user.email).putLong(KEY_LAST_AT, System.currentTimeMillis()).commit()
    }

    /** The email and time (epoch millis) of the last completed sign-in, or null. */
    fun lastSignIn(): Pair<String, Long>? {
        val email = prefs.getString(KEY_LAST_EMAIL, null) ?: return null
        // The time is 0 when only the email was stored.
        return email to prefs.getLong(KEY_LAST_AT, 0L)
    }

    /**
     * The first account whose name matches [email], ignoring case.
     */
    fun accountByEmail(email: String): Account? =
        accounts.getAccountsByType(ACCOUNT_TYPE).firstOrNull { it.name.equals(email, ignoreCase = true) }

    /** The stored token of [account], without asking the authenticator; null when there is none. */
    fun peekTokenBlocking(account: Account): String? = accounts.peekAuthToken(account, TOKEN_TYPE)

    /** The token of the account [email], or null. */
    fun tokenFor(email: String): String? = accountByEmail(email)?.let { peekTokenBlocking(it) }

    companion object {
        /**
         * Entries and tokens stored under one type or token name are not found after that constant
         * changes.
         */
        const val ACCOUNT_TYPE = "com.velrevik"
        private const val TOKEN_TYPE = "full"
        private const val KEY_NAME = "display_name"
        private const val KEY_LAST_EMAIL = "last_email"
        private const val KEY_LAST_AT = "last_at"
    }
}

/** Facts about this device that the services are told. */
object VelrevikServices {
    fun deviceModel(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
}
