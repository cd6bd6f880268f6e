package com.landano.worldexplorer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * The Class AGTools.
 * Static helper methods used across the app.
 */
public class AGTools {

	/** 
	 * Downloads the content at the given uri as a string.
	 * 
	 * @param theURI the the uri
	 * 
	 * @return the json string of the JsonString corresponding to this uri, or an empty string on error
	 */
	public static String getJsonStringForURI (URI theURI){
		// Never returns null: if the request, the read or the conversion throws, the empty string
		// set just below is returned.
		Log.d("MyApp","Location.java getJsonStringForURI(URI theURI) " );
		String html="";
		try {
			HttpGet httpRequest = new HttpGet(theURI);
			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse response = httpclient.execute(httpRequest);

			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity reads the whole response body into memory before any byte is
			// handed on.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream is = bufHttpEntity.getContent();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			// Reads one byte at a time until end of stream. The buffer grows past its initial 50
			// bytes as needed.
			while((current = bis.read()) != -1){
				baf.append((byte)current);
			}
			/* Convert the Bytes read to a String. */
			html = new String(baf.toByteArray());
		}catch(Exception e){
			// The exception is reported and then swallowed, so callers only see an empty result.
			MyApp.trackException(e);
			Log.d("MyApp","Exception HttpRequest getJsonStringForURI(URI theURI)"+e.toString());
		}
		return html;
	}   


	//--------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Shows a simple alert with an OK button.
	 * @param aContext the a context
	 */

	public static void displayAlertWithTitleAndMessage(Context aContext, String title, String message){
		// aContext must be able to host a window, normally an Activity, for show() to work.
		Dialog dialog = new AlertDialog.Builder(aContext)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();

		dialog.show();
	}



