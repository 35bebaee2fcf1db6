/*
 * Draws a three-by-three grid of black dots spread evenly over the view and logs each down, move
 * and up touch action it receives, acting as its own touch listener from the constructor.
 */
package com.quaralia.frame.smp.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.utils.DensityUtil;

public class EpointGestureView extends View implements View.OnTouchListener {
    public static final String TAG = "EpointGestureView";

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EpointGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.BLACK);
        // Each gap is one sixth of the view, and dots sit at one, three and five gaps, so the
        // outer dots are one gap in from the edges.
        int yGap = getHeight()/6;
        int xGap = getWidth()/6;

        int radius = DensityUtil.dip2px(AppUtil.getApplicationContext(),8);
        // 3x3 grid of points, centred in the odd sixths of the view
        for (int i = 0; i < 9; i++) {
            // The row index i / 3 of 0, 1 or 2 maps to 1, 3 or 5 gaps; for i = 4 the row and the
            // column both give 3, which is the centre dot.
            int y = (i / 3 + 1) * 2 - 1;
            canvas.drawCircle((i % 3 * 2 + 1) * xGap, y * yGap, radius, paint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG,"ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG,"ACTION_UP");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG,"ACTION_MOVE");
                break;
        }
        // Returning true consumes each event, so the later move and up events of the gesture keep
        // arriving here.
        return true;
    }

}
