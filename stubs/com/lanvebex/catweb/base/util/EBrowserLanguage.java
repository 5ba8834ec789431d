// Stand-in for the portal's EBrowserLanguage: the browser's strings, from EBrowserWidgets and
// EBrowserMessages properties.
package com.lanvebex.catweb.base.util;

import java.util.ResourceBundle;

public class EBrowserLanguage {
  public static String getWidgetsString(String key){
    return ResourceBundle.getBundle("EBrowserWidgets").getString(key);
  }

  public static String getMessagesString(String key){
    return ResourceBundle.getBundle("EBrowserMessages").getString(key);
  }
}
