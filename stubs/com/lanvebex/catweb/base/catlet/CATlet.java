// Stand-in for the portal's CATlet: the base class of a component that the portal hosts.
package com.lanvebex.catweb.base.catlet;

import com.lanvebex.catweb.base.catlet.model.Model;
import com.lanvebex.catweb.base.catlet.view.ViewInterface;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import javax.swing.SwingUtilities;

public class CATlet extends Panel {
  protected ViewInterface[] views;
  protected Model[] models;

  public CATlet(){
    super(new BorderLayout());
    // the portal activates a CATlet while it is showing
    addHierarchyListener(e -> {
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0) return;
      if (isShowing()) activate(); else deactivate();
    });
  }

  public String getCATletName(){
    return getName();
  }

  // shows the document name in the title of the window holding the CATlet
  public void setCurrentDocumentName(String name){
    Window w = SwingUtilities.getWindowAncestor(this);
    if (w instanceof Frame) ((Frame)w).setTitle(name);
    if (w instanceof Dialog) ((Dialog)w).setTitle(name);
  }

  public void start(){}
  public void stop(){}
  public void cleanup(){}
  protected void activate(){}
  protected void deactivate(){}
}
