// Stand-in for the portal's PortalURLEvent: URLs a CATlet publishes for the portal to hand on.
package com.lanvebex.catweb.base.net.url.event;

import com.lanvebex.catweb.base.catlet.CATlet;
import com.lanvebex.catweb.base.net.url.PortalURL;

import java.util.EventObject;

public class PortalURLEvent extends EventObject {
  private PortalURL[] urls;
  private int index;
  private CATlet sender;

  public PortalURLEvent(Object source, PortalURL[] urls, int index){
    this(source, urls, index, null);
  }

  public PortalURLEvent(Object source, PortalURL[] urls, int index, CATlet sender){
    super(source);
    this.urls = urls;
    this.index = index;
    this.sender = sender;
  }

  public PortalURL[] getPortalURLs(){
    return urls;
  }
}
