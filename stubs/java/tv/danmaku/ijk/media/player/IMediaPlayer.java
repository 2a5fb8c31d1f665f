// Stand-in for the ijkplayer library (not served by any registry): the player interface, here only
// holding the listener the app implements.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
