/*
 * Shows a side menu of toggles and shortcuts built from ContactHelper.prefs. onResume rebuilds it
 * each time, so changes made elsewhere appear on return. Row clicks are matched by list position,
 * so the click handler depends on the exact order in which onResume adds entries. Theme changes
 * made here are passed to MainActivity through EventTracker code 4, because that activity keeps
 * the recording lists.
 */
package com.ixdarel.supercallrecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixdarel.adapters.MenuAdapter;
import com.ixdarel.adapters.MenuEntry;

import java.util.ArrayList;

public class MenuActivity extends AppCompatActivity{
	
	private ActionBar actionBar;
	private AdView adView;
	private MenuAdapter menuAdapter;
	private ArrayList<MenuEntry> menuItems;
	private ListView listView;
	private RelativeLayout menuLayout;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Sets the slide animations for this activity's entry.
		overridePendingTransition(R.anim.anim_slide_in_left, 
				R.anim.anim_slide_out_left);
		setContentView(R.layout.menu);
		
		// Initialize		
		new ContactHelper(MenuActivity.this);			
		// The ContactHelper created just above is not kept; only its constructor's effects are
		// used.
		menuLayout = (RelativeLayout)findViewById(R.id.menuLayout);
		listView = (ListView)menuLayout.findViewById(R.id.listView);
		
		actionBar = getSupportActionBar();
		this.loadAdView();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // ActionBar Item
		
