// Stand-in for the Aliyun player SDK (not served by any registry): one report passed to
// IPlayer.OnInfoListener. For InfoCode.CurrentPosition the extra value is the position in ms.
package com.aliyun.player.bean;

public class InfoBean {

    private InfoCode code;
    private long extraValue;

    public InfoCode getCode() {
        return code;
    }

    public void setCode(InfoCode code) {
        this.code = code;
    }

    public long getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(long extraValue) {
        this.extraValue = extraValue;
    }
}
