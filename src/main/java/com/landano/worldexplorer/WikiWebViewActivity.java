package com.landano.worldexplorer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the page of the one wiki passed in the intent, as a list of one map under
 * "wikiHashMapArrayListKey".
 */
public class WikiWebViewActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<HashMap<String, String>> wikiHashMapArrayList = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("wikiHashMapArrayListKey");
		HashMap<String, String> wikiHashMap = wikiHashMapArrayList.get(0);
		setTitle(wikiHashMap.get("wiki_title"));

		WebView webView = new WebView(this);
		// links open in this view rather than in a browser
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(wikiHashMap.get("wiki_url"));
	}
}
