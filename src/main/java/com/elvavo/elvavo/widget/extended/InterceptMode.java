package com.elvavo.elvavo.widget.extended;

/**
 * How InterceptorDelegate treats touches: NONE never intercepts; INTERCEPT_PARENT_INTERCEPT lets
 * the interceptor take a gesture from the children and then hands the rest to the view's own
 * handling; BLOCKALL also consumes the rest of an intercepted gesture.
 */
public enum InterceptMode {
    NONE,
    INTERCEPT_PARENT_INTERCEPT,
    BLOCKALL
}
