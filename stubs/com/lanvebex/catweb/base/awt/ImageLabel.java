// Stand-in for the portal's ImageLabel: a label drawn in its own colours.
package com.lanvebex.catweb.base.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class ImageLabel extends Component {
  private String text;

  public ImageLabel(String text, boolean b){
    this.text = text;
    setFont(new Font("Dialog", Font.PLAIN, 12));
  }

  public void setSelectedColor(java.awt.Color c){
    setForeground(c);
  }

  public void setUnselectedColor(java.awt.Color c){
    setBackground(c);
  }

  public Dimension getPreferredSize(){
    FontMetrics fm = getFontMetrics(getFont());
    return new Dimension(fm.stringWidth(text) + 8, fm.getHeight() + 6);
  }

  public void paint(Graphics g){
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    FontMetrics fm = g.getFontMetrics();
    g.setColor(getForeground());
    g.drawString(text, 4, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
  }
}
