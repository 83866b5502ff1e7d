/*
 * Places each Manage hub page in a tree rooted at Main and picks its title string; both `when`
 * blocks are exhaustive over the enum, so a new page must be added to each.
 */
package com.velrevik.hub.manage

import com.velrevik.hub.R

/**
 * Main alone yields null, ending upward navigation; the deepest pages reach Main in two steps,
 * e.g. TwoFactor → Security → Main.
 */
internal fun ManagePage.parent(): ManagePage? = when (this) {
    ManagePage.Personal, ManagePage.Security, ManagePage.Family, ManagePage.People, ManagePage.Language -> ManagePage.Main
    ManagePage.TwoFactor, ManagePage.Devices, ManagePage.LinkedApps -> ManagePage.Security
    ManagePage.RecoveryEmails, ManagePage.RecoveryPhone -> ManagePage.Personal
    ManagePage.Main -> null
}

internal fun ManagePage.titleRes(): Int = when (this) {
    ManagePage.Main -> R.string.page_account
    ManagePage.Personal -> R.string.row_personal_info
    ManagePage.Security -> R.string.row_security
    ManagePage.TwoFactor -> R.string.page_two_factor
    ManagePage.Devices -> R.string.row_devices
    ManagePage.Family -> R.string.row_family
    ManagePage.RecoveryEmails -> R.string.sec_recovery_email
    ManagePage.RecoveryPhone -> R.string.sec_recovery_phone
    ManagePage.LinkedApps -> R.string.row_linked_apps
    ManagePage.People -> R.string.row_people_sharing
    ManagePage.Language -> R.string.row_language
}
