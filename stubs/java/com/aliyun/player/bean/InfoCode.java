// Stand-in for the Aliyun player SDK (not served by any registry): the code of an InfoBean. The
// stand-in player only reports CurrentPosition, whose numeric value is 2.
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition(2);

    private final int value;

    InfoCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
