package com.velrevik.hub.signin

/**
 * One sign-in provider: its [id], display [label], [icon] resource, and whether the icon
 * is recoloured to the foreground tone ([tintToForeground]).
 */
internal data class Provider(
    val id: String,
    val label: String,
    val icon: Int,
    val tintToForeground: Boolean = false,
)
