// Stand-in for the player library's IjkMediaPlayer (a fork that the repo lacks): the effect
// settings that a recording carries.
package tv.danmaku.ijk.media.player;

import java.io.Serializable;

public class IjkMediaPlayer {

    /** The effects to render into a clip. */
    public static class FxSetting implements Serializable {
        public String videoFx;
    }
}
