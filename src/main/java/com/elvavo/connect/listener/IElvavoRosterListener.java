package com.elvavo.connect.listener;

import com.elvavo.roster.ElvavoRosterSource;

/**
 * Callbacks of a roster request (started, completed with the server's sync time, failed with an
 * error code); every call names the roster source affected.
 */
public interface IElvavoRosterListener {
    
    public void onRosterStart(ElvavoRosterSource source);
    public void onRosterFailed(ElvavoRosterSource source,
			int errorCode);
    public void onRosterCompleted(ElvavoRosterSource source, String syncTime);

}