		// Handle item selection
        switch (item.getItemId()) {           
            // Respond to the action bar's Up/Home button
            case android.R.id.home: 
            	finish();
            	return true;                
        }
        // Returns true for every item, so the superclass never handles menu selections here.
        return true;
	}
	
	@Override
	public void onResume() {					
		
		super.onResume();
		applyTheme();
		
		// The list is rebuilt from the current preferences on each resume. The two checked flags
		// mirror "recorderStatus" and "notification", both defaulting to true.
		menuItems = new ArrayList<>();
		if(ContactHelper.prefs.getBoolean("recorderStatus", true)){
			menuItems.add(new MenuEntry(
					getString(R.string.recording_status),
					null, true));
		}else{
			menuItems.add(new MenuEntry(
					getString(R.string.recording_status),
					null, false));
		}
		if(ContactHelper.prefs.getBoolean("notification", true)){
			menuItems.add(new MenuEntry(
					getString(R.string.show_notification_text),
					null, true));
		}else{
			menuItems.add(new MenuEntry(
					getString(R.string.show_notification_text),
					null, false));
		}
		Drawable d = ContextCompat.getDrawable(MenuActivity.this,
				R.drawable.unpressed);
		// From here on, each row shares the same drawable and is not checked. Positions 2 to 9
		// follow this order, and the click handler below relies on it.
		menuItems.add(new MenuEntry(
				getString(R.string.locale),
				d, false));
		menuItems.add(new MenuEntry(
				getString(R.string.action_settings),
				d, false));
		menuItems.add(new MenuEntry(
				getString(R.string.skin),
				d, false));
		 menuItems.add(new MenuEntry(
				getString(R.string.delete_recordings_label),
				d, false));
		 menuItems.add(new MenuEntry(
					getString(R.string.ignore_contacts_lable),
					d, false));
		 menuItems.add(new MenuEntry(
					getString(R.string.record_only_contacts_lable),
					d, false));
		 menuItems.add(new MenuEntry(
					getString(R.string.password_protection),
					d, false));
		 menuItems.add(new MenuEntry(
					getString(R.string.more_apps),
					d, false));

		menuAdapter = new MenuAdapter(MenuActivity.this, menuItems);
		listView.setAdapter(menuAdapter);		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, 
					int position, long id) {
				
				// Positions map to the rows added above: 0 recorder toggle, 1 notification toggle,
				// 2 locale, 3 settings, 4 theme, 5 delete, 6 ignore list, 7 record-only list, 8
				// store page, anything else more apps.
				MenuEntry entry = menuItems.get(position);
				if(position == 0){				
					if(entry.isChecked()){
		            	// Only switching recording off sends the OngoingCallObserver broadcast.
		            	// Switching it on just saves the flag.
		            	ContactHelper.prefsEditor.putBoolean("recorderStatus", false).commit();
		            	entry.setChecked(false);
		            	// Send change broadcast
		        		OngoingCallObserver.sendObserverBroadcast(MenuActivity.this);		            	
		            }else{
		            	ContactHelper.prefsEditor.putBoolean("recorderStatus", true).commit();
		            	entry.setChecked(true);
		            }
					menuAdapter.notifyDataSetChanged();
					
				}else if(position == 1){
					// Turning notifications off needs confirmation, while turning them on happens
					// at once without a dialog.
					if(entry.isChecked()){
		            	// Show warning dialog
		            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							
						    @Override						
						    public void onClick(DialogInterface dialog, int which) {
						     // Alert buttons
						        switch (which){
						        case Dialog.BUTTON_POSITIVE:			        	
						        	
						             ContactHelper.prefsEditor.putBoolean("notification", false);
						             ContactHelper.prefsEditor.commit();
						             Toast.makeText(MenuActivity.this, getString(R.string.notification_disabled), Toast.LENGTH_LONG).show();
						             entry.setChecked(false);
						             menuAdapter.notifyDataSetChanged();
						        	break;
						        case AlertDialog.BUTTON_NEGATIVE:				        	
						        	
						        	 // Choosing no rewrites the flag as true and leaves the row
						        	 // checked.
						        	 ContactHelper.prefsEditor.putBoolean("notification", true);
						             ContactHelper.prefsEditor.commit();
						             Toast.makeText(MenuActivity.this, getString(R.string.notification_enabled), Toast.LENGTH_LONG).show();
						        	break;

						        }
						    }


						};
					 
						String alertTitle = getString(R.string.warning_crash);
						int alertIcon = android.R.drawable.ic_dialog_alert;
						String message = getString(R.string.crash_message);
						String positiveButton = getString(R.string.yes);
						String negativeButton = getString(R.string.no);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MenuActivity.this, R.style.Theme_Dim));
						builder.setTitle(alertTitle)
						.setIcon(alertIcon)
						.setMessage(message)
						.setPositiveButton(positiveButton, dialogClickListener)
						.setNegativeButton(negativeButton, dialogClickListener)
						.show();	                		
		            }else{
		            	// Enable Notification
		            	ContactHelper.prefsEditor.putBoolean("notification", true).commit();
		            	 entry.setChecked(true);
		            	 menuAdapter.notifyDataSetChanged();				            	 
		            }
				}else if(position == 2){
					ContactHelper.showLocaleDialog(MenuActivity.this, false);
				}else if(position == 3){
					Intent intent = new Intent(MenuActivity.this, Settings.class);                                 
		            startActivity(intent);
				}else if(position == 4){
					showThemeDialog();
				}else if(position == 5){
					Intent intent = new Intent(MenuActivity.this, DeleteRecordings.class);                                 
		            startActivity(intent);					
				}else if(position == 6){
					Intent intent = new Intent(MenuActivity.this, IgnoreContactsActivity.class);                                 
		            startActivity(intent);
				}else if(position == 7){
					Intent intent = new Intent(MenuActivity.this, RecordOnlyContactsActivity.class);                                 
		            startActivity(intent);
				}else if(position == 8){
					// Starting the store intent can fail, for example when no app handles market
					// URIs, so the error is shown as a toast.
					try{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?"
		    					+ "id=com.ixdarel.applock")));
					}  catch (Exception e) {
						e.printStackTrace();
						ContactHelper.showShortToast(MenuActivity.this, e.getMessage());
					}
				}else {					
					AppPromoter.showMoreApps(MenuActivity.this);	
				}					
			}							
		});
		
		// Runs after the list is rebuilt, so a paused ad resumes with the screen.
		if(this.adView != null){
			this.adView.resume();
		}
	}
	
	
	/**
	 * Works like the MainActivity version: the ad view appears only after onAdLoaded, and failures
	 * are only printed.
	 */
	private void loadAdView() {
    	try {
    		adView = (AdView) findViewById(R.id.adView);
    		AdRequest adRequest = new AdRequest.Builder().build();
    		AdListener listener = new AdListener() {
    			@Override
    			public void onAdLoaded() {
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
		
	private void applyTheme(){
		
		ContactHelper.applyButtonActionBarTheme(this, actionBar, this.menuLayout);
		
		// Theme 7 gets the black see-through list background, and every other theme, including the
		// default "5", gets the normal one.
		int savedTheme = Integer.parseInt(
				ContactHelper.prefs.getString("savedTheme", "5"));
		
		if(savedTheme == 7){
			// Transparent Theme 
			 // ListView
	    	listView.setBackgroundDrawable(getResources().getDrawable(
	    		R.drawable.my_transparentback_black));
		}else{
	    	listView.setBackgroundDrawable(getResources().getDrawable(
	    		R.drawable.my_transparentback));
		}
		
		// On the first onResume this runs before the adapter exists, so it is skipped. On later
		// resumes it redraws the previous adapter just before it is replaced.
		if(this.menuAdapter != null){
			this.menuAdapter.notifyDataSetChanged();
		}
	}	
	
	private void showThemeDialog(){		
		
		int defSavedTheme = Integer.parseInt(
				ContactHelper.prefs.getString("savedTheme", "5"));

		String[] savedThemeEntries = getResources().getStringArray(
				R.array.savedTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				MenuActivity.this, R.style.Theme_Dim));
		builder.setTitle(getString(R.string.select_theme));
		builder.setSingleChoiceItems(savedThemeEntries, 
				defSavedTheme,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = null;
						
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
						// Code 4 makes MainActivity's update redraw its list adapters, because the
						// lists are not owned by this activity.
						applyTheme();
						// 4: update adapters
						EventTracker.getInstance().send(4);								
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
        window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onDestroy() {
		// Releases the ad view when the activity is destroyed, matching the pause and resume
		// calls.
		if(this.adView != null){
			this.adView.destroy();
		}
		super.onDestroy();
	}
}
