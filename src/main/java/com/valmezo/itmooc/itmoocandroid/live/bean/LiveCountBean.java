/*
 * Holds two long counters, totalLive and myLive, which start at zero and change only through their
 * setters.
 */
package com.valmezo.itmooc.itmoocandroid.live.bean;

public class LiveCountBean {
    private long totalLive = 0;
    private long myLive = 0;

    public long getTotalLive() {
        return totalLive;
    }

    public void setTotalLive(long totalLive) {
        this.totalLive = totalLive;
    }

    public long getMyLive() {
        return myLive;
    }

    public void setMyLive(long myLive) {
        this.myLive = myLive;
    }
}
