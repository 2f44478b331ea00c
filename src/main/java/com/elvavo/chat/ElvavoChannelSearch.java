package com.elvavo.chat;


import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.ElvavoChannelSearchRequest;
import com.elvavo.channel.packet.ElvavoChannelSearchResponse;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Searches the server's public channels by title, description and node (the channel id), and
 * tells the listeners on the main thread.
 */
public class ElvavoChannelSearch {

    private static final String TAG = ElvavoChannelSearch.class.getSimpleName();
    /**
     * Most channels one search returns.
     */
    static final int MAX_RESULTS = 20;

    public interface OnChannelSearchListener {
        void onChannelSearchResult(SearchParameters searchParameters, List<ElvavoChatChannel> channels);

        void onChannelSearchError(SearchParameters searchParameters, ElvavoError error);
    }

    /**
     * What to search for. A null title or description is not searched; the node is the text
     * matched against channel ids.
     */
    public static class SearchParameters {
        private final String title;
        private final String description;
        private final String node;

        public SearchParameters(String title, String description, String node) {
            this.title = title;
            this.description = description;
            this.node = node;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getNode() {
            return node;
        }

        /**
         * The searched text, which is the node.
         */
        public String getQuery() {
            return node;
        }

        /**
         * Same as getQuery.
         */
        public String getUsername() {
            return node;
        }

        /**
         * The title filter; null for a search by channel id alone.
         */
        public String getFilter() {
            return title;
        }
    }

    private final List<OnChannelSearchListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(OnChannelSearchListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnChannelSearchListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends the search. Without a connection the listeners get NETWORK_NOT_AVAILABLE.
     */
    public void search(final SearchParameters parameters) {
        ElvavoError result;
        ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
        if (parameters == null) {
            result = ElvavoError.DC_40008_INVALID_PARAMETER;
        } else if (channel != null && channel.isConnected()) {
            ElvavoChannelSearchRequest request = new ElvavoChannelSearchRequest.ElvavoChannelSearchBuilder()
                    .setTitle(parameters.getTitle())
                    .setDescription(parameters.getDescription())
                    .setNode(parameters.getNode())
                    .setMax(MAX_RESULTS)
                    .build();
            result = ElvavoError.fromCode(channel.sendIQ(request, new ElvavoIQCallback() {
                @Override
                public void onResult(String id, ElvavoIQ packet) {
                    if (packet instanceof ElvavoChannelSearchResponse) {
                        notifyResult(parameters, ((ElvavoChannelSearchResponse) packet).getChannels());
                    } else {
                        Log.error(TAG, "Unexpected search reply: " + packet);
                        notifyError(parameters, ElvavoError.INVALID_PACKET);
                    }
                }

                @Override
                public void onError(ElvavoIQ packet) {
                    ElvavoError error = packet != null ? ElvavoCCC.toElvavoError(packet.getPacketError()) : null;
                    notifyError(parameters, error != null ? error : ElvavoError.INVALID_PACKET);
                }
            }));
        } else {
            Log.error(TAG, "Connection is not valid");
            result = ElvavoError.NETWORK_NOT_AVAILABLE;
        }
        if (result != ElvavoError.NO_ERROR) {
            notifyError(parameters, result);
        }
    }

    private void notifyResult(final SearchParameters parameters, final List<ElvavoChatChannel> channels) {
        final List<ElvavoChatChannel> found = channels != null ? channels : Collections.<ElvavoChatChannel>emptyList();
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (OnChannelSearchListener listener : listeners) {
                    listener.onChannelSearchResult(parameters, found);
                }
            }
        });
    }

    private void notifyError(final SearchParameters parameters, final ElvavoError error) {
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (OnChannelSearchListener listener : listeners) {
                    listener.onChannelSearchError(parameters, error);
                }
            }
        });
    }
}
