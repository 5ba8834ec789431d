// Stand-in for the portal's LogonEvent: the signed-in user.
package com.lanvebex.catweb.base.event;

public class LogonEvent {
  private String userName;

  public LogonEvent(String userName){
    this.userName = userName;
  }

  public String getUserName(){
    return userName;
  }
}
