package com.elvavo.elvavo.debug;

/**
 * Calling the native method before its library is loaded throws UnsatisfiedLinkError.
 */
public class NativeWrapper {

	// WARNING: This will cause native crash
	public static native void generateNativeCrash();
}
