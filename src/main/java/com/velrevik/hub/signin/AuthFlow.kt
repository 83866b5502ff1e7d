/*
 * Renders the sign-in and create-account screens from an AuthUiState and sends every user action
 * to AuthViewModel. AuthFlow animates between steps, and StepContent picks the form for the
 * current step. Each form sits in an AuthScaffold that is given the shared error text and busy
 * flag. Field edits go through vm.set as copy transforms of the whole state. Buttons call the view
 * model's submit methods, or goTo to jump to another step. The state lives in the view model; this
 * code only reads it and forwards intents.
 */
package com.velrevik.hub.signin

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.velrevik.hub.R

/**
 * The sign-in / registration flow: swaps the form as the step in [state] changes
 * (see [AuthViewModel]), sliding between steps.
 *
 * Each step is drawn on [AuthScaffold].
 */
@Composable
fun AuthFlow(state: AuthUiState, viewModel: AuthViewModel) {
    // The animation is keyed on the step's class, not the step value, so a new instance of the
    // same step kind does not animate; only a change of kind slides. The incoming pane enters from
    // a third of its width to the right and the outgoing one leaves a third to the left, so a 900
    // px pane enters from 300 and exits to -300. The lambda's argument is unused, and the pane is
    // built from the current state.
    AnimatedContent(
        targetState = state.step::class,
        transitionSpec = {
            (slideInHorizontally { it / 3 } + fadeIn()) togetherWith
                (slideOutHorizontally { -it / 3 } + fadeOut())
        },
        label = "auth-steps",
    ) { _ ->
        StepContent(state, viewModel)
    }
}

/**
 * Builds one scaffold per step kind. In the code step, the other-options action goes back to the
 * method picker when state.mfaOptions is set; otherwise it calls submitPassword again.
 */
