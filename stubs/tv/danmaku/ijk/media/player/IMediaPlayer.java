// Stand-in for ijkplayer's player interface (the app's ijkplayer fork is not served by any
// registry): the listeners the app implements.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer player);
    }
}
