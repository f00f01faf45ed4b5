package registration

/** The sign-up form's field errors as string ids (0 for none), for the form's [step]. */
data class RegistrationErrorState(val usernameError: Int, val emailError: Int, val step: Int)
