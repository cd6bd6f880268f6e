/*
 * Rate-limits and chooses promotional dialogs. manageAlerts counts every call in
 * MyApp.actionsCounter. When shouldDisplayAlert allows it, manageAlerts stores the current time
 * under "lastAlertDate" and then calls displayAlert, so the next waiting period starts from this
 * display. displayAlert walks a fixed priority chain of preference flags, starting with the rating
 * prompt, and shows the first one that is still false. The shared dialog helper sets that flag to
 * true on the positive or negative button, which removes the prompt from the chain. The neutral
 * button leaves the flag unchanged.
 */
package com.landano.worldexplorer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlertsManager {
	
	public static void manageAlerts(Context aContext){
		
		// Incremented before the check, so the modulo test in shouldDisplayAlert counts this
		// action too.
		MyApp.actionsCounter++;
		if(shouldDisplayAlert()) {
			
			Date now = new Date(System.currentTimeMillis());
			
			// Saved even if displayAlert ends up showing nothing, so the 15-hour wait restarts
			// anyway.
			MyApp.editor.putLong("lastAlertDate", now.getTime());
			MyApp.editor.commit();
			
			displayAlert(aContext);
			
			
		}
		
		
	}
	
	/**
	 * With no stored date (default 0) it returns true, so the first call shows an alert whatever
	 * the counter is. Otherwise more than 54000 s must have passed and the counter must be a
	 * multiple of 3. For example, 16 hours later with counter 7 gives false, and with counter 9
	 * gives true.
	 */
	private static boolean shouldDisplayAlert(){
		boolean result = true;
		
		long lastUpdateTime = MyApp.preferences.getLong("lastAlertDate", 0);
		
		if (lastUpdateTime != 0){
			
			Date currentDate = new Date(System.currentTimeMillis());
			long diffInMilliSec = currentDate.getTime() - lastUpdateTime;
			if(TimeUnit.MILLISECONDS.toSeconds(diffInMilliSec) > 54000 ){ // At most once every 15 hours
				
				if(MyApp.actionsCounter % 3 == 0 ) result  = true;
				else result = false;
			}
			else result = false;
				
		}
		
		return result;

	}
	
	public static void displayAlert(Context aContext){
		
		String counterString = MyApp.preferences.getString("counter", "0");
		
		// The counter is stored as a string and read here only. A non-numeric value would make
		// parseInt throw.
		int counter = Integer.parseInt(counterString);
		
		SharedPreferences.Editor editor =  MyApp.preferences.edit();
		
		// Runs for "0" and for a missing key. For example, 50 resets the flags and 51 does not.
		// applicationRated and twitterAlertAccepted are not reset, so once set they stay set.
		if (counter%25 == 0){ // Reset the promotion alerts every 25 uses
			editor.putBoolean("catalogAlertAccepted", false);
			editor.putBoolean("meteoAlertAccepted", false);
			editor.putBoolean("jsAlertAccepted", false);
			editor.putBoolean("hbAlertAccepted", false);
			editor.putBoolean("facebookAlertAccepted", false);
			editor.commit();
		}

		String later = aContext.getResources().getString(R.string.later);
		String dont_ask_any_more = aContext.getResources().getString(R.string.dont_ask_any_more);

		// The rating prompt comes first and uses the app's own package id on the store root URL.
		if(MyApp.preferences.getBoolean("applicationRated", false) == false){
			
			String reviewTitle = aContext.getResources().getString(R.string.review_title);
			String reviewMessage = aContext.getResources().getString(R.string.review_message);
			showAlertWithTitleMessageButton1Button2Button3andUrlForKey (aContext, reviewTitle,  reviewMessage, "OK !", dont_ask_any_more , later, MyApp.appStoreRootURL + aContext.getPackageName(), "applicationRated");

			AGTools.trackAction("manageAlerts", "displayRatingAlert", "0", 0);
			
		} else if(MyApp.preferences.getBoolean("catalogAlertAccepted", false) == false){
			
			AGTools.trackAction("manageAlerts", "displayCatalogAlert", "0", 0);
			
			showAlertWithTitleMessageButton1Button2Button3andUrlForKey (aContext, 
					"Have a look to our apps!",
					"If you like this app, you will love our other apps. Do you want to have a look to our catalog?",
					"Yes!!","Don't ask again","Remind me later...","market://search?q=pub:Example%20Studio","catalogAlertAccepted");
					
			
		}else if(MyApp.preferences.getBoolean("meteoAlertAccepted", false) == false){
			
			AGTools.trackAction("manageAlerts", "displayMeteoAlert", "0", 0);
			
			showAlertWithTitleMessageButton1Button2Button3andUrlForKey (aContext, 
					"Get our weather app for FREE!",
					"If you like this app, you will love our weather app which is really wonderful. Do you want to download it for free?",
					"Yes!!","Don't ask again","Remind me later...","market://details?id=com.landano.myweather","meteoAlertAccepted");
			
		} else if(MyApp.preferences.getBoolean("jsAlertAccepted", false) == false){
			
			AGTools.trackAction("manageAlerts", "displayJsAlert", "0", 0);
			
			showAlertWithTitleMessageButton1Button2Button3andUrlForKey (aContext, 
					"Get our game 'Jump & Splash' for FREE!",
					"If you like this game, you will love our other game 'Jump & Splash' which is really wonderful. Do you want to download it now for free?",
					"Yes!!","Don't ask again","Remind me later...","market://details?id=com.landano.games.js","jsAlertAccepted");
			
		} else if(MyApp.preferences.getBoolean("hbAlertAccepted", false) == false){
			
			AGTools.trackAction("manageAlerts", "displayHbAlert", "0", 0);
			
			showAlertWithTitleMessageButton1Button2Button3andUrlForKey (aContext, 
					"Get our game 'Holes & Balls' for FREE!",
					"If you like this game, you will love our other game 'Holes & Balls' which is really wonderful. Do you want to download it now for free?",
					"Yes!!","Don't ask again","Remind me later...","market://details?id=com.landano.games.hb","hbAlertAccepted");
			
		} else if(MyApp.preferences.getBoolean("facebookAlertAccepted", false) == false){
			
			AGTools.trackAction("manageAlerts", "displayFbAlert", "0", 0);
			
			showAlertWithTitleMessageButton1Button2Button3andUrlForKey (aContext, 
					"Get tips on Facebook!",
					"Join our Facebook Fan Page to get the latest news, updates, tips and promotions!",
					"Yes, let's go!","Don't ask again","Remind me later...","https://www.facebook.com/pages/Example-App/200000000000","facebookAlertAccepted");
			
		}
		else if(MyApp.preferences.getBoolean("twitterAlertAccepted", false) == false){
			
			AGTools.trackAction("manageAlerts", "displayTwitterAlert", "0", 0);
			
			showAlertWithTitleMessageButton1Button2Button3andUrlForKey (aContext, 
					"Follow us on Twitter!",
					"Do you twitter? You can follow us for the latest news, updates and to send your valuable feedback.",
					"Yes!!","Don't ask again","Remind me later...","http://mobile.twitter.com/examplestudio","twitterAlertAccepted");
			
		}
		
	}
	
	/**
	 * Shows a three-button dialog tied to one preference key. A single editor is created here and
	 * shared by both listeners that write the key.
	 */
	private static void showAlertWithTitleMessageButton1Button2Button3andUrlForKey (final Context aContext, String title, String message, 
			String button1, String button2, String button3, final String url, final String key){
		
		
		final SharedPreferences.Editor editor =  MyApp.preferences.edit();
		
		// Create new message box
		new AlertDialog.Builder(aContext)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(button1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 

				AGTools.logd("MyApp", "Positive");
				
				// The flag is committed before the intent starts, so it is saved even if no
				// activity can open the URL.
				editor.putBoolean(key, true);
				editor.commit();
				
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				aContext.startActivity(browserIntent);
			}
		})
		.setNegativeButton(button2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 

				AGTools.logd("MyApp", "Negative");

				// Never ask again for this key
				editor.putBoolean(key, true);
				editor.commit();
			}
		})
		.setNeutralButton(button3, new DialogInterface.OnClickListener() {
			// Only logs, so the same prompt is chosen again at the next allowed alert.
			public void onClick(DialogInterface dialog, int which) { 
				
				AGTools.logd("MyApp", "Neutral");
			}
		})
		.show();
		
		
	}
	
	
	

}
