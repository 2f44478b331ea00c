/*
 * RecyclerView adapter for the member list, backed directly by CreateGroupNameFragment.members,
 * with no copy of its own. Holders inflate contact_list_item with the fragment's context, and
 * binding casts each holder to MemberHolder, which reads the same list by position.
 */
package com.elvavo.elvavo.im.fragment.create;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

class MembersAdapter extends AbsRecyclerViewAdapter {

    final CreateGroupNameFragment fragment;

    MembersAdapter(CreateGroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((MemberHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MemberHolder createHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(this,
                LayoutInflater.from(fragment.getContext()).inflate(R.layout.contact_list_item, parent, false));
    }

    public void bindHolder(MemberHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The count is read live, so changes to the members list appear only after RecyclerView
        // rebinds.
        return fragment.members.size();
    }
}
