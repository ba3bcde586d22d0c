/*
 * Turns numbered IM events into calls on an IMBaseActivity, running on the Looper of the thread
 * that created it. Each what code from 0 to 20 maps to one activity callback, and codes outside
 * that range are dropped. For codes 2, 6, 13 and 17, msg.obj must be the params type cast below.
 * For codes 10 to 12 it must be a MessageParams whose session id is passed on.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;

import cn.com.rallato.ii.imsdkjni.IMSDKJni;

class MessageHandler extends Handler {
    final IMBaseActivity activity;

    MessageHandler(IMBaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The base Handler implementation is empty, so this call adds no behaviour of its own.
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                activity.onDisconnected();
                break;
            case 1:
                activity.onLoginFailed();
                break;
            case 2:
                // A sender that puts another type in obj for this code makes the cast throw
                // ClassCastException on the handler thread.
                activity.onBuddyParams((IMSDKJni.BuddyParams) msg.obj);
                break;
            case 3:
                activity.onConnected();
                break;
            case 4:
                activity.onLogoutDone();
                break;
            case 5:
                activity.onKickedOut();
                break;
            case 6:
                activity.onGroupParams((IMSDKJni.GroupParams) msg.obj);
                break;
            case 7:
                activity.onVersionLow();
                break;
            case 8:
                activity.onSendDone();
                break;
            case 9:
                activity.onRecvDone();
                break;
            case 10:
                // The session id is read before the activity is called, so a null obj throws here
                // rather than reaching the activity.
                IMSDKJni.MessageParams mp = (IMSDKJni.MessageParams) msg.obj;
                activity.onNotifyText(mp.pSessionId);
                break;
            case 11:
                IMSDKJni.MessageParams mrp = (IMSDKJni.MessageParams) msg.obj;
                activity.onTextReceived(mrp.pSessionId);
                break;
            case 12:
                IMSDKJni.MessageParams msp = (IMSDKJni.MessageParams) msg.obj;
                activity.onTextSent(msp.pSessionId);
                break;
            case 13:
                activity.onGroupModified((IMSDKJni.GroupParams) msg.obj);
                break;
            case 14:
                activity.onGroupListLoaded();
                break;
            case 15:
                activity.onBuddyListLoaded();
                break;
            case 16:
                activity.onFansLoaded();
                break;
            case 17:
                activity.onGroupChanged((IMSDKJni.GroupParams) msg.obj);
                break;
            case 18:
                activity.onFansChanged();
                break;
            case 19:
                activity.onSearchDone();
                break;
            case 20:
                activity.onAddDone();
                break;
        }
    }
}
