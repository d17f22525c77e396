package com.landafen.Common;

/**
 * Reports a picked position: an icon's index, or the button of a dialog.
 */
public interface OnIndexCallBack {
    void onIndexFetched(int index);
}
