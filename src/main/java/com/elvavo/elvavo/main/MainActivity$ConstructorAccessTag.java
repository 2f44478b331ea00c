/*
 * Empty class with no fields or methods.
 */
package com.elvavo.elvavo.main;

class MainActivity$ConstructorAccessTag {}
