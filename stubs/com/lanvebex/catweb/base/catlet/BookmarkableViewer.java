// Stand-in for the portal's BookmarkableViewer: a CATlet the portal asks for bookmarks.
package com.lanvebex.catweb.base.catlet;

import com.lanvebex.catweb.base.net.url.PortalURL;

public interface BookmarkableViewer {
  PortalURL[] getBookmark();
  boolean hasBookmark();
}
