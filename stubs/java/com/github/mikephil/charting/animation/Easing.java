// Stand-in for the MPAndroidChart library (not served by any registry): the easing the app names for
// Chart.animateX. The stand-in charts do not animate.
package com.github.mikephil.charting.animation;

public final class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }

    private Easing() {
    }
}
