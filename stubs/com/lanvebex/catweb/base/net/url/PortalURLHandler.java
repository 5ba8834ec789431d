// Stand-in for the portal's PortalURLHandler: a CATlet that the portal hands URLs to.
package com.lanvebex.catweb.base.net.url;

public interface PortalURLHandler {
  void handlePortalURL(PortalURL[] purls);
}
