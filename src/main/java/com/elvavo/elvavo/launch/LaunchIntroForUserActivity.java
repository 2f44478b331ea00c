/*
 * Shows the intro tutorial as swipeable pages with a page indicator and leaves for MainActivity
 * when the skip button is tapped. onCreate stores the current version code under the last-version
 * preference key and clears the media RAM cache before building the pager. It passes itself to the
 * adapter as the frames' click listener, which is how skip clicks reach onClick. onDestroy
 * detaches the adapter and the page listener before the base class cleanup runs.
 */
package com.elvavo.elvavo.launch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.ElvavoConnectActivity;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.widget.PageIndicator;
import com.welvetra.wispiapp.R;

public class LaunchIntroForUserActivity extends ElvavoConnectActivity implements View.OnClickListener {
	private ViewPager pager;
	private PageIndicator pageIndicator;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduction);
		
		PrefStore.putInt("com.elvavo.application.lastversion", ApplicationClass.getInstance().getVersionCode());
		
    	final MediaCache mediaCache = MediaCache.getInstance();
    	mediaCache.clearRamCache();
		
		pageIndicator = (PageIndicator) findViewById(R.id.viewPageIndicator);
		pageIndicator.setTotalPage(IntroductionFrame.getTutorialSize());
		
		// With a single tutorial page the indicator has nothing to show, so it is hidden.
		if (IntroductionFrame.getTutorialSize() == 1) {
			pageIndicator.setVisibility(View.GONE);
		}
		
		pager = (ViewPager)findViewById(R.id.viewpager);
		IntroViewPagerAdapter adapter = new IntroViewPagerAdapter(this, this);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(pageIndicator.createPageChangeListener());
		pager.setCurrentItem(0);
		adapter.notifyDataSetChanged();
    }

	@Override
	protected void onDestroy() {
		pageIndicator.removeAllViews();
		pageIndicator = null;
		
		pager.setAdapter(null);
		pager.setOnPageChangeListener(null);
		pager = null;
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view in the frames are ignored; only skip leaves the intro.
		if(v.getId() == R.id.btn_skip){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

}
