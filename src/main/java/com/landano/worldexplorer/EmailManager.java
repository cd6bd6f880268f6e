/*
 * Builds email intents to recommend the app, contact the publisher and ask for the newsletter.
 * Each one opens a chooser and shows a toast when no app can handle it. The HTML and contact paths
 * start activities from MyApp.theContext, so that static context must be set before they are
 * called; the plain-text recommendation uses the context passed in.
 */
package com.landano.worldexplorer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

public class EmailManager {
	
	/**
	 * Builds the body as HTML and sends it as formatted text through sendEmailWithSubjectAndBody.
	 */
	public static void openRecommendEmail(){
		String subject= "Wonderful app to download!";

		String message = "<html>";
		message +="<br/>I use a wonderful travel guide. You should really download it:";
		String androidLink = "<br/><br/>" +
				"<a href='http://play.google.com/store/apps/details?id=com.example.worldexplorer360en'>全球旅游指南 for Android</a> ";
		String iPhoneLink = "<br/><br/>If you have an iPhone/iPad: <a href='http://itunes.apple.com/app/id000000001?mt=8' >全球旅游指南 for iPhone/iPad</a>";
		String development = "<br/><br/>Other apps by the same developer:";
		String androidApp = "<br/>+ <a href='https://play.google.com/store/apps/developer?id=Example%20Publisher'>Android apps</a>";
		String iPhoneApp = "<br/>+ <a href='https://itunes.apple.com/artist/id000000002'>iPhone/iPad apps</a>";
		String macApp = "<br/>+ <a href='http://itunes.apple.com/fr/artist/examplepublisher/id000000003?mt=12'>apps for Mac computers</a>";
		String wpApp = "<br/>+ <a href='http://www.windowsphone.com/en-us/search?q=examplepublisher'>Windows Phone apps</a>";
		message = message + androidLink + iPhoneLink + development +androidApp +iPhoneApp +macApp+wpApp;

		
		message += "</html>";
		
		sendEmailWithSubjectAndBody(subject, message);
	}
	

	/**
	 * Passes an empty recipient, so the To field receives an array holding one empty string.
	 */
	public static void openRecommendEmailNoHtml(Context aContext){
		String subject= "Wonderful app to download!";

		String message = "";
		message +="\nI use a wonderful travel app. You should download it:";
		String androidLink = "\n\n" +
				"http://play.google.com/store/apps/details?id=com.example.wghskdgerxplorer";
		String iPhoneLink = "\n\nIf you have an iPhone/iPad:\n\nhttp://itunes.apple.com/app/id000000001";
		
		String development = "\n\n\nOther apps by the same developer:";
		String androidApp = "\n\nFor Android: https://goo.gl/qte8Up";
		String iPhoneApp = "\n\nFor iPhone/iPad: \nhttps://goo.gl/0BWOZ0";
		String macApp = "\n\nFor Mac computers: \nhttp://goo.gl/4OGQWl";
		String wpApp = "\n\nFor Windows Phone: \nhttps://www.microsoft.com/fr-fr/store/p/guide-mondial-world-explorer/9wzdncrfjchl";
		message = message + androidLink + iPhoneLink + development +androidApp +iPhoneApp +macApp+wpApp;

		sendEmailWithSubjectAndBodyNoHtml(aContext, "",subject, message);
	}
	
	
	
	/**
	 * Starts the chooser from the given context and records a tracking action before showing the
	 * toast if no activity matches.
	 */
	public static void sendEmailWithSubjectAndBodyNoHtml(Context context, String recipientAdress, String subject, String body){
    	
    	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    	emailIntent.setType("text/plain");
    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {recipientAdress});
    	
    	try {
    		context.startActivity(Intent.createChooser(emailIntent, "Email:"));
    	} catch(ActivityNotFoundException e){
    		AGTools.trackAction("EmailManager", "No email app installed.", "0",    0);
			
			Toast.makeText(context, "No email app installed.", Toast.LENGTH_SHORT).show();
    	}
	}
	
	
	/**
	 * Sends with no recipient; fromHtml turns the markup into styled text for EXTRA_TEXT.
	 */
	private static void sendEmailWithSubjectAndBody(String subject, String body) {
	    	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    	emailIntent.setType("text/html");
	    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));

	    	try {
	    		MyApp.theContext.startActivity(Intent.createChooser(emailIntent, "Email:"));
	    	} catch(ActivityNotFoundException e){
	    		Toast.makeText(MyApp.theContext, "No email app installed.", Toast.LENGTH_SHORT).show();
	    	}
	}
	
	
	/**
	 * The subject and body include the short app name, MyApp.marketPlace and, from MyApp.hasPaid,
	 * whether this is the paid or free version.
	 */
	public static void openContactEmail(){
    	String appName=MyApp.theContext.getResources().getString(R.string.app_name_short);
		String recipientAdress="contact@publisher.example";
		String emailTitle="About "+appName+" for Android ("+MyApp.marketPlace+")";
		
		String freeOrPaidString="free version";
		if (MyApp.hasPaid)
			freeOrPaidString="paid version";
		String emailBody="Hi,\n\nI use '"+appName+"' for Android ("+MyApp.marketPlace+", "+freeOrPaidString+"), I want to inform you...\n\n";
		String emailErrorMessage="There are no email clients installed. Please, contact us by another mean at contact@publisher.example";
		sendMail(recipientAdress, emailTitle, emailBody, emailErrorMessage);
	}
	
	/**
	 * Records a tracking action first, then sends the email to one fixed recipient and shows the
	 * given error message if no mail app is found.
	 */
	private static void sendMail(String recipientAdress, String emailTitle, String emailBody, String emailErrorMessage){
		AGTools.trackAction("AboutActivity", "sendMail", "NoLabel", 0);

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		String[] TO = {recipientAdress};
		i.putExtra(Intent.EXTRA_EMAIL, TO);
		i.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
		i.putExtra(Intent.EXTRA_TEXT, emailBody);
		// setType replaces the earlier text/plain, so the intent goes out as message/rfc822, which
		// narrows the chooser to apps that handle that type.
		i.setType("message/rfc822");
		try {
		    MyApp.theContext. startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(MyApp.theContext, emailErrorMessage, Toast.LENGTH_SHORT).show();
		}	
	}

	/**
	 * Sends a fixed newsletter request through sendMail.
	 */
	public static void openNewsLetterEmail() {
		
		String body="Hello,\n\nI'd like to subscribe to your newsletter.\n\nPlease add my email to your listing.\n\nSent from 全球旅游指南 for Android.";
		String emailErrorMessage="There are no email clients installed. Please, contact us by another mean at contact@appmaker.example";
		sendMail("contact@publisher.example", "全球旅游指南 - Newsletter subscription", body, emailErrorMessage);		
	}

}
