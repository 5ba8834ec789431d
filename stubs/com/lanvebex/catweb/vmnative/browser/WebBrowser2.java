// Stand-in for the native embedded browser's WebBrowser2 interface.
package com.lanvebex.catweb.vmnative.browser;

public interface WebBrowser2 extends WebBrowser {
  void activateWebBrowser();
  void deactivateWebBrowser();
  void cleanupWebBrowser();
  // whether the URLs it reports are %-encoded
  boolean encodeURL();
}
