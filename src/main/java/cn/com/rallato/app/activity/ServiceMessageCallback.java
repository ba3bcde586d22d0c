/*
 * Forwards a finished service task's result to the activity's event bus. The result must be a
 * ChatMessage; any other non-null object makes the cast throw ClassCastException.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ii.parcel.ChatMessage;
import cn.com.rallato.im.service.TaskCallback;

// 服务消息回调
class ServiceMessageCallback implements TaskCallback {
    final MainActivity activity;

    ServiceMessageCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskDone(Object result) {
        post((ChatMessage) result);
    }

    public void post(ChatMessage message) {
        activity.eventBus.post(message);
    }
}
