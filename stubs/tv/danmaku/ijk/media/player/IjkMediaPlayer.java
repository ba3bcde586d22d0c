// Stand-in for the app's ijkplayer fork's IjkMediaPlayer: playback is Android's MediaPlayer.
// FxSetting is the fork's effect setting, which the app fills in and keeps with a recording; the
// fork's native renderer that drew those effects during playback is not rebuilt.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

import java.io.Serializable;

public class IjkMediaPlayer extends MediaPlayer implements IMediaPlayer {

    /** The effects of a clip: effect clip, music, colour filter and watermark, and their timing. */
    public static class FxSetting implements Serializable {
        public String videoFx;
        public String audioFx;
        public String colorFx;
        public String wm;
        public boolean fx;
        public boolean ori;
        public float start;
        public float stop;
        public int fps;
        public int fType;
    }
}
