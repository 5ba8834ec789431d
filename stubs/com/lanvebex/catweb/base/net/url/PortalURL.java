// Stand-in for the portal's PortalURL: a URL of a standard protocol or of the portal's own,
// with arguments after '?' joined by '&'.
package com.lanvebex.catweb.base.net.url;

import com.lanvebex.catweb.base.net.registry.PortalRegistry;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.StringTokenizer;

public class PortalURL {
  private String url;
  private String protocol;

  public PortalURL(String url) throws MalformedURLException {
    int colon = url.indexOf(':');
    if (colon < 1 || !url.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*"))
      throw new MalformedURLException("no protocol: " + url);
    this.url = url;
    protocol = url.substring(0, colon).toLowerCase();
    if (!isPortal()) new URL(url);
  }

  // the portal's own protocols are those java.net.URL has no handler for;
  // all but httpdriver: are read from the portal's file server
  private boolean isPortal(){
    try{
      new URL(protocol, "", -1, "");
      return false;
    }catch(MalformedURLException e){
      return true;
    }
  }

  public String toString(){
    return url;
  }

  public String getProtocol(){
    return protocol;
  }

  public String getQuery(){
    int q = url.indexOf('?');
    return (q < 0) ? null : url.substring(q + 1);
  }

  // the path, without protocol, host and arguments
  public String getFile(){
    String s = url.substring(protocol.length() + 1).split("[?#]", 2)[0];
    if (s.startsWith("//")){
      int slash = s.indexOf('/', 2);
      s = (slash < 0) ? "" : s.substring(slash);
    }
    return s;
  }

  private static String nameOf(String arg){
    int eq = arg.indexOf('=');
    return (eq < 0) ? arg : arg.substring(0, eq);
  }

  public String getValueOfArgument(String name){
    String query = getQuery();
    if (query == null) return null;
    StringTokenizer st = new StringTokenizer(query, "&");
    while (st.hasMoreTokens()){
      String arg = st.nextToken();
      if (nameOf(arg).equals(name)) return arg.substring(Math.min(name.length() + 1, arg.length()));
    }
    return null;
  }

  public String toStringWithoutSpecifiedArguments(boolean b, String[] names){
    String query = getQuery();
    if (query == null || names == null) return url;
    StringBuffer kept = new StringBuffer();
    StringTokenizer st = new StringTokenizer(query, "&");
    while (st.hasMoreTokens()){
      String arg = st.nextToken();
      if (!Arrays.asList(names).contains(nameOf(arg))) kept.append(kept.length() == 0 ? "?" : "&").append(arg);
    }
    return url.substring(0, url.indexOf('?')) + kept;
  }

  public String getCommandName(){
    return getValueOfArgument("Command");
  }

  public String getCommandInstanceName(){
    return getValueOfArgument("InstanceName");
  }

  public String getMIMEType(){
    return getMIMEType(true);
  }

  // the registry's type for the extension, else, when it may connect, what an http(s) server reports
  public String getMIMEType(boolean connect){
    String file = getFile();
    int dot = file.lastIndexOf('.');
    String type = (dot > file.lastIndexOf('/')) ? PortalRegistry.getTypeForExtension(file.substring(dot + 1)) : null;
    if (type != null || !connect || !(protocol.equals("http") || protocol.equals("https"))) return type;
    try{
      URLConnection c = new URL(url).openConnection();
      type = c.getContentType();
      ((HttpURLConnection)c).disconnect();
      return (type == null) ? null : type.split(";")[0].trim();
    }catch(IOException e){
      return null;
    }
  }

  public InputStream openStream() throws IOException {
    return openStream(true);
  }

  public InputStream openStream(boolean b) throws IOException {
    if (protocol.equals("httpdriver")) return new URL("http" + url.substring(protocol.length())).openStream();
    // the local file system stands in for the portal's file server
    if (isPortal()) return new FileInputStream(getFile());
    return new URL(url).openStream();
  }
}
