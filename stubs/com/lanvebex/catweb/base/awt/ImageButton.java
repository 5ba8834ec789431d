// Stand-in for the portal's ImageButton: a button drawn as its image and its label.
package com.lanvebex.catweb.base.awt;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

public class ImageButton extends Component {
  protected Image image;
  protected Image flyOverImage;
  protected String label;
  protected int style;
  private boolean over = false;
  private ActionListener listeners;

  public ImageButton(Image image, Image flyOverImage, String label){
    this.image = image;
    this.flyOverImage = flyOverImage;
    this.label = label;
    setFont(new Font("Dialog", Font.PLAIN, 12));
    setForeground(PortalColors.getText());
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  public void setStyle(int style){
    this.style = style;
  }

  public void addActionListener(ActionListener l){
    listeners = AWTEventMulticaster.add(listeners, l);
  }

  public void setEnabled(boolean enabled){
    super.setEnabled(enabled);
    repaint();
  }

  public Dimension getPreferredSize(){
    FontMetrics fm = getFontMetrics(getFont());
    return new Dimension(fm.stringWidth(label) + 26, Math.max(fm.getHeight(), 16) + 6);
  }

  public void paint(Graphics g){
    Image img = (over && flyOverImage != null) ? flyOverImage : image;
    if (img != null) g.drawImage(img, 3, (getHeight() - 16) / 2, 16, 16, this);
    FontMetrics fm = g.getFontMetrics();
    g.setColor(isEnabled() ? getForeground() : Color.gray);
    g.drawString(label, 22, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
  }

  protected void processMouseEvent(MouseEvent e){
    if (e.getID() == MouseEvent.MOUSE_ENTERED || e.getID() == MouseEvent.MOUSE_EXITED){
      over = e.getID() == MouseEvent.MOUSE_ENTERED;
      repaint();
    }
    if (e.getID() == MouseEvent.MOUSE_CLICKED && isEnabled() && listeners != null)
      listeners.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, label));
    super.processMouseEvent(e);
  }
}
