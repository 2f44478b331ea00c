package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.filetransfer.UploadItem;
import com.elvavo.elvavo.im.fragment.channel.createchannel.UploadChannelIconTask;

import java.util.Map;

/**
 * Any finished upload counts as success; statusCode and the returned item are not examined. A
 * failure passes its error code to the retry dialog.
 */
class ChannelSettingsFragment$UploadIconCallback implements UploadChannelIconTask.Callback {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$UploadIconCallback( final ChannelSettingsFragment ref ) {
		super();
		fragment = ref;
	}

	@Override
	public void onUploadFinished(UploadChannelIconTask task, int statusCode,
                                 String message, UploadItem uploadIcon,
                                 Map<String, String> uploadIconSettings) {
		fragment.onIconUploaded();
	}

	@Override
	public void onUploadFailed(UploadChannelIconTask task, int errorCode) {
		fragment.showUploadIconError(errorCode);
	}
}
