package jp.co.galvetia.appc.sdk.android.utils;

import android.webkit.WebViewClient;

/**
 * The SDK's WebViewClient: pages open inside the SDK's own WebView.
 */
public class CustomWebViewClient extends WebViewClient {
}
