// Stand-in for the portal's PortalMIMECommand: a command registered for a MIME type.
package com.lanvebex.catweb.base.net.registry;

public class PortalMIMECommand {
  private String description;
  private String nlsName;

  PortalMIMECommand(String description, String nlsName){
    this.description = description;
    this.nlsName = nlsName;
  }

  public String getCommandDescription(){
    return description;
  }

  // the name shown to the user
  public String getNLSName(){
    return nlsName;
  }
}
