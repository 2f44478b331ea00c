/*
 * A callback that reports the position of the item the user selected.
 */
package com.elvavo.elvavo.dialog;

public interface OnItemSelectedListener {
	void onItemSelected(int position);
}
