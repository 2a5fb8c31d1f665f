// Stand-in for the AndroidAutoSize library (not served by any registry): CancelAdapt is the marker
// an Activity implements to opt out of screen-size adaptation. The stand-in adapts nothing, so the
// marker has no effect.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
