/*
 * Turns gestures on the activity's current contentView into actions. A double tap replays the
 * RoundVideo kept in the view's video_view tag, with a ZoomCallback attached. A long press starts
 * recording once the preview is ready. A single tap stops any playing video and then acts on the
 * view's main tag: it either opens the player fragment for a ranked GeoItem or posts a ChatMessage
 * on the event bus. MainTouchListener sets contentView at the start of each of its onTouch calls.
 */
package cn.com.rallato.app.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.GeoItem;
import cn.com.rallato.ii.parcel.ChatMessage;
import cn.com.rallato.ui.view.RoundVideo;

// 手势事件监听
class MainGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MainActivity activity;

    MainGestureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        View content = activity.contentView;
        Object videoView = content.getTag(R.id.video_view);
        if (videoView != null) {
            if (videoView instanceof RoundVideo) {
                RoundVideo video = (RoundVideo) videoView;
                video.setPListener(new ZoomCallback(MainGestureListener.this, content));
                video.play();
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        // Returning true makes the detector report every event of a double tap as consumed.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Stops the parent from taking over the touch stream, for example to scroll, while the
        // press turns into a recording.
        activity.contentView.getParent().requestDisallowInterceptTouchEvent(true);
        // When the preview is not ready, the long press does nothing beyond blocking the parent.
        if (activity.previewReady) {
            activity.progressView.setVisibility(View.VISIBLE);
            activity.resumeRecording();
            // In MainHandler, message 1 starts the progress loop, which redraws the progress and
            // re-posts itself every 80 ms. Message 2, sent after recordState becomes PRESS,
            // refreshes the indicator text.
            activity.uiHandler.sendEmptyMessage(1);
            activity.recordState = PressState.PRESS;
            activity.uiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        Object tag = activity.contentView.getTag();
        Object videoView = activity.contentView.getTag(R.id.video_view);
        if (videoView != null) {
            if (videoView instanceof RoundVideo) {
                RoundVideo video = (RoundVideo) videoView;
                // A playing video is stopped and rewound before the tap is handled any further.
                if (video.playing) {
                    video.complete();
                    video.reset();
                }

                // For a video whose getWhereFrom() is 1 and that sits on a GeoItem, the item's
                // title is added as a tag. The GeoItem branch below still runs afterwards.
                if (video.getWhereFrom() == 1 && tag instanceof GeoItem) {
                    GeoItem i = (GeoItem) tag;
                    activity.addTag(i.title);
                }
            }
        }
        if (tag != null) {
            if (tag instanceof GeoItem) {
                GeoItem i = (GeoItem) tag;
                // A positive rank opens playerFragment for the item when the fragment is not
                // already visible. A rank of zero or less, or an already visible player, sends a
                // media message to the item instead.
                if (i.getRankValue() > 0 && !activity.playerFragment.isVisible()) {
                    activity.playerFragment.place = i;
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.bottom_in, 0);
                    transaction.replace(R.id.player_container, activity.playerFragment);
                    // commitAllowingStateLoss lets the replace go through even after the activity
                    // has saved its state. The cost is that the change is lost if that state is
                    // restored.
                    transaction.commitAllowingStateLoss();
                    activity.hideLoading();
                } else {
                    sendMedia(i.title, i.sizeIndex, i.selected);
                }
            } else if (tag instanceof com.app.proto.messages.ProfileInfo) {
                sendMedia(((com.app.proto.messages.ProfileInfo) tag).getUserName(), 1, false);
            }
        }
        return true;
    }

    /**
     * Builds a ChatMessage whose name is the current time in milliseconds, so a time of 1234 gives
     * 1234.jpg. It attaches the tapped view, which MainHandler's message 33 later animates from,
     * and posts the message on the event bus.
     */
    private void sendMedia(String target, int imageType, boolean showNickname) {
        final String name = System.currentTimeMillis() + ".jpg";
        final ChatMessage chatMessage = new ChatMessage(target, "", name, 0, imageType, showNickname);
        chatMessage.view = activity.contentView;
        activity.eventBus.post(chatMessage);
    }
}
