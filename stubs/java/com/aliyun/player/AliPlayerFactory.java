// Stand-in for the Aliyun player SDK (not served by any registry): makes a player that decodes and
// shows nothing but keeps the player state and calls the listeners on the main looper:
// - prepare(): later, state 2 (prepared) then onPrepared(); with auto play, start() follows;
// - start(): state 3 (started), then an InfoBean (InfoCode.CurrentPosition, position in ms) right
//   away and every TICK_MS while playing; the position follows the uptime clock;
// - pause() state 4, stop() state 5 (back to position 0; start needs a new prepare), both end the
//   reports; at STAND_IN_DURATION_MS (a VidAuth carries no duration) the last report is sent, then
//   state 6 (completion) and onCompletion();
// - release() ends everything; later calls are ignored. Surface, display, redraw and log calls are
//   accepted and do nothing. The error listener is never called.
// Calls made off the main thread are posted to it; calls on it act at once.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.VidAuth;

public class AliPlayerFactory {

    /** Length of every stand-in video, in ms. */
    public static final long STAND_IN_DURATION_MS = 900000L;

    /** Interval of the position reports while playing, in ms. */
    public static final long TICK_MS = 1000L;

    private AliPlayerFactory() {
    }

    /**
     * The context is ignored here: each call returns a new StandInPlayer that draws nothing,
     * unlike the SDK's factory, whose player decodes and renders the video.
     */
    public static AliPlayer createAliPlayer(Context context) {
        return new StandInPlayer();
    }

    private static final class StandInPlayer implements AliPlayer {
        private static final int IDLE = 0;
        private static final int INITIALIZED = 1;
        private static final int PREPARED = 2;
        private static final int STARTED = 3;
        private static final int PAUSED = 4;
        private static final int STOPPED = 5;
        private static final int COMPLETION = 6;

        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                report();
            }
        };
        private volatile OnPreparedListener preparedListener;
        private volatile OnCompletionListener completionListener;
        private volatile OnInfoListener infoListener;
        private volatile OnStateChangedListener stateListener;
        private volatile boolean autoPlay;
        private int state;
        private boolean released;
        private int generation;
        private long position;
        private long startedAt;

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            preparedListener = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            completionListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            // The stand-in never fails.
        }

        @Override
        public void setOnInfoListener(OnInfoListener listener) {
            infoListener = listener;
        }

        @Override
        public void setOnStateChangedListener(OnStateChangedListener listener) {
            stateListener = listener;
        }

        @Override
        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public void setSurface(Surface surface) {
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
        }

        @Override
        public void redraw() {
        }

        @Override
        public void enableLog(boolean enable) {
        }

        /**
         * The VidAuth is never read, so no video id or credential is checked or fetched, unlike
         * the SDK, which uses it to request the stream.
         */
        @Override
        public void setDataSource(VidAuth source) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (!released && state != STARTED && state != PAUSED) {
                        state = INITIALIZED;
                        position = 0;
                    }
                }
            });
        }

        @Override
        public void prepare() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (released || state == PREPARED || state == STARTED || state == PAUSED) {
                        return;
                    }
                    final int expected = generation;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (released || expected != generation) {
                                return;
                            }
                            state = PREPARED;
                            position = 0;
                            changeState(PREPARED);
                            OnPreparedListener listener = preparedListener;
                            if (listener != null) {
                                listener.onPrepared();
                            }
                            if (autoPlay && !released && state == PREPARED) {
                                doStart();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void start() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    if (state == COMPLETION) {
                        position = 0;
                        state = PAUSED;
                    }
                    if (state == PREPARED || state == PAUSED) {
                        doStart();
                    }
                }
            });
        }

        @Override
        public void pause() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (!released && state == STARTED) {
                        position = currentPosition();
                        main.removeCallbacks(tick);
                        state = PAUSED;
                        changeState(PAUSED);
                    }
                }
            });
        }

        @Override
        public void stop() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    generation++;
                    main.removeCallbacks(tick);
                    position = 0;
                    if (state != IDLE && state != STOPPED) {
                        state = STOPPED;
                        changeState(STOPPED);
                    }
                }
            });
        }

        @Override
        public void release() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    released = true;
                    generation++;
                    main.removeCallbacks(tick);
                    state = IDLE;
                    preparedListener = null;
                    completionListener = null;
                    infoListener = null;
                    stateListener = null;
                }
            });
        }

        private void doStart() {
            startedAt = SystemClock.uptimeMillis();
            state = STARTED;
            changeState(STARTED);
            main.removeCallbacks(tick);
            if (state == STARTED) {
                main.post(tick);
            }
        }

        private long currentPosition() {
            if (state != STARTED) {
                return position;
            }
            return Math.min(STAND_IN_DURATION_MS, position + SystemClock.uptimeMillis() - startedAt);
        }

        private void report() {
            if (released || state != STARTED) {
                return;
            }
            long now = currentPosition();
            InfoBean info = new InfoBean();
            info.setCode(InfoCode.CurrentPosition);
            info.setExtraValue(now);
            OnInfoListener listener = infoListener;
            if (listener != null) {
                listener.onInfo(info);
            }
            if (released || state != STARTED) {
                return;
            }
            if (now >= STAND_IN_DURATION_MS) {
                position = STAND_IN_DURATION_MS;
                state = COMPLETION;
                changeState(COMPLETION);
                OnCompletionListener done = completionListener;
                if (done != null && !released) {
                    done.onCompletion();
                }
            } else {
                main.postDelayed(tick, TICK_MS);
            }
        }

        private void changeState(int newState) {
            OnStateChangedListener listener = stateListener;
            if (listener != null) {
                listener.onStateChanged(newState);
            }
        }

        private void onMain(Runnable action) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run();
            } else {
                main.post(action);
            }
        }
    }
}
