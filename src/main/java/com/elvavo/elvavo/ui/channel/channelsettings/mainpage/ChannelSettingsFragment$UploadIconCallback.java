package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.filetransfer.UploadItem;
import com.elvavo.elvavo.im.fragment.channel.createchannel.UploadChannelIconTask;

import java.util.Map;

/**
 * Any finished upload counts as success. A failure shows the retry dialog with the server's error
 * code when it is a number, else with the upload id.
 */
class ChannelSettingsFragment$UploadIconCallback implements UploadChannelIconTask.Callback {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$UploadIconCallback( final ChannelSettingsFragment ref ) {
		super();
		fragment = ref;
	}

	@Override
	public void onUploadFinished(UploadChannelIconTask task, int uploadId) {
		fragment.onIconUploaded();
	}

	@Override
	public void onUploadFailed(UploadChannelIconTask task, int uploadId, String errorCode,
                               UploadItem uploadItem, Map<String, String> headers) {
		int code = uploadId;
		try {
			code = Integer.parseInt(errorCode);
		} catch (NumberFormatException e) {
			// Not a number: the upload id stands in.
		}
		fragment.showUploadIconError(code);
	}
}
