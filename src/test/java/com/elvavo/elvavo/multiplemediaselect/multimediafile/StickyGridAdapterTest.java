/*
 * Checks that a multi-selection survives a round trip through an Intent. StickyGridAdapter starts
 * with two photos and both are selected. The selection then goes through a parcelled Intent, so
 * the adapter later receives new objects, which are edited and partly removed before being handed
 * back with setSelectedItems. The returned copies must still match the adapter's original objects,
 * the originals must keep their own paths, and toggling an original must remove its copy.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Gallery multi-selection: photos picked in an album come back from the edit screen as copies
 * (through an intent) with edited files and captions, and must still count as the same picks.
 */
@RunWith(RobolectricTestRunner.class)
public class StickyGridAdapterTest {

    @Test
    public void picksSurviveTheEditScreenAndToggleOff() {
        // Each MediaObject takes an id, a file path, a media type and a long value; the ids 11 and
        // 12 are what tell the two photos apart.
        MediaObject first = new MediaObject(11, "/dcim/a.jpg", MediaType.PHOTO, 1000L);
        MediaObject second = new MediaObject(12, "/dcim/b.jpg", MediaType.PHOTO, 2000L);
        StickyGridAdapter adapter = new StickyGridAdapter(RuntimeEnvironment.application,
                new ArrayList<>(Arrays.asList(first, second)), false);

        // toggleSelection returns true when the item becomes selected; the same call returns false
        // when it deselects the item.
        assertTrue(adapter.toggleSelection(first));
        assertTrue(adapter.toggleSelection(second));

        // Writing the Intent to a Parcel and reading it back serializes the list, so edited holds
        // copies and not the adapter's own instances.
        Intent sent = new Intent().putExtra("edit_items", adapter.getSelectedItems());
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start at the end of
        // the written data.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        @SuppressWarnings("unchecked")
        ArrayList<MediaObject> edited = (ArrayList<MediaObject>) intent.getSerializableExtra("edit_items");
        edited.get(0).setFilePath("/cache/a_edited.jpg");
        edited.get(0).setCaption("beach");
        // Removing the second copy plays the part of the user unpicking it on the edit screen.
        edited.remove(1);

        // After this call only the first photo counts as selected, even though the adapter was
        // given a copy of it.
        adapter.setSelectedItems(edited);
        assertEquals(1, adapter.getSelectedCount());
        assertTrue(adapter.isSelected(first));
        assertFalse(adapter.isSelected(second));
        // The original object keeps its path, while the adapter now returns the edited copy with
        // the new path.
        assertEquals("/dcim/a.jpg", first.getPath());
        assertEquals("/cache/a_edited.jpg", adapter.getSelectedItems().get(0).getPath());

        // Toggling the original deselects the stored copy, which leaves no selection at all.
        assertFalse(adapter.toggleSelection(first));
        assertFalse(adapter.hasSelection());
    }
}
