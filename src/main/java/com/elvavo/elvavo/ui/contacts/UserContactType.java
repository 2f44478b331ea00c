package com.elvavo.elvavo.ui.contacts;

public enum UserContactType
{
	ELVAVO_NATIVE,
	@Deprecated
	ELVAVO_SOCIAL,
	ELVAVO, ELVAVO_UNKNOWN, UNKNOWN;

	/**
	 * Any type besides NATIVE and SOCIAL maps to ELVAVO, so this never returns ELVAVO_UNKNOWN or
	 * UNKNOWN.
	 */
	public static UserContactType fromContactType(ContactType type)
	{
		switch (type)
		{
			case NATIVE:
				return ELVAVO_NATIVE;

			case SOCIAL:
				return ELVAVO_SOCIAL;

			default:
				return ELVAVO;
		}
	}

	public boolean isElvavoUser()
	{
		return this == ELVAVO_NATIVE || this == ELVAVO || this == ELVAVO_SOCIAL;
	}
}
