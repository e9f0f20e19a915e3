// Stand-in for the BubbleSeekBar library's BubbleSeekBar: a plain SeekBar (no bubble) whose
// progress changes and touch start / end are reported through BubbleSeekBar.b.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    /** Progress listener; progressFloat is the same progress as a float. */
    public interface b {
        /** Every progress change, by the user or by setProgress. */
        void a(int progress, float progressFloat);

        /** The user lifted the finger (stop of tracking). */
        void b(int progress, float progressFloat);

        /** A touch started (start of tracking). */
        void c(int progress, float progressFloat);
    }

    private b listener;

    public BubbleSeekBar(Context context) {
        super(context);
        init();
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.a(progress, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.c(getProgress(), getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.b(getProgress(), getProgress());
                }
            }
        });
    }

    public void setOnProgressChangedListener(b listener) {
        this.listener = listener;
    }
}
