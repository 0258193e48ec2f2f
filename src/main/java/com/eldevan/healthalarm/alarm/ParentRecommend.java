/*
 * Shows the shared recommended-apps list with this app's title bar: onCreate lets the parent build
 * the list, then clears its item click listener, and initTitleBar styles the bar and closes the
 * screen on back.
 */
package com.eldevan.healthalarm.alarm;

import android.os.Bundle;

import com.eldevan.common.downloadmgr.RecommendAppListUI;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.healthalarm.R;

/**
 * 家长推荐
 */
public class ParentRecommend extends RecommendAppListUI {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so it replaces the parent's listener and list items no longer
		// respond to taps.
		mAppsRecommendList.setOnItemClickListener(null);
	}
	
    @Override
	protected void initTitleBar() {
		mTitleBar.updateBackgroundResource(R.drawable.title_bg);
		mTitleBar.setTitle(R.string.parentApps);
		mTitleBar.setTitleSize();
		mTitleBar.setTitleColor(getResources().getColor(R.color.main_title_color));
		int shadowColor = getResources().getColor(R.color.title_shadow_color);
		mTitleBar.getTitleTextView().setShadowLayer(2, 1, 1, shadowColor);	
		
		mTitleBar.setCancelImageRes(R.drawable.title_back);
		mTitleBar.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});
	}
}
