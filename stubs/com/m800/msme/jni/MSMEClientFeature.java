// Stand-in for the client feature director of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

/**
 * The app's side of the engine's feature queries; the stand-in engine asks nothing of it.
 */
public class MSMEClientFeature {
}
