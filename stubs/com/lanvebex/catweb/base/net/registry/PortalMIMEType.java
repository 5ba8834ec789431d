// Stand-in for the portal's entry of one MIME type: its extensions and commands.
package com.lanvebex.catweb.base.net.registry;

public class PortalMIMEType {
  private String[] extensions;
  private PortalMIMECommand[] commands;

  PortalMIMEType(String[] extensions, PortalMIMECommand[] commands){
    this.extensions = extensions;
    this.commands = commands;
  }

  public String[] getExtensionsList(){
    return extensions;
  }

  public PortalMIMECommand[] getCommandsList(){
    return commands;
  }
}
