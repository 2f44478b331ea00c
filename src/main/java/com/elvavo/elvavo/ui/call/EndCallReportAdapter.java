/*
 * Shows a list of finished-call reports in a RecyclerView, one row per report with the remote
 * party's avatar, name, formatted duration and a call-type label. onCreateViewHolder inflates a
 * row and wraps it in EndCallResultViewHolder. That holder keeps a back-reference to the adapter.
 * onBindViewHolder hands the position to the holder, which reads the report from the adapter's
 * shared list and resolves colours through the adapter's context. getItemCount treats a null list
 * as zero rows.
 */
package com.elvavo.elvavo.ui.call;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.elvavo.call.CallReport;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.ElvavoTextView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.AbsViewHolder;
import com.welvetra.wispiapp.R;

import java.util.List;

public class EndCallReportAdapter extends AbsRecyclerViewAdapter {
    /**
     * Used to inflate rows and, through the holders' adapter reference, to resolve text colours.
     */
    final Context context;
    /**
     * Kept as given with no copy made here, so holders read whatever the list holds at bind time.
     */
    final List<CallReport> reports;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemViewHolder only ever returns EndCallResultViewHolder.
        bindItemViewHolder((AbsViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, since every row uses the same layout.
        return createItemViewHolder(parent, viewType);
    }

    public EndCallReportAdapter(Context context, List<CallReport> reports) {
        this.context = context;
        this.reports = reports;
    }

    public AbsViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.call_end_details_item, parent, false);
        return new EndCallResultViewHolder(this, view);
    }

    public void bindItemViewHolder(AbsViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Caches the four row widgets once per inflated row, so rebinding only sets values.
     */
    static class EndCallResultViewHolder extends AbsViewHolder {
        final EndCallReportAdapter adapter;
        private final ElvavoImageView avatarView;
        private final ElvavoTextView usernameView;
        private final TextView durationView;
        private final TextView typeView;

        EndCallResultViewHolder(EndCallReportAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.avatarView = (ElvavoImageView) itemView.findViewById(R.id.call_end_details_item_avatar);
            this.usernameView = (ElvavoTextView) itemView.findViewById(R.id.call_end_details_item_username);
            this.durationView = (TextView) itemView.findViewById(R.id.call_end_details_item_duration);
            this.typeView = (TextView) itemView.findViewById(R.id.call_end_details_item_type);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // super.bind runs first, then the report is fetched; position is always below
            // reports.size() because getItemCount returns that size.
            this.bindReport(adapter.reports.get(position));
        }

        private void bindReport(CallReport report) {
            ImageManager imageManager = ImageManager.getInstance();
            // The avatar is requested with both the remote identifier and the display name, the
            // same name that is shown as text below.
            imageManager.loadAvatarPair(avatarView, report.getRemoteIdentifier(), report.getRemoteDisplayName());
            usernameView.setText(report.getRemoteDisplayName());
            durationView.setText(DateUtil.formatElapsedMillis(report.getDuration()));
            bindCallType(typeView, report);
        }

        private void bindCallType(TextView typeView, CallReport report) {
            int drawableId;
            int labelId;
            int textColorId;
            // Three cases: outgoing off-net gives the charged-call icon, label and colour;
            // outgoing on-net gives the free-call set; every incoming call gives the free-call
            // label and colour with an incoming icon, whatever isOffnet returns.
            if(report.isOutgoing()) {
                if (report.isOffnet()) {
                    drawableId = R.drawable.call_lcc;
                    labelId = R.string.charged_call;
                    textColorId = R.color.transparent_46_white_color;
                } else {
                    drawableId = R.drawable.call_fwc;
                    labelId = R.string.ss_free_call;
                    textColorId = R.color.conf_free_call_log_type_text_color_new;
                }
            } else {
                drawableId = R.drawable.call_fwc_incoming;
                labelId = R.string.ss_free_call;
                textColorId = R.color.conf_free_call_log_type_text_color_new;
            }
            // The icon goes on the start side only; the zeros leave the other three sides without
            // a drawable.
            typeView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            typeView.setText(labelId);
            // textColorId is a resource id, so it must be resolved to an actual colour before
            // setTextColor.
            typeView.setTextColor(ContextCompat.getColor(adapter.context, textColorId));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than failing.
        return reports == null ? 0 : reports.size();
    }
}
