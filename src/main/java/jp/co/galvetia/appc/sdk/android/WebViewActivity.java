/*
 * Shows the SDK's promotion page in a WebView built in onStart, and lets that page call back into
 * the activity through a JavaScript bridge named SDK. The intent's type extra picks the page:
 * detail opens the page for one ad_apps_id, any other value the list page. Links to another scheme
 * or host leave the WebView for an outside app. The bridge methods register a CPI move to the
 * market, open the agreement screen or report whether a package is installed.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.utils.CustomWebViewClient;

public class WebViewActivity extends Activity {
	 private WebView web;
		private AppControler mySdk = null;
		private String ad_apps_id = "";
		private String type = "";

		private String url = "";

	    /**
	     * Runs after onStart, so it replaces the URL onStart loaded; afterwards only url's scheme
	     * and host are read, by the link check, and both pages share them.
	     */
	    @Override
	    public void onResume() {
	        super.onResume();
	    	String package_name = this.getPackageName();
	    	url = "https://promo.example/PrDetail/?media_pn=" + package_name + "&version=2.2.1";
	    }

	    @Override
		public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
			mySdk = AppControler.getIncetance(this, new Intent(""));
	    }

	    @Override
	    public void onStart() {
	        super.onStart();

			mySdk = AppControler.getIncetance(this, new Intent(""));

	    	Intent intent = getIntent();
	        // The launching intent must carry extras with a type; without them this line or the
	        // equals below throws.
	        type= intent.getExtras().getString("type");
	        String package_name = this.getPackageName();

	        if ( type.equals("detail") ){
		        // Kept in the field so registCpiByStaffReview can send it; for other types it
		        // stays empty.
		        ad_apps_id = intent.getExtras().getString("ad_apps_id");
		    	url = "https://promo.example/PrDetail/" + ad_apps_id + "/?media_pn=" + package_name + "&version=2.2";
	        } else {
		    	url = "https://promo.example/PrDetail/?media_pn=" + package_name + "&version=2.2.1";
	        }

	        // onStart runs on every return to the foreground, so the previous WebView is destroyed
	        // before a new one replaces it.
	        if (web != null) {
	        	web.destroy();
	        }
	        web = new  WebView(this);

			web.getSettings().setJavaScriptEnabled(true);
			web.addJavascriptInterface(new SdkBridge(), "SDK");
			web.setWebViewClient(new CustomWebViewClient());

			setContentView(web);

			web.setWebViewClient( new CustomWebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
				   boolean retValue = false;
				   Uri uri = Uri.parse(url);
				   Uri page = Uri.parse(WebViewActivity.this.url);
				   // only the SDK's own pages, which the SDK bridge serves, open here
				   if(! page.getScheme().equals(uri.getScheme()) || ! page.getHost().equals(uri.getHost())) {
					 // A link to another scheme or host, such as an http link to a different site,
					 // is handed to whatever app accepts a browsable VIEW intent.
					 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					 intent.addCategory(Intent.CATEGORY_BROWSABLE);
					 try {
						 startActivity(intent);
					 } catch (ActivityNotFoundException e) {
						 // no app opens the link: the page stays as it is
					 }
			         // True tells the WebView not to load the link itself; links on the page's own
			         // scheme and host return false and load in place.
			         retValue = true;
				   }
				   
				   return retValue;
				}
			} );

	        WebSettings ws = web.getSettings();

		    ws.setJavaScriptEnabled(true);
		    ws.setPluginsEnabled(true);
		    web.setInitialScale(100);
		    web.setVerticalScrollbarOverlay(true);
		    ws.setTextSize(WebSettings.TextSize.SMALLEST);
	       // Pages are always fetched from the network, never from the WebView cache.
	       ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        ws.setDefaultFontSize(12);
	        
	        web.loadUrl(url);
	        web.requestFocus();

	    }
	    
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (web != null) {
				web.destroy();
			}
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		
		public void registCpiByStaffReview( String packageName, String redirectUrl ){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("target_package", packageName);
			params.put("redirect_url", redirectUrl);
			
			// Sent only when onStart set an id for a detail page.
			if ( ! ad_apps_id.equals("") ){
				params.put("ad_apps_id", ad_apps_id);
			}
			
			mySdk.registCPI_Move2Market( this, params, "appC_marquee");
		}

		public void DisplayAgreement(){
			AppClient ac = new AppClient(this);
			
			ac.goToAgreement(this, "");
		}
		
		
		/**
		 * Returns "1" when the package manager finds the package and "0" when the lookup throws
		 * NameNotFoundException; the page receives the string.
		 */
		public String checkInstalledApps(String ad_package){
			Log.d("giveapp","checkInstalledApps = 1");
			String result;
			PackageManager packageManager = getPackageManager();
			try {
				packageManager.getApplicationInfo(ad_package, 0);
				result = "1";
				Log.d("giveapp","checkInstalledApps = 1");
			} catch (PackageManager.NameNotFoundException e) {
				Log.d("giveapp","checkInstalledApps = 0");
				result = "0";
			}
				
			return result;
		}

		/** What the SDK's pages call as window.SDK, and nothing else of this activity. */
		public class SdkBridge {
			@JavascriptInterface
			public void registCpiByStaffReview(String packageName, String redirectUrl) {
				// Calls from page JavaScript arrive on the WebView's bridge thread, not the main
				// thread, and are passed straight on to the activity.
				WebViewActivity.this.registCpiByStaffReview(packageName, redirectUrl);
			}

			@JavascriptInterface
			public void DisplayAgreement() {
				WebViewActivity.this.DisplayAgreement();
			}

			@JavascriptInterface
			public String checkInstalledApps(String ad_package) {
				return WebViewActivity.this.checkInstalledApps(ad_package);
			}
		}
}
