/*
 * Stand-in for the maker's app-recommendation service in its shared library (com.eldevan.common),
 * which no registry serves: a screen with a title bar and a list of the apps that a caller has
 * added to the static list of recommended apps (none until then). A row shows the app's name; a
 * tap opens the app's store page.
 */
package com.eldevan.common.downloadmgr;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldevan.common.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppListUI extends Activity {
	private static final List<String> sAppNames = new ArrayList<String>();
	private static final List<String> sPackageNames = new ArrayList<String>();

	protected TopBarView mTitleBar;
	protected ListView mAppsRecommendList;

	public static void addRecommendApp(String appName, String packageName) {
		sAppNames.add(appName);
		sPackageNames.add(packageName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new TopBarView(this, null);
		layout.addView(mTitleBar);
		mAppsRecommendList = new ListView(this);
		mAppsRecommendList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, new ArrayList<String>(sAppNames)));
		mAppsRecommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + sPackageNames.get(position))));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		layout.addView(mAppsRecommendList);
		setContentView(layout);
		initTitleBar();
	}

	protected void initTitleBar() {
		mTitleBar.setTitle("推荐应用");
	}
}
