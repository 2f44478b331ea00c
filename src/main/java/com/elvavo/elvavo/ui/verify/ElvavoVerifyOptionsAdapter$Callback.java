package com.elvavo.elvavo.ui.verify;

import com.elvavo.management.messages.enums.ValidationType;

/**
 * Receives the validation type of the option the user tapped.
 */
public interface ElvavoVerifyOptionsAdapter$Callback {
    void onOptionSelected(ValidationType type);
}
