/*
 * WebView client that keeps link navigation inside the same WebView by loading each URL itself and
 * returning true.
 */
package com.mivavex.mfotogem;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class SupportUrlWebClient extends WebViewClient {

  final Support support;

  SupportUrlWebClient(Support support) {
    this.support = support;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
      view.loadUrl(url);
      return true;
  }

}
