// Stand-in for the portal's MenuBarItem: a menu entry (id 1) or separator (id 4).
package com.lanvebex.catweb.base.util;

public class MenuBarItem {
  private int id;
  private String label;

  public MenuBarItem(int id, String label){
    this.id = id;
    this.label = label;
  }

  public int getID(){
    return id;
  }

  public String getLabel(){
    return label;
  }
}
