// Stand-in for the portal's URLDecoder: hands on to java.net.URLDecoder.
package com.lanvebex.catweb.base.net.url.util;

import java.nio.charset.StandardCharsets;

public class URLDecoder {
  public static String decode(String s){
    return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
  }
}
