// Stand-in for the portal's ContextualMenuEvent: the label chosen in a context menu.
package com.lanvebex.catweb.base.event;

import java.util.EventObject;

public class ContextualMenuEvent extends EventObject {
  private String label;

  public ContextualMenuEvent(Object source, String label){
    super(source);
    this.label = label;
  }

  public String getSelectedLabel(){
    return label;
  }
}
