package com.elvavo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElvavoContentProviderTest {

    // Job 131: app tables are readable through the provider's content URIs; writes through it do nothing.
    @Test
    public void tablesReadableThroughContentUrisAndWritesIgnored() {
        new ElvavoSettingStore("com.elvavo.test.provider").setString("shown");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Cursor cursor = resolver.query(ElvavoTable.Setting.getContentUri(), new String[]{"_id", "value"},
                "key=?", new String[]{"com.elvavo.test.provider"}, null);
        assertNotNull(cursor);
        assertEquals(1, cursor.getCount());
        assertEquals("shown", cursor.getString(1));
        long id = cursor.getLong(0);
        cursor.close();

        Cursor item = resolver.query(ElvavoTable.Setting.getContentUriForId(id), new String[]{"value"}, null, null, null);
        assertEquals("shown", item.getString(0));
        item.close();

        ContentValues values = new ContentValues();
        values.put("value", "changed");
        assertEquals(0, resolver.update(ElvavoTable.Setting.getContentUri(), values, null, null));
        assertEquals("shown", new ElvavoSettingStore("com.elvavo.test.provider").getString());
    }
}
