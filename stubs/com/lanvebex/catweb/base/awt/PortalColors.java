// Stand-in for the portal's PortalColors: the portal's colour scheme, a dark one.
package com.lanvebex.catweb.base.awt;

import java.awt.Color;
import java.util.Hashtable;

public class PortalColors {
  private static Hashtable colors = new Hashtable();

  static {
    colors.put("Background", new Color(0x34, 0x46, 0x5a));
    colors.put("Text", Color.white);
    colors.put("Toolbar.Background", new Color(0x24, 0x32, 0x42));
  }

  public static Color getBackground(){
    return getColor("Background");
  }

  public static Color getText(){
    return getColor("Text");
  }

  public static Color getColor(String key){
    return (Color)colors.get(key);
  }
}
