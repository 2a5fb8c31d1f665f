// Stand-in for the Aliyun player SDK (not served by any registry): a video-on-demand source given by
// a video id and a play auth. The stand-in player fetches nothing with them.
package com.aliyun.player.source;

public class VidAuth {

    private String vid;
    private String playAuth;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }
}
