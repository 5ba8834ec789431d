// Stand-in for the portal's Hookup: the portal's list of event publishers.
package com.lanvebex.catweb.base.event;

import java.util.Vector;

public class Hookup {
  private static Vector publishers = new Vector();

  public static void addPublisher(Object publisher){
    publishers.addElement(publisher);
  }

  public static void removePublisher(Object publisher){
    publishers.removeElement(publisher);
  }
}
