// Stand-in for ijkplayer's VideoView widget: a surface that plays one path through IjkMediaPlayer
// (so Android's MediaPlayer) and reports prepare and completion to the app's ijk listeners. It
// keeps the fork's FxSetting, but the clip plays without those effects (see IjkMediaPlayer).
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private IjkMediaPlayer player;
    private SurfaceHolder surface;
    private boolean prepared;
    private boolean startWhenPrepared;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IjkMediaPlayer.FxSetting fxSetting;
    private String path;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        this.path = path;
        release();
        IjkMediaPlayer next = new IjkMediaPlayer();
        next.setOnPreparedListener(mp -> {
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared(next);
            }
            if (startWhenPrepared) {
                next.start();
            }
        });
        next.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion(next);
            }
        });
        try {
            next.setDataSource(path);
            if (surface != null) {
                next.setDisplay(surface);
            }
            next.prepareAsync();
            player = next;
        } catch (IOException | RuntimeException e) {
            next.release();
        }
    }

    public void start() {
        startWhenPrepared = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Takes the new setting and loads the clip again, which reports prepared once more. */
    public void setFxSetting(IjkMediaPlayer.FxSetting fxSetting) {
        this.fxSetting = fxSetting;
        if (path != null) {
            setVideoPath(path);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Keeps the player and only detaches it from the surface, unlike ijkplayer's VideoView,
        // which releases its player when the surface is destroyed.
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
