// Stand-in for the QQ SDK's answer listener (sign-in and share service; see Tencent.java).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
