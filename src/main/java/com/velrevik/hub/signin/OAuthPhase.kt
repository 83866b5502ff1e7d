package com.velrevik.hub.signin

/** The OAuth flow's phase. */
enum class OAuthPhase { Idle, AwaitingBrowser, Exchanging }
