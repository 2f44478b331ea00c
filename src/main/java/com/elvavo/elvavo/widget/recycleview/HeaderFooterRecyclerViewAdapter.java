/*
 * Adapter that can put one header row at view position 0 and one footer row at the last position
 * around a data list. View types Integer.MIN_VALUE and Integer.MAX_VALUE are reserved for header
 * and footer, and creation and binding dispatch on them. Data rows go to createItem and bindItem
 * from ViewHolderCallback, with positions shifted past the header. An empty data set reports zero
 * rows, so the header and footer disappear with it. Subclasses supply getDataCount and
 * getDataViewType and must override the header and footer factories before enabling them.
 */
package com.elvavo.elvavo.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;
import java.util.Locale;

public abstract class HeaderFooterRecyclerViewAdapter<VH extends AbsRecyclerViewAdapter.AbsViewHolder> extends AbsRecyclerViewAdapter<VH> implements ViewHolderCallback<VH> {

    private boolean hasHeader;
    private boolean hasFooter;

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Every holder is built by dispatchCreateViewHolder as a VH.
        dispatchBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // RecyclerView.Adapter's default payload handling calls the two-argument onBindViewHolder,
        // so payloads are ignored and a full bind runs.
        bindViewHolderWithPayloads(holder, position, payloads);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return dispatchCreateViewHolder(parent, viewType);
    }

    public final VH dispatchCreateViewHolder(ViewGroup parent, int viewType){
        VH viewHolder;
        switch (viewType){
            case Integer.MIN_VALUE:
                viewHolder = createHeaderViewHolder(parent);
                break;
            case Integer.MAX_VALUE:
                viewHolder = createFooterViewHolder(parent);
                break;
            default:
                viewHolder = createItem(parent, viewType);
                break;
        }
        return viewHolder;
    }

    public final void dispatchBindViewHolder(VH holder, int viewPosition){
        if(isHeaderPosition(viewPosition)){
            onBindHeader(holder);
        }else if (isFooterPosition(viewPosition)){
            onBindFooter(holder);
        }
        else {
            // Header and footer are ruled out first, so getDataPosition only ever sees data rows
            // here.
            bindItem(holder, getDataPosition(viewPosition));
        }
    }

    public final void bindViewHolderWithPayloads(VH holder, int position, List<Object> payloads){
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public final int getItemCount() {
        int size = getDataCount();
        // Returns 0 even when header or footer are enabled, so neither is shown for an empty list.
        if(size == 0){
            return size;
        }
        // For example, 5 data items with both header and footer enabled give 7 rows.
        if(isHeaderEnabled()){
            size++;
        }
        if(isFooterEnabled()){
            size++;
        }
        return size;
    }

    @Override
    public long getItemId(int viewPosition) {
        if(isHeaderPosition(viewPosition)){
            // Header and footer get fixed ids and data rows get NO_ID unless a subclass overrides
            // this.
            return 2147483647L;
        }
        if(isFooterPosition(viewPosition)){
            return 2147483646L;
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public final int getItemViewType(int viewPosition) {
        int viewType;
        if(isHeaderPosition(viewPosition)){
            viewType = Integer.MIN_VALUE;
        }else if(isFooterPosition(viewPosition)){
            viewType = Integer.MAX_VALUE;
        }else {
            viewType = getDataViewType(getDataPosition(viewPosition));
            // Subclass view types must avoid both reserved values or the type lookup fails.
            if(viewType == Integer.MIN_VALUE){
                throw new IllegalStateException("This view type is reserved for type: VIEW_TYPE_HEADER");
            }
            if(viewType == Integer.MAX_VALUE){
                throw new IllegalStateException("This view type is reserved for type: VIEW_TYPE_FOOTER");
            }
        }
        return viewType;
    }

    public void onBindHeader(VH holder) {

    }

    public void onBindFooter(VH holder) {

    }

    /**
     * Throws unless overridden; it is reached only when the footer is enabled.
     */
    public VH createFooterViewHolder(ViewGroup parent) {
        throw new UnsupportedOperationException();
    }

    public VH createHeaderViewHolder(ViewGroup parent) {
        throw new UnsupportedOperationException();
    }

    protected abstract int getDataCount();

    protected abstract int getDataViewType(int dataPosition);

    @Override
    protected int getDataPosition(int viewPosition) {
        if(getDataCount() == 0){
            throw new IndexOutOfBoundsException(String.format(Locale.ENGLISH, "Trying to get item from the empty data set for view position %d", viewPosition));
        }
        int position = viewPosition;
        // With a header, view position 3 becomes data position 2; without one it stays 3.
        if(isHeaderEnabled()){
            position -= 1;
        }
        if(position < 0){
            throw new IndexOutOfBoundsException(String.format(Locale.ENGLISH, "Invalid list index %d ", position));
        }
        if(position >= getDataCount()){
            throw new IndexOutOfBoundsException(String.format(Locale.ENGLISH, "Trying to get item at index %d from the data with size %d ", position, getDataCount()));
        }
        return position;
    }

    private boolean isHeaderEnabled() {
        return hasHeader;
    }

    private boolean isHeaderPosition(int viewPosition) {
        return isHeaderEnabled() && viewPosition == 0;
    }

    /**
     * Only the flag is stored; no change notification is sent from here.
     */
    public void setHeaderEnabled(boolean enabled) {
        this.hasHeader = enabled;
    }

    private boolean isFooterEnabled() {
        return hasFooter;
    }

    public void setFooterEnabled(boolean enabled) {
        this.hasFooter = enabled;
    }

    private boolean isFooterPosition(int viewPosition) {
        // Uses getItemCount, so the footer is the last row counting the header too.
        return isFooterEnabled() && viewPosition == (getItemCount() - 1);
    }
}
