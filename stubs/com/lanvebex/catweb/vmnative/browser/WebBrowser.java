// Stand-in for the native embedded browser's WebBrowser interface.
package com.lanvebex.catweb.vmnative.browser;

import java.awt.Component;

public interface WebBrowser {
  void navigate2(String url, int flags, String targetFrameName, byte[] postData, String headers);
  void goBack();
  void goForward();
  void stop();
  void refresh();
  void print();
  Component getAsComponent();
  void addWebBrowserEventsListener(WebBrowserEventsListener l);
  void removeWebBrowserEventsListener(WebBrowserEventsListener l);
}
