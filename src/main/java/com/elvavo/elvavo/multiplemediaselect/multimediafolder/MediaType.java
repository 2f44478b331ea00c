/*
 * Media kinds; the album loaders here set PHOTO or VIDEO.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

public enum MediaType {

	VIDEO,
	
	PHOTO,
	
	AUDIO,
	
	FILE,
	
	ADD,
}
