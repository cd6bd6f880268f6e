/*
 * Builds a tappable promotional banner. The one-argument constructor inflates a layout into the
 * public field v, looks up its container, image and text views, sets the text from a string
 * resource and gives the container a stretched bitmap background. A tap opens a store link and
 * records an analytics event through AGTools.trackAction. The inflated view is exposed through v
 * and is not added as a child of this layout.
 */
package com.landano.worldexplorer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AgAdLinearLayout extends LinearLayout {
	
	private LinearLayout agAdMainLinearLayout;
	private ImageView agAdImageView;
	private TextView agAdTextView;
	public View v;
	
	
	private Context theContext;
	
	
	/**
	 * Stores only the context, so v and the three view fields stay null when this constructor is
	 * used.
	 */
	public AgAdLinearLayout(Context context, int value) {
		super(context);
		this.theContext = context;
	}
	
	public AgAdLinearLayout(Context context) {
		super(context);
		
		this.theContext = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.ag_ad_linear_layout , null);
		// Must follow the inflate call, because the lookups read v.
		findViewsByIds();
		// Both maximum sizes take effect only because formatImageView first turns on
		// adjustViewBounds.
		formatImageView(agAdImageView, 55, 55);
		
		String adMessage = theContext.getResources().getString(R.string.about_meteo_button_message);
		agAdTextView.setText(adMessage);
		
		setLinearLayoutBackgroundWithHeight(agAdMainLinearLayout, 55);

		agAdMainLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The link is MyApp.appStoreRootURL with a package id appended.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyApp.appStoreRootURL + "com.landano.myweather"));
				context.startActivity(browserIntent);
				
				AGTools.trackAction("Click_on_agAd", AgAdLinearLayout.this.theContext.getPackageName(), "NoLabel", 0);
				
			}

		});
		
		
		
	}
	/**
	 * Decodes the background resource and scales it with a matrix to a fixed width of 10000 px and
	 * a height of newHeight px. For example, a 200x50 bitmap with newHeight 55 gives scaleWidth 50
	 * and scaleHeight 1.1, so the result is 10000x55.
	 */
	public void setLinearLayoutBackgroundWithHeight(View theLinearLayout, int newHeight){

		Bitmap img = BitmapFactory.decodeResource  (theContext.getResources(), R.drawable.background_currentview2);

		int width = img.getWidth();
		int height = img.getHeight();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		MyApp.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int widthPixels = displaymetrics.widthPixels;

		int newWidth = 10000;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(
				img, 0, 0, width, height, matrix, true);

		img = resizedBitmap;

		BitmapDrawable background = new BitmapDrawable(img);
		theLinearLayout.setBackgroundDrawable(background);

	}
	
	private void findViewsByIds(){
		agAdMainLinearLayout = (LinearLayout) v.findViewById(R.id.agAdMainLinearLayout);
		agAdImageView = (ImageView) v.findViewById(R.id.agAdImageView);
		agAdTextView = (TextView) v.findViewById(R.id.agAdTextView);
		
	}
	
	private void formatImageView(ImageView theImageView, int width, int height){
		theImageView.setAdjustViewBounds(true);
		theImageView.setMaxHeight(width);
		theImageView.setMaxWidth(height);
		theImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

}
