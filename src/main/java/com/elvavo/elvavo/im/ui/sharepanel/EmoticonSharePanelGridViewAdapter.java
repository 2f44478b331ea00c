package com.elvavo.elvavo.im.ui.sharepanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvavo.elvavo.im.emoticon.ElvavoCategory;
import com.elvavo.elvavo.im.emoticon.ElvavoHiddenCategory;
import com.vanniktech.emoji.emoji.Emoji;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoticon page of the share panel: every bracketed emoticon (and the hidden ones when the
 * config shows them), one image each. An item is {code, code, null, drawable}, the same shape the
 * recents adapter gives, so a tap passes the code and its drawable to the panel's listener.
 */
public class EmoticonSharePanelGridViewAdapter extends BaseAdapter {

    private final Context context;
    private final SharePanelType panelType;
    private final float density;
    private final List<Emoji> emojis = new ArrayList<>();

    public EmoticonSharePanelGridViewAdapter(Context context, SharePanelType panelType) {
        this.context = context;
        this.panelType = panelType;
        this.density = context.getResources().getDisplayMetrics().density;
        emojis.addAll(Arrays.asList(new ElvavoCategory().getEmojis()));
        emojis.addAll(Arrays.asList(new ElvavoHiddenCategory().getEmojis()));
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        Emoji emoji = emojis.get(position);
        return new Object[]{emoji.getUnicode(), emoji.getUnicode(), null, emoji.getResource()};
    }

    @Override
    public long getItemId(int position) {
        return SharePanelActionType.SendMessage.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            int size = (int) (panelType.getDimension() * density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            int padding = (int) (2 * density);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Object[] item = (Object[]) getItem(position);
        imageView.setTag(item);
        imageView.setImageResource((Integer) item[3]);
        return imageView;
    }
}
