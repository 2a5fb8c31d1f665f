// Stand-in for the CircleDialog library (not served by any registry): the dimension the app tunes.
// DIALOG_RADIUS is the corner radius, in dp, of every dialog shown afterwards.
package com.mylhyl.circledialog.res.values;

public final class CircleDimen {

    public static int DIALOG_RADIUS = 30;

    private CircleDimen() {
    }
}
