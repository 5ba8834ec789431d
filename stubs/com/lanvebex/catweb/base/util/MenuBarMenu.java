// Stand-in for the portal's MenuBarMenu: a menu of MenuBarItems.
package com.lanvebex.catweb.base.util;

public class MenuBarMenu extends MenuBarItem {
  private MenuBarItem[] items;

  public MenuBarMenu(String label){
    this(label, new MenuBarItem[0]);
  }

  public MenuBarMenu(String label, MenuBarItem[] items){
    super(0, label);
    this.items = items;
  }

  public MenuBarItem[] getItems(){
    return items;
  }

  public void setItems(MenuBarItem[] items){
    this.items = items;
  }
}
