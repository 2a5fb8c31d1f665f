// Stand-in for the CircleDialog library (not served by any registry): the listener of the positive
// button of an input dialog. It gets the typed text and the clicked button; returning true closes the
// dialog, returning false keeps it open.
package com.mylhyl.circledialog.view.listener;

import android.view.View;

public interface OnInputClickListener {

    boolean onClick(String text, View v);
}
