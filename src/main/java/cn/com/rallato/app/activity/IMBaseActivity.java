/*
 * Base activity for instant-messaging screens. It implements MessageCallback with empty event
 * hooks that a subclass can override. Its onMessage turns each SDK response into a numbered
 * Message posted to a MessageHandler built with this activity. onCreate creates the handler and
 * onResume registers this activity with MessageService, so the handler exists before any
 * registration. The what codes that onMessage posts are literals, and the msg constants declared
 * below are not used by it.
 */
package cn.com.rallato.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import cn.com.rallato.ii.imsdkjni.IMSDKJni;
import cn.com.rallato.im.service.MessageCallback;
import cn.com.rallato.im.service.MessageService;

public class IMBaseActivity extends FragmentActivity implements MessageCallback{

    private MessageHandler handler;
    private Intent serviceIntent;
    /**
     * Equals msgRecv (4); onMessage posts login success as 19, not as this value.
     */
    protected final int msgLogin=0x0004;
    @SuppressWarnings("unused")
    private final int msgLogout = 0x0002;
    @SuppressWarnings("unused")
    private final int msgSend = 0x0003;
    @SuppressWarnings("unused")
    private final int msgRecv = 0x0004;
    @SuppressWarnings("unused")
    private final int msgGroup = 0x0005;
    @SuppressWarnings("unused")
    private final int msgBuddy = 0x0006;
    @SuppressWarnings("unused")
    private final int msgFans = 0x0007;
    @SuppressWarnings("unused")
    private final int msgNotify = 0x0008;
    @SuppressWarnings("unused")
    private final int msgSearch = 0x0009;
    @SuppressWarnings("unused")
    private final int msgWrite = 0x000a;
    @SuppressWarnings("unused")
    private final int msgQuit = 0x000b;
    @SuppressWarnings("unused")
    private final int msgJoin = 0x000c;
    @SuppressWarnings("unused")
    private final int msgModify = 0x000d;
    @SuppressWarnings("unused")
    private final int msgDelete = 0x000e;
    @SuppressWarnings("unused")
    private final int msgAdd = 0x000f;
    @SuppressWarnings("unused")
    private final int msgLoad = 0x0010;
    @SuppressWarnings("unused")
    private final int msgRefresh = 0x0011;
    @SuppressWarnings("unused")
    private final int msgInvite = 0x0012;
    @SuppressWarnings("unused")
    private final int msgCreate = 0x0013;
    @SuppressWarnings("unused")
    private final int msgStatus = 0x0014;

    /**
     * Every hook from here down has an empty body, so an event that a subclass does not override
     * does nothing.
     */
    public void onVersionLow(){

    }
    public void onConnected(){

    }
    public void onDisconnected(){

    }
    public void onLoginFailed(){

    }
    public void onLogoutDone(){

    }
    public void onKickedOut(){

    }
    public void onSendDone(){

    }
    public void onRecvDone(){

    }
    public void onGroupModified(IMSDKJni.GroupParams groupParams){

    }


    public void onFansLoaded() {

    }
    public void onFansChanged() {

    }
    public void onSearchDone() {

    }
    public void onAddDone() {

    }
    public void onNotifyText(String text) {

    }
    public void onGroupChanged(IMSDKJni.GroupParams groupParams) {

    }
    public void onBuddyParams(IMSDKJni.BuddyParams buddyParams) {

    }
    public void onGroupParams(IMSDKJni.GroupParams groupParams) {

    }
    public void onTextSent(String text) {

    }
    public void onTextReceived(String text) {

    }
    public void onGroupListLoaded() {

    }
    public void onBuddyListLoaded() {

    }

