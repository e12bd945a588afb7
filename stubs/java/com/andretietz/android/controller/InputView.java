// Stand-in for the controller library's input view: it reports a button code to its listener.
package com.andretietz.android.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class InputView extends View {

    public interface InputEventListener {
        void onInputEvent(View view, int buttonCode);
    }

    private InputEventListener listener;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnButtonListener(InputEventListener listener) {
        this.listener = listener;
    }

    protected void report(int buttonCode) {
        if (listener != null) listener.onInputEvent(this, buttonCode);
    }
}
