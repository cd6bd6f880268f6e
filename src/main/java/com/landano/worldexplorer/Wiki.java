/*
 * Holds one place entry: titles, coordinates, rating, distance, duration and image and page links.
 * Values come in through setters or direct field writes and are read back through getters. Every
 * new instance starts with a placeholder drawable taken from MyApp.mainActivity's resources, so
 * that activity must be set before any Wiki is created. loadImage replaces the placeholder with
 * the downloaded thumbnail on a background thread.
 */
package com.landano.worldexplorer;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Wiki {

	private int pageId;
	private String enTitle;
	private String enCleanTitle;
	private String languageTitle;
	private String languageCleanTitle;
	private String displayedTitle;
	double latitude;
	double longitude;
	double stars;
	double distance;
	double duration;
	private String encodedTitle;

	public String fullImageUrl, imageThumbUrl, imageSourceCreditsUrl, url;
	/**
	 * Volatile so that other threads see the reference written by the loadImage thread; it keeps
	 * the placeholder until a download and decode complete.
	 */
	volatile Drawable wikiDrawable = MyApp.mainActivity.getResources().getDrawable(R.drawable.carre154);

	/**
	 * Log summary covering only pageId, enCleanTitle, the coordinates and stars.
	 */
	public String toString() {
		return "pageId=" + pageId + " enCleanTitle=" + enCleanTitle + " latitude=" + latitude + " longitude="
				+ longitude + " stars" + stars;
	}

	public int getPageId() {
		return pageId;
	}

	public String getEnTitle() {
		return enTitle;
	}

	public String getEnCleanTitle() {
		return enCleanTitle;
	}

	public String getLanguageTitle() {
		return languageTitle;
	}

	public String getLanguageCleanTitle() {
		return languageCleanTitle;
	}

	public String getDisplayedTitle() {
		return displayedTitle;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getStars() {
		return stars;
	}

	public double getDistance() {
		return distance;
	}

	public double getDuration() {
		return duration;
	}

	public String getEncodedTitle() {
		return encodedTitle;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public void setEnTitle(String enTitle) {
		this.enTitle = enTitle;
	}

	public void setEnCleanTitle(String enCleanTitle) {
		this.enCleanTitle = enCleanTitle;
	}

	public void setLanguageTitle(String languageTitle) {
		this.languageTitle = languageTitle;
	}

	public void setLanguageCleanTitle(String languageCleanTitle) {
		this.languageCleanTitle = languageCleanTitle;
	}

	public void setDisplayedTitle(String displayedTitle) {
		this.displayedTitle = displayedTitle;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setStars(double stars) {
		this.stars = stars;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public void setEncodedTitle(String encodedTitle) {
		this.encodedTitle = encodedTitle;
	}

	// charger un drawable dans un thread
	public void loadImage() {

		new Thread() {

			@Override
			public void run() {
				try {
					// Opens imageThumbUrl directly. A malformed or unreachable address ends in the
					// IOException catch, since MalformedURLException is an IOException, and the
					// placeholder stays.
					String urlString = imageThumbUrl;
					
					InputStream inputStream = new URL(urlString).openStream();
					if (inputStream != null) {
						wikiDrawable = Drawable.createFromStream(inputStream, "src");
						inputStream.close();
					}
				}

				catch (IOException e) {
					MyApp.trackException(e);
				}
			}
		}.start();
	}

}
