// Stand-in for the native embedded browser's event callbacks.
package com.lanvebex.catweb.vmnative.browser;

public interface WebBrowserEventsListener {
  void controlCreated();
  void beforeNavigate2(Object pDisp, String fullURL, int navFlags, String targetFrameName,
      byte[] postData, String headers, boolean[] cancel);
  void downloadBegin();
  void progressChange(int progress, int progressMax);
  void statusTextChange(String statusText);
  void titleChange(String title);
  void navigateComplete2(Object src, String url);
  void documentComplete(Object src, String url);
  void commandStateChange(int command, boolean enable);
  void downloadComplete();
  void newWindow2(Object[] pDisp, boolean[] cancel);
}
