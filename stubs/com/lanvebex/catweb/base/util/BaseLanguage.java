// Stand-in for the portal's BaseLanguage: the portal's own strings, from BaseWidgets properties.
package com.lanvebex.catweb.base.util;

import java.util.ResourceBundle;

public class BaseLanguage {
  public static String getWidgetsString(String key){
    return ResourceBundle.getBundle("BaseWidgets").getString(key);
  }
}
