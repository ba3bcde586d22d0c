/*
 * Sends the SDK login request on whichever thread runs it; asyncLogin starts it on a new thread,
 * so the caller never blocks on login.
 */
package cn.com.rallato.groupavatar;

import cn.com.rallato.ii.imsdkjni.IMSDKJni;

class LoginRunnable implements Runnable {

  private final IMSDKJni jni;
  final ImManager facade;

  LoginRunnable(ImManager facade, IMSDKJni jni) {
      this.facade = facade;
      this.jni = jni;
  }

  @Override
  public void run() {
      IMSDKJni.ReqParams params = new IMSDKJni.ReqParams();
      params.eReqType = IMSDKJni.ReqType.RT_LOGIN.value();
      jni.Login(params);
  }

}
