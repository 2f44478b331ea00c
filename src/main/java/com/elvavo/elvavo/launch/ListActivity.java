/*
 * Finds the android.R.id.list view on first use and caches it; a null lookup is not cached, so
 * later calls retry.
 */
package com.elvavo.elvavo.launch;

import android.widget.ListView;

import com.elvavo.elvavo.ui.ElvavoConnectActivity;

public class ListActivity extends ElvavoConnectActivity {

    private ListView listView;


    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
        }
        return listView;
    }

}
