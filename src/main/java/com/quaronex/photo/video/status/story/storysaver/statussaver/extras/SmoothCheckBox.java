/*
 * A plain AppCompat checkbox with its own listener interface, whose callback receives the
 * SmoothCheckBox itself instead of a CompoundButton. The listener is adapted onto the framework
 * one.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The selection checkbox of the grid rows. Its listener hears every change of the checked state,
 * also those made through setChecked.
 */
public class SmoothCheckBox extends AppCompatCheckBox {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overloads the framework setter, since the parameter type differs. Calling it replaces
     * whatever listener either setter installed before.
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // A null listener clears the framework listener instead of wrapping null, so no callback
        // runs afterwards.
        if (listener == null) {
            super.setOnCheckedChangeListener(null);
            return;
        }
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Passes SmoothCheckBox.this rather than buttonView, so callers need no cast.
                listener.onCheckedChanged(SmoothCheckBox.this, isChecked);
            }
        });
    }
}
