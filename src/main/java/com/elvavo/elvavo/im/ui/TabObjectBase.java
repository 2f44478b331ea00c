/*
 * Holds the data for one tab: an arbitrary tag, the TabHost.TabContentFactory that builds its
 * content, its view, and a list of child tabs, exposed through getters and setters.
 */
package com.elvavo.elvavo.im.ui;

import android.view.View;
import android.widget.TabHost;

import java.util.List;

public class TabObjectBase {
    private Object tag;
    private TabHost.TabContentFactory contentFactory;
    private View view;
    private List<TabObjectBase> children;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public TabHost.TabContentFactory getContentFactory() {
        return contentFactory;
    }

    public void setContentFactory(TabHost.TabContentFactory contentFactory) {
        this.contentFactory = contentFactory;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public List<TabObjectBase> getChildren() {
        return children;
    }
}
