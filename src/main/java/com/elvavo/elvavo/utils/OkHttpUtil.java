/*
 * Maps an HTTP error code to a localised sign-up error message by testing it against HttpError
 * predicates.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;

import com.elvavo.network.HttpError;
import com.welvetra.wispiapp.R;

public class OkHttpUtil {
    public static String getErrorMessage(Context context, int aHttpErrorCode) {
        String errorMessage;
        // The checks run in this order and the first predicate that matches picks the message, so
        // a code matched by two predicates gets the earlier message.
        if (HttpError.isInvalidPhoneNumber(aHttpErrorCode)) {
            errorMessage = context.getString(R.string.signup_err_invalid_phone_number);
        } else if (HttpError.isInvalidCode(aHttpErrorCode)) {
            errorMessage = context.getString(R.string.signup_err_invalid_confirmation_number);
        } else if (HttpError.isTooManyRequests(aHttpErrorCode)) {
            errorMessage = context.getString(R.string.signup_err_too_many_request);
        } else if (HttpError.isAlreadyAdditionalIdentity(aHttpErrorCode)) {
            errorMessage = context.getString(R.string.signup_err_already_in_additional_identity);
        } else if (HttpError.isServerIssue(aHttpErrorCode)) {
            // For server issues, and for codes that match no check, the code's decimal text is put
            // into the format string; for example, 42 is inserted as "42".
            errorMessage = String.format(
                    context.getString(R.string.signup_err_encountered_an_issue),
                    String.valueOf(aHttpErrorCode));
        } else if (HttpError.isCertificatePinningFailure(aHttpErrorCode)) {
            errorMessage = context.getString(R.string.signup_err_certificate_pinning_failure);
        } else {
            errorMessage = String.format(
                    context.getString(R.string.signup_err_something_went_wrong),
                    String.valueOf(aHttpErrorCode));
        }

        return errorMessage;
    }
}
