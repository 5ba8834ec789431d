// Stand-in for the portal's AWTToolbarContainer: a container holding toolbars.
package com.lanvebex.catweb.base.awt;

public interface AWTToolbarContainer {
}
