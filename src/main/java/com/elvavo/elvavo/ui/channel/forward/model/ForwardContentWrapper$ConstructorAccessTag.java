package com.elvavo.elvavo.ui.channel.forward.model;

/**
 * Has no fields or methods and is not used by these classes.
 */
class ForwardContentWrapper$ConstructorAccessTag {
}
