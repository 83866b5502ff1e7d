package com.velrevik.core.network.dto

import kotlinx.serialization.Serializable

/** A country that sign-up can send a phone code to. */
@Serializable
data class PhoneCountryDto(val iso: String, val dial: String, val flag: String)
