package com.velrevik.hub.manage

/** Pages of the Manage hub. */
internal enum class ManagePage {
    /**
     * Entry order carries no hierarchy; nesting comes only from parent().
     */
    Main, Personal, Security, TwoFactor, Devices, Family,
    RecoveryEmails, RecoveryPhone, LinkedApps, People, Language,
}
