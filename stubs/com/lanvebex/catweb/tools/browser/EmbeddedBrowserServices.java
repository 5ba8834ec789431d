// Stand-in for the portal's EmbeddedBrowserServices: hands out the embedded browser, here the
// SwingWebBrowser stand-in.
package com.lanvebex.catweb.tools.browser;

import com.lanvebex.catweb.vmnative.browser.SwingWebBrowser;
import com.lanvebex.catweb.vmnative.browser.WebBrowser;

public class EmbeddedBrowserServices {
  private static EmbeddedBrowserServices services = new EmbeddedBrowserServices();

  public static EmbeddedBrowserServices get(){
    return services;
  }

  public WebBrowser getWebBrowser(){
    return new SwingWebBrowser();
  }

  // the browser type set by -Dcatweb.ebrowser, -1 when none
  public int getPreferredEBrowser(){
    return Integer.getInteger("catweb.ebrowser", -1).intValue();
  }

  public int getDefaultEBrowser(){
    return SwingWebBrowser.TYPE;
  }
}
