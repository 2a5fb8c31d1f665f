// Stand-in for the Aliyun player SDK (not served by any registry): the video-on-demand player made by
// AliPlayerFactory, an IPlayer whose source is a VidAuth.
package com.aliyun.player;

import com.aliyun.player.source.VidAuth;

public interface AliPlayer extends IPlayer {

    void setDataSource(VidAuth source);
}
