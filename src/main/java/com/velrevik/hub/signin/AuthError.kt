package com.velrevik.hub.signin

import androidx.annotation.StringRes

/**
 * An error to show in the form: [text] is a message shown as is;
 * [res] is a string resource resolved at render and takes precedence over [text].
 */
data class AuthError(
    @StringRes val res: Int? = null,
    val text: String? = null,
)
