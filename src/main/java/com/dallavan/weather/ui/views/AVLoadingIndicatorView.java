/*
 * Draws eight dots on a circle and redraws itself every 100 ms. The brightest dot is derived from
 * the uptime clock, so it advances one step per 100 ms with no animation state kept between
 * frames.
 */
package com.dallavan.weather.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: a ring of dots whose brightest dot turns round while the view is shown.
 */
public class AVLoadingIndicatorView extends View {
    private static final int DOTS = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#1976D2"));
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The dot radius is a fifth of the half-size and the ring leaves one dot radius free, so
        // dots stay inside the view: a 100x100 view gives dots of radius 10 on a ring of radius
        // 40.
        float dot = Math.min(cx, cy) / 5f;
        float radius = Math.min(cx, cy) - dot;
        // Advances once every 100 ms and wraps within 0..7.
        int head = (int) (SystemClock.uptimeMillis() / 100 % DOTS);
        // A dot k steps behind the head gets alpha 255 - 200*k/8 in integer math: 255 for the
        // head, 230 for the next, 80 for the last.
        for (int i = 0; i < DOTS; i++) {
            // Dot 0 sits at the top (sin 0, -cos 0) and indices run clockwise because screen y
            // grows downward.
            double angle = 2 * Math.PI * i / DOTS;
            // The head dot is opaque; the dots behind it fade out.
            paint.setAlpha(255 - 200 * ((head - i + DOTS) % DOTS) / DOTS);
            canvas.drawCircle(cx + radius * (float) Math.sin(angle), cy - radius * (float) Math.cos(angle), dot, paint);
        }
        // Each frame schedules the next from onDraw, so the loop runs while the view is drawn; a
        // GONE view is not drawn, which stops it.
        postInvalidateDelayed(100);
    }
}
