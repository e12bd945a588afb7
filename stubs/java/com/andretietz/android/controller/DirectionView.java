// Stand-in for the controller library's eight-way pad. A touch reports its direction as one bit of
// the low byte, clockwise from the right: 1 right, 2 down-right, 4 down, 8 down-left, 16 left,
// 32 up-left, 64 up, 128 up-right.
package com.andretietz.android.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DirectionView extends InputView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 8; i++) {
            double angle = Math.toRadians(45 * i);
            canvas.drawCircle(cx + (float) Math.cos(angle) * radius * 0.7f, cy + (float) Math.sin(angle) * radius * 0.7f, radius / 10, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
            int direction = (int) Math.round((angle + 360) / 45) % 8;
            report(1 << direction);
        }
        return true;
    }
}
