package com.elvavo.elvavo.multiplemediaselect.multimediafile.stickygridheaders;

/**
 * Empty class with no members.
 */
class StickyGridHeadersSimpleAdapterWrapper$ConstructorAccessTag {}
