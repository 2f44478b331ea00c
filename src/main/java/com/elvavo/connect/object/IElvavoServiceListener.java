/*
 * Callbacks for the service connection: connected, disconnected, failed with an error and message,
 * or reset, plus text messages, notices, warnings and numeric codes.
 */
package com.elvavo.connect.object;

import com.elvavo.type.ElvavoError;

public interface IElvavoServiceListener {

	public void onServiceConnected();
	public void onServiceFailed(ElvavoError error, String message);
	public void onServiceMessage(String message);
	public void onServiceDisconnected();
	public void onServiceNotice(String notice);
	public void onServiceWarning(String warning);
	public void onServiceReset();
	public void onServiceCode(int code);

}
