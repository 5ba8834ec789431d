// Stand-in for the portal's ImageLoader: images from the class path.
package com.lanvebex.catweb.tools.awt;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

public class ImageLoader {
  public static Image loadImagefromClassRoot(String path){
    URL url = ImageLoader.class.getClassLoader().getResource(path);
    return (url == null) ? null : Toolkit.getDefaultToolkit().getImage(url);
  }

  public static void waitForImages(Image[] images){
    MediaTracker tracker = new MediaTracker(new Canvas());
    for (int i = 0; i < images.length; i++)
      if (images[i] != null) tracker.addImage(images[i], i);
    try{
      tracker.waitForAll();
    }catch(InterruptedException e){
      Thread.currentThread().interrupt();
    }
  }
}
