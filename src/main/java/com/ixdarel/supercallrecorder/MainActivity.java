/*
 * Hosts the main recordings screen: a tabbed ViewPager of recording lists, the options menu,
 * first-run dialogs, a banner ad and saving a recording into a folder the user picks. onCreate
 * builds the pager and registers the activity with EventTracker, and onDestroy removes it again.
 * Attached fragments report themselves through onFragmentAttached, which lets notifyAdapters and
 * showPage refresh their lists when EventTracker sends a code or a new recording arrives. Settings
 * live in the static ContactHelper.prefs and prefsEditor, which MenuActivity also reads and
 * writes. chooseSaveFolder and onActivityResult form a two-step save: the first stores the file
 * name and source path, and the second copies the file once FolderChooser returns.
 */
package com.ixdarel.supercallrecorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements FragmentHost so pager fragments can hand themselves to the activity, and Observer so
 * EventTracker codes reach update.
 */
public class MainActivity extends AppCompatActivity implements FragmentHost, Observer{	
	
	private ActionBar actionBar;
	private ViewPager pager;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	private ContactHelper callHelper;
	private AdView adView;
	 // Updated by callbacks
    private CallListFragment recordingsFragment;
    private IncomingFragment incomingFragment;
    private OutgoingFragment outgoingFragment;
    private DateRecordingsFragment dateFragment;
    private ContactRecordingsFragment contactsFragment;
    private RelativeLayout mainLayout;
    /**
     * Name of the recording waiting to be saved. chooseSaveFolder sets it and onActivityResult
     * appends it to the chosen folder.
     */
    private String fileName;
    /**
     * Full path of the file to copy. onActivityResult reads it as the copy source.
     */
    private String sourcePath;
	
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);	
		
	try{
		
		// Apply the current language and init pager tab titles:
		ContactHelper.applyLocale(getApplicationContext());
		// These calls run before setContentView and before the pager adapter exists, so the layout
		// and the tab titles are built after the locale step.
		CallPagerAdapter.refreshTabTitles(getApplicationContext());
		setContentView(R.layout.main);
		
		// Kept in its own try so a startup failure is only logged and the rest of onCreate still
		// runs.
		try{
			StartupHelper.init(this);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		callHelper = new ContactHelper(getApplicationContext());		
		mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		
		actionBar = getSupportActionBar();	

		// The adapter receives this activity, so the fragments it creates can call back into
		// onFragmentAttached.
		pagerAdapter = new CallPagerAdapter(this, getSupportFragmentManager());

		// View pager
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);

		// View pager indicator
		PagerTabStrip pagerTabStrip = (PagerTabStrip)findViewById(R.id.pagerTabStrip);
		pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(this, 
				R.color.blue_primary));
		pagerTabStrip.setTextSpacing(10);
		
		// Shown only while the "firstTime" preference is unset. Its button chains into the speaker
		// dialog.
		showFirstTimeDialog();	
		this.hideCallInBackground();
		
		// Add an observer to the event tracker so we can be notified if a refresh is required:
		EventTracker.getInstance().addObserver(this);
		
		// Runs last among the setup steps. Any exception thrown earlier in this block skips it and
		// goes straight to the toast below.
		this.loadAdView();
		RateDialogHelper.maybeShowRateDialog(this);
	  } catch (Exception e) {		  
		  // A failure anywhere in setup shows only the exception message as a toast, leaving the
		  // screen partly built.
		  ContactHelper.showShortToast(this, e.getMessage());
	  }
	}
	
	/**
	 * Each pager fragment reports itself here, and the newest instance of a type replaces the
	 * stored one. Any fragment that matches none of the first four types is cast to
	 * ContactRecordingsFragment.
	 */
	@Override
	public void onFragmentAttached(Fragment fragment) {
		if(fragment instanceof CallListFragment){
        	// CallListFragment
        	this.recordingsFragment = (CallListFragment) fragment;
        } else if(fragment instanceof IncomingFragment){
        	// IncomingFragment
        	this.incomingFragment = (IncomingFragment) fragment;
        } else if(fragment instanceof OutgoingFragment){
        	// OutgoingFragment
        	this.outgoingFragment = (OutgoingFragment) fragment;
        } else if(fragment instanceof DateRecordingsFragment){
        	this.dateFragment = (DateRecordingsFragment) fragment;
        } else { 
        	// ContactsFragment
        	this.contactsFragment = (ContactRecordingsFragment) fragment;    		
		}   	
	}
	
	/**
	 * Tells every known list adapter to redraw. Each fragment or adapter may still be null if that
	 * page has not been attached or built yet, so each one is checked first.
	 */
	public void notifyAdapters(){		
		if(this.recordingsFragment != null && this.recordingsFragment.adapter != null){
			this.recordingsFragment.adapter.notifyDataSetChanged();
		}
		if(this.incomingFragment != null && this.incomingFragment.adapter != null){
			this.incomingFragment.adapter.notifyDataSetChanged();
		}
		if(this.outgoingFragment != null && this.outgoingFragment.adapter != null){
			this.outgoingFragment.adapter.notifyDataSetChanged();
		}
		if(this.dateFragment != null && this.dateFragment.adapter != null){
			this.dateFragment.adapter.notifyDataSetChanged();
		}
		if(this.contactsFragment != null && this.contactsFragment.adapter != null){
			this.contactsFragment.adapter.notifyDataSetChanged();
		}
		
	}
		
	/**
	 * The flag is cleared only by the neutral button. If the dialog is closed another way, onClick
	 * does not run and the dialog appears again on the next launch.
	 */
	private void showFirstTimeDialog(){		
		if(ContactHelper.prefs.getBoolean("firstTime", true)){
			   DialogInterface.OnClickListener dialogClickListener = 
					   new DialogInterface.OnClickListener() {
				    @SuppressLint("InlinedApi")
					@Override					
				    public void onClick(DialogInterface dialog, int which) {
				     // Alert buttons
				        switch (which){				        	
				        case AlertDialog.BUTTON_NEUTRAL:				        	
				        	
				             // Committed before the speaker dialog opens, so the first-run pair is
				             // not repeated even if that second dialog is dismissed.
				             ContactHelper.prefsEditor.putBoolean("firstTime", false);
				             ContactHelper.prefsEditor.commit();
				             showSpeakerDialog();
				        	break;				        
				        }
				    }


				};
			 
				String alertTitle = getString(R.string.first_information);
				int alertIcon = R.drawable.ic_recording;
				String message = getString(R.string.recorder_message);
				String neutralButton = getString(R.string.got_it);
				
				AlertDialog.Builder builder = 
						new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));
				builder.setTitle(alertTitle)
				.setIcon(alertIcon)
				.setMessage(message)			
				.setNeutralButton(neutralButton, dialogClickListener);				
				Dialog dialog = builder.create();
				
				if(dialog.getWindow() != null){
					dialog.getWindow().getAttributes().windowAnimations = 
							R.style.Animations_SmileWindow;
				}
				
				dialog.show();			
		}
	}
		
	/**
	 * Any failure, for example a missing adView in the layout, is only printed, so the screen
	 * works without ads.
	 */
	private void loadAdView() {
	    try {
	    	adView = (AdView) findViewById(R.id.adView);
	    	AdRequest adRequest = new AdRequest.Builder().build();
	    	AdListener listener = new AdListener() {
	    		@Override
	    		public void onAdLoaded() {
	    			// The ad view is made visible only after an ad has actually loaded.
	    			adView.setVisibility(View.VISIBLE);
	    			super.onAdLoaded();
	    		}
	    	};
	    	adView.setAdListener(listener);
	    	adView.loadAd(adRequest);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	/**
	 * Called on every return to the screen. It reapplies the theme, clears the app's notifications
	 * and rebuilds the pages only when unseen recordings were counted.
	 */
	@Override
	public void onResume() {
		super.onResume();
		applyTheme();
		
		// Errors from the notification service are ignored so they cannot stop onResume.
		try{
			NotificationManager ns = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
			ns.cancelAll();	  
		}catch (Exception e) {}           
        
        // refresh only if required:
        if(ContactHelper.prefs.getInt("notViewedRecordingCount", 0) > 0){
            // A positive count means recordings arrived while away, so the current page is rebuilt
            // in place, for example page 1 stays on page 1. The count is then reset to 0 whether
            // or not a refresh happened.
            showPage(this.pager != null ? this.pager.getCurrentItem() : 0);
        }

        // reset count:
        ContactHelper.prefsEditor.putInt("notViewedRecordingCount", 0).commit();
		
		if(this.adView != null){
			this.adView.resume();
		}
	}
	
	private void applyTheme(){
		
		ContactHelper.applyActionBarThemeWithGroup(this, actionBar, this.mainLayout);		
	}
	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        
        return true;
    }

    
    /**
     * Returns true for every item, including ids not listed, so no item is passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	// Handle item selection
    	switch (item.getItemId()) {    	
	    	case R.id.action_delete:
	            Intent intent = new Intent(this, DeleteRecordings.class);            
	            startActivity(intent);
	            break;
	        case R.id.action_close:
	            // The "exitPrompt" preference defaults to true, so the confirmation dialog shows
	            // until it is turned off. onBackPressed follows the same rule.
	            if(ContactHelper.prefs.getBoolean("exitPrompt", true)){
	            	callHelper.showExitDialog(this);
	            }else{
	            	this.finish();
	            }
	            break;    
	        case R.id.action_about:
	        	showAboutDialog();
	            break;
	        case R.id.action_skin:
	            showThemeDialog();
	            break;  
	        case R.id.action_settings:
	        	Intent prefIntent = new Intent(this, Settings.class);	                                 
	            startActivity(prefIntent);
	            break; 
	        case R.id.action_locale:
	        	ContactHelper.showLocaleDialog(this, true);	        	
	            break;
	        case R.id.action_main_menu:
	        	Intent menuIntent = new Intent(this, MenuActivity.class);	                                 
	            startActivity(menuIntent);
	            break; 
	        // Respond to the action bar's Up/Home button		            
	        case android.R.id.home:
	            finish();
	            break;        
    	}    	
        return true;
    }

	// Handlers for AppBar MenuItems click
    public void onSearch(View v){
    	Intent intent = new Intent(this, Search.class);
    	startActivity(intent);
    }
    
    public void onMenu(View v){
    	Intent intent = new Intent(this, MenuActivity.class);
    	startActivity(intent);
    }
       
    /**
	 * refresh the app when the language is changed (activity created again)
	 */
	public void restartActivity() {

		// Finishes this instance and starts a fresh one, so onCreate runs again and reapplies the
		// locale and tab titles. This handles EventTracker code 3.
		finish();
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	/**
	 * Updates the UI to display a specific page.
	 * 
	 * @param position the position of the page to display.
	 */
	public void showPage(int position){

		// Set the adapter again so the pages are rebuilt:
		if(this.pager != null && this.pagerAdapter != null){
			// Setting the same adapter again makes the pager discard and recreate its pages. The
			// second call then returns to the requested position.
			this.pager.setAdapter(this.pagerAdapter);
		}

		if(this.pager != null){
			this.pager.setCurrentItem(position, true);
		}
	}	
	
	/**
	 * Runs off the UI thread. When "hideCall" (default true) is set and hasNoMediaFile reports
	 * false, it asks callHelper to create the file. All exceptions are swallowed.
	 */
	private void hideCallInBackground(){
		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// Raises this worker thread's priority while it checks and creates the file.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				// Hide call recordings
				if(ContactHelper.prefs.getBoolean("hideCall", true)){
					try{
		        		if(!callHelper.hasNoMediaFile()){
		        			callHelper.createNoMediaFile(MainActivity.this);
		        		}
					}catch (Exception e) {}				
		        }
			}
		}).start();
				
	}
	
	/**
	 * Second first-run dialog. Yes stores "speakerONOrOFF" as true. No only dismisses it and
	 * leaves the preference unchanged.
	 */
	private void showSpeakerDialog(){
		 DialogInterface.OnClickListener dialogClickListener = new 
					DialogInterface.OnClickListener() {
			    @Override			    
			    public void onClick(DialogInterface dialog, int which) {
			     // Alert buttons
			        switch (which){
			        case Dialog.BUTTON_POSITIVE:
			        	
			        	ContactHelper.prefsEditor.putBoolean("speakerONOrOFF", true).commit();		        	
			        	
			        	break;
			        case AlertDialog.BUTTON_NEGATIVE:				        	
			        	
			             dialog.dismiss();
			        	break;

			        }
			    }


			};
		 
			String alertTitle = getString(R.string.speaker_on_heading);
			Drawable alertIcon = ContextCompat.getDrawable(MainActivity.this, 
					R.drawable.ic_action_volume_on);
			String message = getString(R.string.speaker_on_message);
			String positiveButton = getString(R.string.yes);
			String negativeButton = getString(R.string.no);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.Theme_Dim));
			builder.setTitle(alertTitle)
			.setIcon(alertIcon)
			.setMessage(message)
			.setPositiveButton(positiveButton, dialogClickListener)
			.setNegativeButton(negativeButton, dialogClickListener);				
			Dialog dialog = builder.create();
			
			if(dialog.getWindow() != null){
				dialog.getWindow().getAttributes().windowAnimations =
						R.style.Animations_SmileWindow;
			}
			
			dialog.show();
	}
	
	private void showThemeDialog(){		
							
		// The stored theme index is a string preference, default "5", parsed to select the
		// currently checked row. The rows come from R.array.savedTheme.
		int defSavedTheme = Integer.parseInt(
				ContactHelper.prefs.getString("savedTheme", "5"));

		String[] savedThemeEntries = getResources().getStringArray(
				R.array.savedTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.Theme_Dim));
		builder.setTitle(getString(R.string.select_theme));
		builder.setSingleChoiceItems(savedThemeEntries, 
				defSavedTheme,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = null;
						
						// Each index from 0 to 9 stores its own digit as the "savedTheme" string,
						// for example row 3 stores "3". Any other index stores nothing but still
						// runs the steps after the switch.
						switch (which) {

						case 0:
							value = "0";
							ContactHelper.prefsEditor.putString("savedTheme", 
									value).commit();
							break;

						case 1:
							value = "1";
							ContactHelper.prefsEditor.putString("savedTheme", 
									value).commit();
							break;

						case 2:
							value = "2";
							ContactHelper.prefsEditor.putString("savedTheme", 
									value).commit();
							break;

						case 3:
							value = "3";
							ContactHelper.prefsEditor.putString("savedTheme", 
									value).commit();
							break;

						case 4:
							value = "4";
							ContactHelper.prefsEditor.putString("savedTheme", 
									value).commit();
							break;
							
						case 5:
							value = "5";
							ContactHelper.prefsEditor.putString("savedTheme", 
									value).commit();
							break;							

						case 6:
							value = "6";
							ContactHelper.prefsEditor.putString("savedTheme", 
									value).commit();
							break;
							
						case 7:
							value = "7";
							ContactHelper.prefsEditor.putString("savedTheme",
									value).commit();
							break;
							
						case 8:
							value = "8";
							ContactHelper.prefsEditor.putString("savedTheme",
									value).commit();
							break;
							
						case 9:
							value = "9";
							ContactHelper.prefsEditor.putString("savedTheme",
									value).commit();
							break;

						}
						// Reapplies the action bar theme, then redraws the lists so rows pick up
						// the new theme before the dialog closes.
						applyTheme();
						notifyAdapters();						
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		if(alert.getWindow() != null){
			alert.getWindow().getAttributes().windowAnimations = 
					R.style.Animations_SmileWindow;
		}
		alert.show();
	}
	
	
	/**
	 * If the package lookup fails, version stays null and the plain message is shown.
	 */
	private void showAboutDialog(){
		
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = null;
		if(pInfo != null){
			version = pInfo.versionName;
		}
		
		
		AlertDialog.Builder builder =
				new AlertDialog.Builder(
						new ContextThemeWrapper(this, R.style.Theme_Dim));
		
		builder.setTitle(getString(R.string.about))
		.setIcon(R.drawable.ic_recording)
		.setMessage(getString(R.string.app_name)+getString(R.string.about_message))
		.setNeutralButton(getString(R.string.ok), null);
				
		// A non-empty versionName is inserted in parentheses after the app name. For example,
		// "2.1" gives app name + "(2.1)" + the about text.
		if(version != null && !version.equalsIgnoreCase("")){
			
			builder.setTitle(getString(R.string.about))
			.setMessage(getString(R.string.app_name)+"("+version+")" + getString(R.string.about_message))
			.setNeutralButton(getString(R.string.ok), null);
			
		}
		Dialog dialog = builder.create();		
		
		if(dialog.getWindow() != null){
			dialog.getWindow().getAttributes().windowAnimations = 
					R.style.Animations_SmileWindow;
		}
		
		dialog.show();										
	}

	@Override
	public void onBackPressed() {

		if(ContactHelper.prefs.getBoolean("exitPrompt", true)){
			callHelper.showExitDialog(this);
		}else{
			super.onBackPressed();
		}
	}
		
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * First half of the save flow. The request code 0 here is the one onActivityResult checks.
	 */
	public void chooseSaveFolder(String srcPath, String fName){
	
		fileName = fName;
		sourcePath = srcPath;
		Intent intent = new Intent(MainActivity.this, FolderChooser.class);				
		// Some additional params:
		intent.putExtra("result_class_name", MainActivity.class.getName());
		intent.putExtra("default_folder", ContactHelper.recordingPath);		
		
		this.startActivityForResult(intent, 0);
	}
	
	/**
	 * The recording to save outlives a restart of this screen while FolderChooser is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
		outState.putString("sourcePath", sourcePath);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fileName = savedInstanceState.getString("fileName");
		sourcePath = savedInstanceState.getString("sourcePath");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a non-null result carrying a non-empty "selected_folder" starts the copy.
		// resultCode is not checked.
		if(requestCode == 0 && data != null){
			String selectedFolder = data.getStringExtra("selected_folder");

			if(selectedFolder != null && selectedFolder.length() > 0){
				// For example, folder "/sdcard/Music" and file "a.amr" give "/sdcard/Music/a.amr".
				String saveFilePath = selectedFolder + "/" + fileName;				
		        
				// Copy the selected file
				File selectedFile = new File(sourcePath);		        
		        File saveFile = new File(saveFilePath);
		        
		        try {
		        	
		        	// When the destination equals the source, ignoring case, the copy is skipped
		        	// but the success dialog is still shown.
		        	if(!sourcePath.equalsIgnoreCase(saveFilePath)){
		        		ContactHelper.copyFile(selectedFile, saveFile);
		        	}
		        	
		        	ContactHelper.showInfoDialog(this, getString(R.string.file_save_heading_dialog), 
							getString(R.string.file_save_heading_dialog_message)
							+ " " + saveFilePath);
		        	
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException from the copy shows an error dialog with the exception
					// message appended after ": ".
					ContactHelper.showErrorDialog(this, 
							getString(R.string.file_not_save_error_occurred_heading), 
							getString(R.string.file_not_save_error_occurred_message) + ": " + e.getMessage());
				}	
		        
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
		if(this.adView != null){
			this.adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
        // Sets the window surface to 32-bit RGBA when the window is attached.
        window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onDestroy() {
		// The observer is removed here, pairing the registration in onCreate, so EventTracker
		// stops calling update on this destroyed instance.
		if(this.adView != null){
			this.adView.destroy();
		}
		
		// Remove observer:
	    EventTracker.getInstance().deleteObserver(this);
		
		super.onDestroy();
	}
	

	@Override
	public void update(Observable observable, Object data) {
		
		// Codes sent through EventTracker: 2 rebuilds the current page, 3 restarts the activity
		// for a new locale, 4 redraws the list adapters. Other codes are ignored.
		switch((Integer) data){
		
			case 2: // refresh view pager
	
				this.showPage(this.pager != null ? this.pager.getCurrentItem() : 0);
				AppLogger.log("REFRESH_VIEW_PAGER in MainActivity");
				break;
				
			case 3: // locale update
				
				this.restartActivity();
				AppLogger.log("LOCALE_UPDATE in MainActivity");
				break;
				
			case 4: // update adapters
				
				this.notifyAdapters();
				AppLogger.log("UPDATE_ADAPTERS in MainActivity");

				break;
				
		} 
		
	}

}
