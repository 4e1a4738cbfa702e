/*
 * Loads one asset page into the WebView, eula_<lang>.html when the asset root lists it and
 * eula.html otherwise.
 */
package com.meldarex.security;

import android.os.Bundle;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Shows the EULA from the assets, in the device language when there is a copy for it.
 */
public class EulaActivity extends BaseHelpActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula_activity);
		setupHeader(false, 0, R.string.eula_title);
		WebView web = (WebView) findViewById(R.id.eula_webView);
		web.setOnLongClickListener(new EulaLongClickListener(this));
		String page = "eula.html";
		try {
			// For a German locale the language is "de", so eula_de.html is looked for. A language
			// with no such asset, or a failing asset listing, keeps eula.html.
			String lang = Locale.getDefault().getLanguage();
			if (Arrays.asList(getAssets().list("")).contains("eula_" + lang + ".html")) {
				page = "eula_" + lang + ".html";
			}
		} catch (IOException e) {
			// the default page
		}
		web.loadUrl("file:///android_asset/" + page);
	}
}