    // Forwards SDK responses to the UI thread handler
    @Override
    public void onMessage(Object obj) {
        // obj must be an IMSDKJni.RspParams; any other type throws ClassCastException here.
        IMSDKJni.RspParams stRspParams = (IMSDKJni.RspParams)obj;
        // Converts the raw response type field into an RspType constant for the switch.
        IMSDKJni.RspType eRspType = IMSDKJni.RspType.valueOf(stRspParams.eRspType);
        switch(eRspType)
        {
            //登录成功
            case ST_LOGIN_SUCCESS:
                // Login success carries no payload; the handler sees only what 19.
                handler.sendEmptyMessage(19);
                break;
            //发送消息成功
            case ST_SEND_MESSAGE_SUCCESS:
            {
                // obtainMessage takes a pooled Message aimed at this handler and sendToTarget
                // posts it; send results carry the SDK response object as 10 for success, 11 for
                // failure and 12 while in progress.
                Message msg = handler.obtainMessage();
                msg.obj = stRspParams.objRsp;
                msg.what = 10;
                msg.sendToTarget();
            }
            break;
            //发送消息失败
            case ST_SEND_MESSAGE_FAILURE:
            {
                Message msg = handler.obtainMessage();
                msg.obj = stRspParams.objRsp;
                msg.what = 11;
                msg.sendToTarget();
            }
            break;
            //发送消息中
            case ST_SEND_MESSAGE_PROCESS:
            {
                Message msg = handler.obtainMessage();
                msg.obj = stRspParams.objRsp;
                msg.what = 12;
                msg.sendToTarget();
            }
            break;
            //收取消息
            case ST_RECV_MESSAGE:
                // Received messages (9) and offline messages (8) are posted empty, so the handler
                // gets no payload for them.
                handler.sendEmptyMessage(9);
                break;
            //接收离线消息
            case ST_RECV_OFFLINE_MESSAGE:
                handler.sendEmptyMessage(8);
                break;
            //添加群成功
            case ST_ADD_GROUP_SUCCESS:
            {
                Message msg = handler.obtainMessage();
                // Group add success (13) carries the response; the failure below (15) does not.
                msg.obj = stRspParams.objRsp;
                msg.what = 13;
                msg.sendToTarget();
            }
            break;
            //添加群失败
            case ST_ADD_GROUP_FAILURE:
                handler.sendEmptyMessage(15);
                break;
            //退出群成功
            case ST_QUIT_GROUP_SUCCESS:
            {
                // Quit success is 6 with the response and failure is 7 with none; sendMessage here
                // posts the same way as sendToTarget above.
                Message msg = handler.obtainMessage();
                msg.obj =  stRspParams.objRsp;
                msg.what = 6;
                handler.sendMessage(msg);
            }
            break;
            //退出群组失败
            case ST_QUIT_GROUP_FAILURE:
                handler.sendEmptyMessage(7);
                break;
            //修改群信息成功
            case ST_MODIFY_GROUPNAME_SUCCESS:
            {
                // Modify success is 17 with the response; failure is 18 with none.
                Message msg = handler.obtainMessage();
                msg.obj = stRspParams.objRsp;
                msg.what = 17;
                handler.sendMessage(msg);
            }
            break;
            //修改群失败
            case ST_MODIFY_GROUPNAME_FAILURE:
                handler.sendEmptyMessage(18);
                break;
            //加群成功
            case ST_JOINGRUOP_SUCCESS:
                // Join results carry no payload: 14 for success and 16 for failure, and buddy
                // loading below posts an empty 20.
                handler.sendEmptyMessage(14);
                break;
            //加群失败
            case ST_JOINGROUP_FAILURE:
                handler.sendEmptyMessage(16);
                break;
            //载入好友
            case ST_LOAD_BUDDY:
                handler.sendEmptyMessage(20);
                break;
            //添加好友成功
            case ST_ADD_BUDDY_SUCCESS:
            {
                Message msg = handler.obtainMessage();
                msg.obj = stRspParams.objRsp;
                // Buddy add success (2) is the last case that carries the response; the remaining
                // buddy results post empty codes 3, 4, 5, 0 and 1.
                msg.what = 2;
                handler.sendMessage(msg);
            }
            break;
            //添加好友失败
            case ST_ADD_BUDDY_FAILURE:
                handler.sendEmptyMessage(3);
                break;
            //删除好友成功
            case ST_DELETE_BUDDY_SUCCESS:
                handler.sendEmptyMessage(4);
                break;
            //删除好友失败
            case ST_DELETE_BUDDY_FAILURE:
                handler.sendEmptyMessage(5);
                break;
            //查找好友成功
            case ST_SEARCH_BUDDY_SUCCESS:
                handler.sendEmptyMessage(0);
                break;
            //查找好友失败
            case ST_SEARCH_BUDDY_FAILURE:
                handler.sendEmptyMessage(1);
                break;
            // Response types that are not listed are dropped without posting anything.
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        serviceIntent = new Intent(this, MessageService.class);
        // Created here, before onResume runs, so onMessage has a handler to post to once this
        // activity is registered.
        handler = new MessageHandler(this);
    }

    @Override
    protected void onPause(){
        // Does not clear the callback set in onResume.
        super.onPause();
    }
    @Override
    protected void onResume(){
        // Registers before super.onResume and on every resume, so returning to this screen
        // registers it again.
        MessageService.setCallback(this);
        super.onResume();
    }
}
