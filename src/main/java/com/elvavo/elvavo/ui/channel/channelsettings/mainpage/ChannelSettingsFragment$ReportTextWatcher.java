/*
 * Keeps the report dialog's counter in step with the text. After each change it writes
 * char_counter formatted with the current length and the limit; with 12 characters typed, the
 * arguments are 12 and the limit.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.widget.TextView;

import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.welvetra.wispiapp.R;

class ChannelSettingsFragment$ReportTextWatcher extends SimpleTextWatcher {

	final ChannelSettingsFragment fragment;
	final TextView countView;
	final int limit;

	 ChannelSettingsFragment$ReportTextWatcher(final ChannelSettingsFragment fragment,
											   TextView countView, int limit) {
		super();
		this.fragment = fragment;
		this.countView = countView;
		this.limit = limit;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		countView.setText(fragment.getString(R.string.char_counter, s.length(), limit));

	}
}
