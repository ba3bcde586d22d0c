package cn.com.rallato.app.activity;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

import cn.com.rallato.ii.parcel.ChatMessage;
import cn.com.rallato.ii.parcel.ResultCode;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.util.StatHelper;

// 发送多媒体消息回调
class SendMediaCallback implements RecordListener {
    final MainActivity activity;

    private final ChatMessage message;

    SendMediaCallback(MainActivity activity, ChatMessage message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Type 0 is an image sent from the saved output file. Other types are video and use
     * message.path, with output as its picture. When tryShowEffect returns true, nothing is sent or tracked
     * here.
     */
    @Override
    public void onFileSaved(File output) {
        if (message.type == 0) {
            boolean showingEffect =
                    activity.tryShowEffect(message.receiverId, message.title, output.getAbsolutePath(), 1);
            if (!showingEffect) {
                ImManager.getInstance().sendImageTo(output.getAbsolutePath(), message);
                // Statistics split on whether text goes with the image.
                if (TextUtils.isEmpty(message.title)) {
                    StatHelper.trackEvent(activity, "sendimg", "单发图片");
                } else {
                    StatHelper.trackEvent(activity, "sendtxtimg", "带字图片");
                }
            }
        } else {
            boolean showingEffect =
                    activity.tryShowEffect(message.receiverId, message.title, message.path, 2);
            if (!showingEffect) {
                ImManager.getInstance().sendVideoTo(output.getAbsolutePath(), message);
                StatHelper.trackEvent(activity, "sendvideo", "单发视频");
            }
        }
    }

    @Override
    public boolean onBitmapCaptured(Bitmap thumbnail) {
        // Result code 1 for the target is posted before the thumbnail is shown.
        activity.eventBus.post(new ResultCode(1, message.receiverId));
        // The old bitmap is recycled only while flyTarget is hidden. While it is shown, the view
        // may still draw it, so the reference is just replaced.
        if (activity.bitmap != null && !activity.flyTarget.isShown()) {
            activity.bitmap.recycle();
            activity.bitmap = null;
        }
        activity.bitmap = thumbnail;
        // Message 33 makes MainHandler show this bitmap and fly it to the message's view on the
        // handler's thread.
        Message msg = activity.uiHandler.obtainMessage(33);
        msg.obj = message;
        msg.sendToTarget();
        return true;
    }
}
