/*
 * Finds the geo-location row of a message with a default query on messageId. When no row exists
 * and create is true, it makes a new object keyed by that message id in the given context.
 */
package com.elvavo.database;

import android.database.Cursor;

import java.util.List;

public class ManagedObjectFactory$GeoLocation
{
    public static DBGeoLocation getOrCreateGeoLocation(String messageId, boolean create, ManagedObjectContext context)
    {
        Cursor cursor = ElvavoCursorFactory.queryTableDefault(
            ElvavoTable.GeoLocation,
            "messageId =? ",
            new String[]{messageId});

        List<DBGeoLocation> elvavoGeoLocations = context.objectsFromCursor(
            cursor,
            ElvavoTable.GeoLocation
        );

        if (elvavoGeoLocations.isEmpty())
        {
            if (create)
            {
                // Keyed by message id, so a second call before the save gives the same new row.
                DBGeoLocation geoLocation = (DBGeoLocation) context.createManagedObject(ElvavoTable.GeoLocation, messageId);
                geoLocation.setMessageId(messageId);
                return geoLocation;
            }
            else
            {
                return null;
            }
        }

        // When several rows share the message id, the first one from the cursor is returned.
        return elvavoGeoLocations.get(0);
    }
}
