package com.elvavo.database;

/**
 * Reordering the constants changes the value ordinal() returns for each one.
 */
public enum DBRelationship$RelationshipType {
		INVALID,
		CHATROOM_CHATPARTICIPANT
	}
