/*
 * Lets the user browse folders and hand one back to the activity that started it. onCreate reads
 * two intent extras: default_folder, which is created if needed and becomes the starting path, and
 * result_class_name, which names the class for the result intent. Taps on list rows go to
 * FolderAdapter, which changes its currentPath, and the path label is then refreshed from that
 * field. The Done menu item and the onDone button share the same steps: check currentPath, put it
 * in the result under selected_folder, log it and finish. The ad view is paused, resumed and
 * destroyed along with the activity.
 */
package com.ixdarel.supercallrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixdarel.adapters.FolderAdapter;

import java.io.File;

public class FolderChooser extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener {
	public LayoutInflater inflater;
	private FolderAdapter folderAdapter;
	private TextView folderPathView = null;
	private android.support.v7.app.ActionBar actionBar;
	private RelativeLayout mainLayout;
	private AdView adView;
	/**
	 * Class name from the intent. The result intent is built against it with Class.forName, so a
	 * null or unknown name leaves no result set.
	 */
	private String resultClassName = null;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		setContentView(R.layout.activity_folder_chooser);
		this.folderPathView = (TextView) this.findViewById(R.id.folder_path);
		this.inflater = LayoutInflater.from(this);
		this.folderAdapter = new FolderAdapter(this);
		ListView listView = (ListView) this.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.setAdapter(this.folderAdapter);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Intent intent = getIntent();
		String defaultFolder = getIntent().getStringExtra("default_folder");
		this.resultClassName = intent.getStringExtra("result_class_name");
		// The default folder is used only if it exists or mkdirs creates it. Otherwise the adapter
		// keeps its own starting path and the label keeps its layout text.
		if (defaultFolder != null && ensureFolderExists(defaultFolder)) {
			this.folderAdapter.setCurrentPath(defaultFolder);
			this.folderPathView.setText(defaultFolder);
		}
		
		loadAd();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return true;
	}	

	/**
	 * True when the path already exists, as a file or a folder, or when mkdirs creates it with any
	 * missing parents. False when creation fails.
	 */
	public boolean ensureFolderExists(String path) {
		File folder = new File(path);
		return folder.exists() || folder.mkdirs();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		switch (menuId) {
		case android.R.id.home:
			finish();
			break;
		case R.id.done:
			String selectedFolder = this.folderAdapter.currentPath;
			// Accepts a non-empty path that does not start with a dot. For example "/sdcard/Calls"
			// passes, while "" or ".hidden" set no result.
			if (selectedFolder != null && selectedFolder.length() > 0
					&& !selectedFolder.startsWith(".")) {
				try {
					Intent resultIntent = new Intent(this, Class.forName(this.resultClassName));
					resultIntent.putExtra("selected_folder", selectedFolder);
					setResult(RESULT_CANCELED, resultIntent);
				} catch (Exception e) {
					// class name was invalid
				}
			}
			// Logging and finish run whether or not a result was set, so Done closes the screen in
			// both cases.
			AppLogger.log(this.folderAdapter.currentPath);
			finish();
		}
		return true;
	}

	public void onDone(View btn) {
		String selectedFolder = this.folderAdapter.currentPath;
		if (selectedFolder != null && selectedFolder.length() > 0
				&& !selectedFolder.startsWith(".")) {
			try {
				Intent resultIntent = new Intent(this, Class.forName(this.resultClassName));
				resultIntent.putExtra("selected_folder", selectedFolder);
				setResult(RESULT_CANCELED, resultIntent);
			} catch (Exception e) {
				// class name was invalid
			}
		}
		AppLogger.log(this.folderAdapter.currentPath);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyTheme();
		if (adView != null) {
			adView.resume();
		}
	}
	
	private void applyTheme() {
		ContactHelper.applyButtonActionBarTheme(this, actionBar, mainLayout);
	}	

	private void loadAd() {
		try {
			// A failure here is only printed and can leave adView null, which is why the lifecycle
			// methods check it before use.
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
			AdListener adListener = new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			};
			adView.setAdListener(adListener);
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter first moves currentPath for the tapped row. The label then reads the updated
		// field.
		this.folderAdapter.onEntryClicked(position);
		this.folderPathView.setText(this.folderAdapter.currentPath);
	}
	
	@Override
	public void onPause() {
		// The ad is paused before super.onPause and destroyed before super.onDestroy, while resume
		// runs after super.onResume.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}	
}