	//--------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Resize fonts of view.
	 *
	 * @param aViewGroup the a view group
	 */
	public static void resizeFontsOfView(ViewGroup aViewGroup, boolean withPotentialMajoration){

		// Sizes are multiplied, not set, so running this twice over the same views compounds the
		// scale. With MyApp.scale 1.5 on a phone with majoration, a 20 px font becomes 20 × 2.1 =
		// 42 px.
		float scale = MyApp.scale;


		if (withPotentialMajoration && !MyApp.isTablet){
			scale = 1.4f * scale;
		}




		for ( int i = 0; i < aViewGroup.getChildCount(); i++ ) {
			// Get the childview.
			View aView = aViewGroup.getChildAt(i);

			// Matching is by exact simple class name, so a subclass such as AppCompatButton or
			// AppCompatEditText is not resized by these branches.
			String className = aView.getClass().getSimpleName();

			if (className.equals("EditText")) {

				float oldFontSize = ((EditText)aView).getTextSize();
				float newFontSize = oldFontSize * scale;
				((EditText)aView).setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);


			}else if (className.equals("TextView") || className.equals("AppCompatTextView")){

				float oldFontSize = ((TextView)aView).getTextSize();
				float newFontSize = oldFontSize * scale;

				((TextView)aView).setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize); 

			}else if (className.equals("Button")){
				float oldFontSize = ((Button)aView).getTextSize();
				float newFontSize = oldFontSize * scale;

				((Button)aView).setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize); 
			}

			else if ((aView instanceof ViewGroup) && !className.contains("Toolbar") ) {

				// Toolbar subtrees are left alone, and empty groups are not descended into.
				if (((ViewGroup) aView).getChildCount() > 0) 
					resizeFontsOfView((ViewGroup) aView, withPotentialMajoration);
			}
		}

	}



	//--------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Method to return the scale to use for each element of the UI,
	 * based on the smallest screen dimension compared to 480 pixels.
	 * 
	 * @return the scale
	 */
	public static float getScale()
	{
		// The scale is the short screen side over 480 px. For example, 1080 × 1920 gives 1080 /
		// 480 = 2.25. MyApp.theContext must be an Activity, or the cast throws.
		float scaleSPtoPX = 1.0f;

		// Technique to get the width of the screen using the DisplayMetrics class
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) MyApp.theContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Find the screen size we are running on
		float widthScale = Math.min(dm.widthPixels,dm.heightPixels) / 480.0f;

		float scale = widthScale * scaleSPtoPX ;

		return scale;
	}

	/**
	 * A device counts as a tablet when it has no phone radio or its screen passes the size test.
	 */
	public static boolean isTablet()
	{
		if(!hasTelephony() || isBigScreenSize())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager) MyApp.theContext.getSystemService(Context.TELEPHONY_SERVICE);

		// PHONE_TYPE_NONE means the device has no voice radio.
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private static boolean isBigScreenSize()
	{
		// MyApp.theContext must be an Activity here as well.
		Display display = ((Activity) MyApp.theContext).getWindowManager().getDefaultDisplay();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		// Integer division truncates each side to whole inches before the diagonal is taken. For
		// example, 1600 / 213 gives 7.
		int width = displayMetrics.widthPixels / displayMetrics.densityDpi;
		int height = displayMetrics.heightPixels / displayMetrics.densityDpi;

		double diagonal = Math.sqrt(width * width + height * height);
		return diagonal >= 9;
	}

	//--------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Method for knowing if the device has an access to the internet
	 *
	 * @return true : internet is accessible or false : if not
	 */
	public static boolean isOnline() {

		ConnectivityManager cm =  (ConnectivityManager) MyApp.theContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The result is null when no network is active, which gives false. A connection still
		// being set up already counts as online.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;    
	}


	//--------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Displays an alert for no access to the internet; its button finishes the activity.
	 */
	public static void displayNoInternetConnectionAlert(final Activity anActivity){

		// ================================================================================
		/**
		 * Mark the rating alert as done
		 */
		SharedPreferences.Editor editor =  MyApp.preferences.edit();
		// Setting this key makes AlertsManager.displayAlert skip the rating prompt from now on.
		// commit() writes synchronously.
		editor.putBoolean("applicationRated", true);
		editor.commit();


		// ================================================================================

		// ================================================================================
		/**
		 * NO INTERNET CONNECTION ALERT
		 */
		String title = MyApp.mainActivity.getResources().getString(R.string.no_internet);
		String message = MyApp.mainActivity.getResources().getString(R.string.no_internet_message);

		// Only the Quit button finishes anActivity. Dismissing the dialog any other way leaves the
		// activity running.
		new AlertDialog.Builder(anActivity)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("Quit",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				anActivity.finish();
			}
		}).show();

		AGTools.trackAction("displayNoInternetConnectionAlert", "0", "0", 0);
	}

	//============================================================

	public static void openFacebookOld(Context aContext) {


		Intent browserIntent = getOpenFacebookIntent(aContext);

		aContext.startActivity(browserIntent);


	}

	//============================================================

	public static Intent getOpenFacebookIntent(Context context) {

		// getPackageInfo throws when the app is not installed, and the catch then falls back to
		// the web address.
		try {
			context.getPackageManager()
					.getPackageInfo("com.facebook.katana", 0);

			// Facebook app installed: open the page in it
			return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000"));

		} catch (Exception e) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/ExampleStudio/100000000000"));
		}
	}
	public static void openFacebook(Context aContext) {
		String YourPageURL = "https://www.facebook.com/n/?Example-App-200000000000";
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(YourPageURL));

		aContext.startActivity(browserIntent);
	}

	public static void openTwitter(Context aContext) {
		Intent intent;
		try {
			// get the Twitter app if possible
			aContext.getPackageManager().getPackageInfo("com.twitter.android", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=300000000"));
			// The new-task flag is added only on the app branch.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
			// no Twitter app, revert to browser
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/300000000"));
		}
		aContext.startActivity(intent);
	}

	/**
	 * Logs only when debug mode is on.
	 */
	public static void logd(String tag, String message){
		if(MyApp.debugMode){
			Log.d(tag,message);
		}
	}


	/**
	 * Track event.
	 */
	public static void trackAction(String category, String action, String label, int value){
		// ------------------------------------------------------------------------------------
		/**
		 * GOOGLE ANALYTICS
		 */
		if(MyApp.theContext != null){

			// MyApp.mTracker must already exist whenever MyApp.theContext is set.
			MyApp.mTracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label)
			.setValue(value)
			.build());
		}


	}



	/**
	 * Method to calculate the size of NativeAd to be displayed
	 *
	 * @return a tenth of the screen height in dp, at least 80
	 */
	public static int getScreenHeightForNativeAd(){



		// Height in dp is pixels divided by density. 1920 px at density 3 gives 640 dp, and a
		// tenth of that, 64, is raised to 80. 2560 px at density 2 gives 1280 dp, so 128.
		DisplayMetrics displayMetrics = MyApp.theContext.getResources().getDisplayMetrics();
		float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

		if (MyApp.theContext != null)
			return Math.max(80, (int)(dpHeight/10)); // at least 80

		else
			return 80;
	}



	/**
	 * Sets a font glyph, drawn as text, as the icon of an action bar item
	 * instead of a Drawable file.
	 */
	public static void  initActionBarButton(Context context, Menu menu, int aButtonID,  String fontString){

		//================================================================================
		/**
		 // Creating a drawable for the button
		 */
		TextDrawable faIcon = new TextDrawable(context);

		faIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

		faIcon.setTextAlign(Layout.Alignment.ALIGN_CENTER);

		faIcon.setTypeface(MyApp.awesomeFont);

		// fontString is parsed as HTML, so character entities in it are decoded into the glyph.
		faIcon.setText(Html.fromHtml(fontString));
		ColorStateList colors = ColorStateList.valueOf(Color.parseColor("#426AC0"));
		faIcon.setTextColor(colors);

		// The menu must already contain aButtonID, that is, be inflated first. findItem otherwise
		// returns null and setIcon throws.
		MenuItem menuItem = menu.findItem(aButtonID);
		menuItem.setIcon(faIcon);

		//================================================================================

	}

	public static void openTerms(Context aContext) {

		String catalogURL = "http://www.app.example/docs/privacyPolicy.html";

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(catalogURL));
		aContext.startActivity(browserIntent);

	}

	public static boolean isLocationServicesAvailable(Context context){
		//is Enable (GPS, etc ...) and Have Access (Have Permission)
		return (isGlobalLocationServicesAvailable(context) && isAppLocationServicesAvailable(context));
	}

	public static boolean isGlobalLocationServicesAvailable(Context context) {
		boolean result = true;

		if (Build.VERSION.SDK_INT >= 19) {

			// If the setting is missing, 0 is kept. That equals LOCATION_MODE_OFF, so the result
			// is false.
			int locationMode = 0;
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
				result = false;
			} 

		} else {

			// This setting is a list of enabled providers. A null or empty value means none is
			// enabled.
			String locationProviders =
					Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

			if (TextUtils.isEmpty(locationProviders)) {
				result = false;
			} 
		}

		return result;
	}

	public static boolean isAppLocationServicesAvailable(Context context)
	{

		boolean coarsePermissionCheck = ContextCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean finePermissionCheck= ContextCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		// Either coarse or fine permission is enough.
		return coarsePermissionCheck || finePermissionCheck;
	}

	public static boolean shouldDisplayIntersticial(){
		boolean result = true;

		// This method only reads lastIntersticialDate and never updates it. With no stored date it
		// always allows display. A gap of exactly 60 s still blocks display.
		long lastUpdateTime = MyApp.preferences.getLong("lastIntersticialDate", 0);

		if (lastUpdateTime != 0){
			Date currentDate = new Date(System.currentTimeMillis());
			long diffInMilliSec = currentDate.getTime() - lastUpdateTime;
			if(TimeUnit.MILLISECONDS.toSeconds(diffInMilliSec) <= 60) result  = false;
		}

		return result;

	}
}
