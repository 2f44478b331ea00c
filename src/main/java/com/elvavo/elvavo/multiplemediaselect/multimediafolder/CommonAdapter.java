package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a replaceable list of items; subclasses build the views.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private List<T> items = new ArrayList<>();

    /** The list is used as given (not copied); null empties the adapter. */
    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
