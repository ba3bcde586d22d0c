/*
 * Plays a queue of IM messages for one session. The top area shows either a cover image or a
 * video, and a map fills the rest of the screen. onCreate sizes the player square to the screen
 * width and loads the messages for the session id and count from the intent. It then starts an
 * ImageLoaderThread and shows the head of the queue. Skip drops the head and shows the next
 * message until the list is empty, then closes. Playback pauses with the activity and with
 * buffering and continues after each, and any player error finishes the screen.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.callback.MessageStore;
import cn.com.rallato.ii.response.ApiResponse;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.message.MessageEntity;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.ScreenUtils;
import cn.com.rallato.ui.view.OnStateChangeListener;
import cn.com.rallato.ui.view.SVideoView;

import com.baidu.mapapi.map.MapView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, OnStateChangeListener {

    private SVideoView videoView;
    private TextView skipText;
    private View controlBar;
    private View loadingView;
    /**
     * Set only when onPause interrupted playback, so onResume restarts only what was actually
     * playing.
     */
    private boolean wasPlaying;
    private MapView mapView;
    private View playerContainer;
    ViewGroup.LayoutParams playerParams;
    ImageView coverImage;

    /**
     * Filled once in onCreate and shortened from the front by skip.
     */
    ArrayList messages;
    BitmapUtils imageLoader;
    MessageStore messageStore;

    /**
     * The queue head, get(0), is always the current message, so the list must not be empty. Flag 1
     * shows the cover image from title. Flag 2 loads the video path. Other flags change nothing.
     */
    private void showCurrentMessage() {
        MessageEntity entity = (MessageEntity) messages.get(0);
        if (entity != null) {
            switch (entity.flags) {
                case 1:
                    coverImage.setVisibility(View.VISIBLE);
                    imageLoader.display(coverImage, entity.title);
                    break;
                case 2:
                    ApiResponse response = (ApiResponse) entity;
                    videoView.setVideoPath(response.progressKey);
                    coverImage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStateChanged(boolean fullscreen) {
        // Fullscreen hides the control bar, and leaving it shows the bar again.
        controlBar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The event is not consumed here, so volume keys also reach the default handling
                // after the video view.
                videoView.onKeyVolume(this, event);
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                break;
            // A tap on the video switches between play and pause.
            case R.id.surface_view:
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }

                break;
            case R.id.skipText:
                // Removing index 0 makes the next message current. An empty list closes the screen
                // before showCurrentMessage would read index 0.
                messages.remove(0);
                if (messages.size() == 0) {
                    finish();
                } else {
                    showCurrentMessage();
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion during closing is ignored; otherwise resume is called on the same view.
        if (!isFinishing()) {
            videoView.resume();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Context context = getApplicationContext();
        messageStore = new MessageStore(context);
        imageLoader = ImageLoaderHolder.getBitmapUtils(context);

        setContentView(R.layout.activity_video_player);

        controlBar = findViewById(R.id.controlContainer);
        videoView = (SVideoView) findViewById(R.id.surface_view);
        loadingView = findViewById(R.id.loadingContainer);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        skipText = (TextView) findViewById(R.id.skipText);
        mapView = (MapView) findViewById(R.id.mapView);

        videoView.setOnPreparedListener(this);
        videoView.setOnPlayStateListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);

        // The video area is a square as wide as the screen, and the map takes the remaining
        // height. On a 1080 by 1920 screen, for example, the player is 1080 high and the map 840.
        int videoHeight = ScreenUtils.getScreenWidth(this);
        playerContainer = findViewById(R.id.mediaController);
        playerParams = playerContainer.getLayoutParams();
        // The params object is changed in place before the first layout pass, so the new height is
        // used when the views are measured.
        playerParams.height = videoHeight;

        View videoLayout = findViewById(R.id.videoLayout);
        videoLayout.getLayoutParams().height = videoHeight;
        mapView.getLayoutParams().height = ScreenUtils.getScreenHeight(this) - videoHeight;

        skipText.setOnClickListener(this);

        Intent intent = getIntent();
        String sid = intent.getStringExtra("user");
        int msgNum = intent.getIntExtra("msgNum", 0);
        // The session id comes from the "user" extra, and msgNum falls back to 0 when the extra is
        // absent.
        messages = ImManager.getInstance().getMessages(sid, msgNum);
        new ImageLoaderThread(this).start();
        showCurrentMessage();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isFinishing();
        finish();

        // Finish has already run, so if completion is reported after this error, the isFinishing
        // check in onCompletion skips the resume.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // The video pauses while the stream buffers and starts again when buffering ends,
            // unless the screen is closing.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!isFinishing()) {
                    videoView.pause();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isFinishing()) {
                    videoView.start();
                }
                break;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            wasPlaying = true;
            videoView.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The current volume ratio is applied before each prepared clip starts, and then the
        // loading overlay is hidden.
        videoView.setVolume(SVideoView.getVolumeRatio(this));
        videoView.start();

        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && wasPlaying) {
            wasPlaying = false;
            // An idle view is resumed, and a view in any other state is started.
            if (videoView.isIdle()) {
                videoView.resume();
            } else {
                videoView.start();
            }
        }
    }
}
