// Stand-in for the portal's RoundImageButton: an ImageButton of the toolbars.
package com.lanvebex.catweb.base.awt;

import java.awt.Image;

public class RoundImageButton extends ImageButton {
  public RoundImageButton(Image image, Image flyOverImage, String label){
    super(image, flyOverImage, label);
  }
}