@Composable
private fun StepContent(state: AuthUiState, vm: AuthViewModel) {
    // Binding step here smart-casts it in each branch, so the branches can read step.options and
    // step.choice directly.
    when (val step = state.step) {
        // Sign in: email, next, with "create an account" and the OAuth buttons.
        is AuthStep.Email -> AuthScaffold(
            title = stringResource(R.string.action_sign_in),
            subtitle = stringResource(R.string.signin_intro),
            error = authErrorText(state.error),
            busy = state.busy,
            primaryLabel = stringResource(R.string.hub_next),
            onPrimary = vm::submitEmail,
            secondaryLabel = stringResource(R.string.action_create_account),
            onSecondary = { vm.goTo(AuthStep.RegisterName) },
        ) {
            // Each keystroke replaces the state with a copy holding the new email; the rest of the
            // state is left as it was.
            EmailStep(state, onChange = { v -> vm.set { it.copy(email = v) } })
            // The context is read here in composable scope because the click lambda below is not
            // composable and cannot read composition locals itself.
            val context = LocalContext.current
            // The provider buttons are disabled while a request is busy, so a second OAuth start
            // cannot begin during one already in progress.
            OAuthButtons(
                enabled = !state.busy,
                onProvider = { provider -> vm.startOAuth(context, provider) },
            )
        }

        // Sign in: password for the entered email; the change action returns to the email step.
        is AuthStep.Password -> AuthScaffold(
            title = stringResource(R.string.reg_welcome), subtitle = null,
            error = authErrorText(state.error), busy = state.busy,
            primaryLabel = stringResource(R.string.hub_next), onPrimary = vm::submitPassword,
        ) { PasswordStep(state, onChange = { v -> vm.set { it.copy(password = v) } }, onBackToEmail = { vm.goTo(AuthStep.Email) }) }

        is AuthStep.TwoFactorMethod -> AuthScaffold(
            title = stringResource(R.string.hub_two_step),
            subtitle = stringResource(R.string.sec_choose_confirm),
            error = authErrorText(state.error), busy = state.busy,
            primaryLabel = stringResource(R.string.action_cancel), onPrimary = { vm.goTo(AuthStep.Password) },
        ) { MethodPicker(step.options, vm::chooseMethod) }

        is AuthStep.TwoFactorCode -> AuthScaffold(
            title = stringResource(R.string.sec_enter_code),
            subtitle = mfaChoiceLabel(step.choice),
            error = authErrorText(state.error), busy = state.busy,
            primaryLabel = stringResource(R.string.action_verify), onPrimary = vm::submitCode,
            secondaryLabel = stringResource(R.string.sec_other_options),
            onSecondary = { state.mfaOptions?.let { vm.goTo(AuthStep.TwoFactorMethod(it)) } ?: vm.submitPassword() },
        ) {
            // The code field writes to state.code, the sign-in second-step code, which is separate
            // from regCode used in registration.
            CodeStep(state, onChange = { v -> vm.set { it.copy(code = v) } })
        }

        // Create-account wizard: name → account → phone → code.
        is AuthStep.RegisterName -> AuthScaffold(
            title = stringResource(R.string.reg_create), subtitle = stringResource(R.string.reg_tell_name),
            error = authErrorText(state.error), busy = state.busy,
            primaryLabel = stringResource(R.string.hub_next), onPrimary = vm::submitRegisterName,
            secondaryLabel = stringResource(R.string.action_sign_in_instead), onSecondary = { vm.goTo(AuthStep.Email) },
        ) {
            // First and last name have separate callbacks, and each updates only its own field in
            // the state copy.
            RegisterNameStep(state, onFirst = { v -> vm.set { it.copy(firstName = v) } }, onLast = { v -> vm.set { it.copy(lastName = v) } })
        }

        is AuthStep.RegisterAccount -> AuthScaffold(
            title = stringResource(R.string.reg_choose_address), subtitle = stringResource(R.string.reg_email_note),
            error = authErrorText(state.error), busy = state.busy,
            primaryLabel = stringResource(R.string.action_create_account), onPrimary = vm::submitRegister,
            secondaryLabel = stringResource(R.string.action_back), onSecondary = { vm.goTo(AuthStep.RegisterName) },
        ) {
            // Stored as regPassword, apart from the sign-in password, so switching between
            // the flows never carries one password into the other.
            RegisterAccountStep(state, onUsername = { v -> vm.set { it.copy(regUsername = v) } }, onPassword = { v -> vm.set { it.copy(regPassword = v) } })
        }

        is AuthStep.RegisterPhone -> AuthScaffold(
            title = stringResource(R.string.reg_phone_title), subtitle = null,
            error = authErrorText(state.error), busy = state.busy,
            primaryLabel = stringResource(R.string.reg_send_code), onPrimary = vm::submitRegisterPhone,
            secondaryLabel = stringResource(R.string.action_back), onSecondary = { vm.goTo(AuthStep.RegisterAccount) },
        ) {
            // The country code is kept apart from the phone number; onCountry sets regCountry here,
            // not the verification code.
            RegisterPhoneStep(state, onPhone = { v -> vm.set { it.copy(regPhone = v) } }, onCountry = { v -> vm.set { it.copy(regCountry = v) } })
        }

        is AuthStep.RegisterCode -> AuthScaffold(
            title = stringResource(R.string.reg_code_title), subtitle = null,
            error = authErrorText(state.error), busy = state.busy,
            primaryLabel = stringResource(R.string.reg_verify_create), onPrimary = vm::submitRegisterCode,
        ) {
            // Resend is passed straight to the view model. Change number returns to the phone
            // step, where the phone and country fields can be edited again.
            RegisterCodeStep(state, onCode = { v -> vm.set { it.copy(regCode = v) } }, onResend = vm::resendRegisterCode, onChangeNumber = { vm.goTo(AuthStep.RegisterPhone) })
        }

        // Plain background once the flow is done.
        is AuthStep.Done -> Surface(
            Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {}
    }
}
