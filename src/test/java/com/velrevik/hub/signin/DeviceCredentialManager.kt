package com.velrevik.hub.signin

import android.content.Context
import android.credentials.Credential
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The device's Credential Manager as it answers with no Google account on the device (Robolectric's
 * own never answers): each request ends with [error], or with [answer] when a test sets one.
 */
@Implements(android.credentials.CredentialManager::class, minSdk = 34)
class DeviceCredentialManager {
    @Implementation
    fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        // Both fields are read when the executor runs, not when the request is made, so a test may
        // change them between taps.
        executor.execute {
            answer?.let { callback.onResult(GetCredentialResponse(it)) }
                ?: callback.onError(GetCredentialException(error, "no Google account"))
        }
    }

    companion object {
        /**
         * Shared by every request and never reset here, so each test that relies on a value sets
         * it first.
         */
        var error = GetCredentialException.TYPE_NO_CREDENTIAL

        /** When set, the Google ID token credential that each request gets instead. */
        var answer: Credential? = null
    }
}
