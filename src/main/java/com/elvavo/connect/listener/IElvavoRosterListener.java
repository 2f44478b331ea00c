package com.elvavo.connect.listener;

import com.elvavo.roster.ElvavoRosterSource;

/**
 * Callbacks for roster changes; every call names the roster source affected.
 */
public interface IElvavoRosterListener {
    
    public void onRosterUpdated(ElvavoRosterSource source);
    public void onRosterCountChanged(ElvavoRosterSource source,
			int rosterCount);
    public void onRosterMessage(ElvavoRosterSource source, String message);

}
