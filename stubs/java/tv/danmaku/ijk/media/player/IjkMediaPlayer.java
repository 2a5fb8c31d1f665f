// Stand-in for the ijkplayer library (not served by any registry): a player that loads no native
// library and decodes nothing but keeps its state: setDataSource -> initialized, prepareAsync ->
// prepared later on the main looper, calling OnPreparedListener.onPrepared(this) there; start,
// pause, stop, reset and release move the state as a media player does, and isPlaying() is true only
// while started. Options, the audio stream type and the display are accepted and ignored; the static
// library calls do nothing.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int IDLE = 0;
    private static final int INITIALIZED = 1;
    private static final int PREPARING = 2;
    private static final int PREPARED = 3;
    private static final int STARTED = 4;
    private static final int PAUSED = 5;
    private static final int STOPPED = 6;
    private static final int RELEASED = 7;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile OnPreparedListener preparedListener;
    private int state = IDLE;
    private int generation;

    public IjkMediaPlayer() {
    }

    /** Loads nothing; the stand-in has no native part. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public synchronized void setDataSource(String path) throws IOException {
        if (state == IDLE) {
            state = INITIALIZED;
        }
    }

    public synchronized void prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) {
            return;
        }
        state = PREPARING;
        final int expected = generation;
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (IjkMediaPlayer.this) {
                    if (state != PREPARING || expected != generation) {
                        return;
                    }
                    state = PREPARED;
                }
                OnPreparedListener listener = preparedListener;
                if (listener != null) {
                    listener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    public synchronized void start() {
        if (state == PREPARED || state == PAUSED) {
            state = STARTED;
        }
    }

    public synchronized void pause() {
        if (state == STARTED) {
            state = PAUSED;
        }
    }

    public synchronized void stop() {
        if (state == PREPARING || state == PREPARED || state == STARTED || state == PAUSED) {
            generation++;
            state = STOPPED;
        }
    }

    public synchronized void reset() {
        if (state != RELEASED) {
            generation++;
            state = IDLE;
        }
    }

    public synchronized void release() {
        generation++;
        state = RELEASED;
        preparedListener = null;
    }

    public synchronized boolean isPlaying() {
        return state == STARTED;
    }
}
