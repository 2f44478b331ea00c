package com.elvavo.chat.ccc;

import android.text.TextUtils;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;

import java.util.List;

/**
 * Reads the newest page of system messages for the loader's channel.
 */
class DatabaseLoadTask extends LoadTask2 {

        private String tag2 = DatabaseLoadTask.class.getSimpleName();

        final ChannelSystemMessageLoader loader2;

        DatabaseLoadTask(ChannelSystemMessageLoader loader) {

            super(loader);

            this.loader2 = loader;
        }

        @Override
        public List<DBChannelSystemMessage> load() {

            List<DBChannelSystemMessage> result = null;

            // With no channel id nothing is queried and null is returned, which LoadQueueRunner
            // skips.
            if (!TextUtils.isEmpty(loader2.channelId)) {

                int maxSize = ElvavoCCC.getMinPageSize();

                ManagedObjectContext moc = new ManagedObjectContext();
                String conditions = "channelId=?";
                String[] selectionArgs = new String[]{loader2.channelId};
                // Newest first, matching the order CreationDateComparator keeps.
                String sortOrder = "date DESC";
                // The limit equals the page size used for trimming, e.g. 20 gives "20", so a load
                // never exceeds the view.
                String limitClause = String.valueOf(maxSize);

                result = moc.queryOrderedLimited(ElvavoTable.ChannelSystemMessage,
                        conditions, selectionArgs, sortOrder, limitClause);
            }

            return result;
        }
    }
