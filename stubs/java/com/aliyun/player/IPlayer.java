// Stand-in for the Aliyun player SDK (not served by any registry): the player calls the app makes and
// the listener interfaces it implements. The states passed to OnStateChangedListener are
// 0 idle, 1 initialized, 2 prepared, 3 started, 4 paused, 5 stopped, 6 completion.
package com.aliyun.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

public interface IPlayer {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setAutoPlay(boolean autoPlay);

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    void redraw();

    void enableLog(boolean enable);

    void prepare();

    void start();

    void pause();

    void stop();

    void release();
}
