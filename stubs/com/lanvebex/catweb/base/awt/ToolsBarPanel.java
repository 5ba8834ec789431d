// Stand-in for the portal's ToolsBarPanel: a toolbar, one row of components in an inner panel.
package com.lanvebex.catweb.base.awt;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

public class ToolsBarPanel extends Panel {
  private Panel row = new Panel(new GridBagLayout());

  public ToolsBarPanel(int alignment, boolean b){
    super(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = (alignment == FlowLayout.LEFT) ? GridBagConstraints.WEST
        : (alignment == FlowLayout.RIGHT) ? GridBagConstraints.EAST : GridBagConstraints.CENTER;
    c.weightx = 1;
    super.add(row, c);
  }

  public Component add(Component comp){
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    row.add(comp, c);
    return comp;
  }
}
