package com.landafen.Common;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landafen.MyApplication;

/**
 * Puts the app's fonts on the texts of a screen.
 */
public class FontType {

    private MyApplication app;

    public FontType(MyApplication app) {
        this.app = app;
    }

    /**
     * Sets the normal font on every text under the view, and the bold font where a text is bold.
     */
    public void setFontType(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFontType(group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface typeface = textView.getTypeface();
            boolean isBold = typeface != null && typeface.isBold();
            textView.setTypeface(isBold ? app.getBoldFontType() : app.getNormalFontType());
        }
    }
}
