// Stand-in for the portal's AWTJumper: work to run on the AWT event thread.
package com.lanvebex.catweb.tools.awt;

public interface AWTJumper {
  void jump();
}
