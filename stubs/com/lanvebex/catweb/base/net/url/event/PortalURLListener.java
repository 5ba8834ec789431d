// Stand-in for the portal's PortalURLListener: hears the URLs a CATlet publishes.
package com.lanvebex.catweb.base.net.url.event;

import java.util.EventListener;

public interface PortalURLListener extends EventListener {
  void portalURLSelected(PortalURLEvent e);
}
