// Stand-in for the portal's ViewInterface: a view of a CATlet.
package com.lanvebex.catweb.base.catlet.view;

import java.awt.Component;

public interface ViewInterface {
  Component getGUI();
}
