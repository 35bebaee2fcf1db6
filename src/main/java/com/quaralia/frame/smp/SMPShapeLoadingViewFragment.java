/*
 * Builds a loading page from a custom view that draws a bouncing shape with a shadow, and places a
 * text label under it. A ValueAnimator runs from 0 to 1 and back without end. Each update stores
 * the value in height and asks for a redraw, and each repeat that ends at the ground moves shape
 * on to the next of circle, square and triangle. The animator starts when the view is attached to
 * a window and is cancelled when it is detached, so a removed view stops animating.
 */
package com.quaralia.frame.smp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.utils.DensityUtil;

/**
 * 仿58同城的loading控件：圆、方、三角轮流上下跳动，落地时换形状，地面的影子随高度缩放。
 */
public class SMPShapeLoadingViewFragment extends SMPBaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The view is 60 by 120 dp. onDraw takes the shape size from the width (half of it), and
        // this 1:2 ratio leaves vertical room for the bounce.
        layout.addView(new ShapeLoadingView(getContext()), new LinearLayout.LayoutParams(
                DensityUtil.dip2px(getContext(), 60), DensityUtil.dip2px(getContext(), 120)));
        TextView tvLoading = new TextView(getContext());
        tvLoading.setText("加载中...");
        layout.addView(tvLoading);
        setLayout(layout);
    }

    /**
     * 跳动的形状。动画值0为落地、1为最高点；每次落地换下一个形状。
     */
    static class ShapeLoadingView extends View {
        /**
         * Indexed by shape, so there must be one color for each shape value 0..2.
         */
        static final int[] COLORS = {Color.rgb(0xE8, 0x4E, 0x40), Color.rgb(0x5A, 0xB1, 0xEF),
                Color.rgb(0x55, 0xC3, 0x55)};

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path path = new Path();
        final RectF rect = new RectF();
        /**
         * With REVERSE mode the value goes 0 to 1, then 1 to 0, and so on, each leg lasting 500
         * ms.
         */
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        /**
         * Stays in 0..2 through the modulo in onAnimationRepeat. 0 draws a circle, 1 a square, and
         * any other value a triangle.
         */
        int shape;
        /**
         * The latest animated value: 0 is on the ground and 1 is the top of the bounce.
         */
        float height;

        ShapeLoadingView(Context context) {
            super(context);
            animator.setDuration(500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    height = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    // REVERSE模式下每两次重复有一次是落地
                    if (height < 0.5f) {
                        // At a repeat boundary height is close to 0 or to 1, so comparing it with
                        // 0.5 tells a landing from a peak. After a falling 1-to-0 leg the shape
                        // moves on; after a rising leg it stays.
                        shape = (shape + 1) % 3;
                    }
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            animator.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            animator.cancel();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The shape is half the view's width, so a view 120 px wide draws a shape 60 px wide.
            float size = getWidth() / 2f;
            float shadowY = getHeight() - size / 4;
            // Worked through for a 120×240 px view (size 60): top = (240 - 90) × (1 - height). On
            // the ground top is 150, so the shape ends at 210, just above the shadow centred at
            // 225. At the peak top is 0.
            float top = (getHeight() - size * 1.5f) * (1 - height);
            float left = (getWidth() - size) / 2;

            // 影子：越高越小
            float shadowHalf = size / 2 * (1 - height * 0.6f);
            // The shadow's half-width shrinks linearly from size/2 on the ground to 40% of that at
            // the peak (30 px down to 12 px for size 60), while its height stays size/4. It is
            // black at about a quarter opacity.
            paint.setColor(Color.argb(0x40, 0, 0, 0));
            rect.set(getWidth() / 2f - shadowHalf, shadowY - size / 8, getWidth() / 2f + shadowHalf,
                    shadowY + size / 8);
            canvas.drawOval(rect, paint);

            // The shadow and the shape share one paint, so its color is set again before the shape
            // is drawn.
            paint.setColor(COLORS[shape]);
            switch (shape) {
                case 0:
                    canvas.drawCircle(left + size / 2, top + size / 2, size / 2, paint);
                    break;
                case 1:
                    canvas.drawRect(left, top, left + size, top + size, paint);
                    break;
                default:
                    // The path field is reused every frame, and reset clears the previous frame's
                    // triangle before the new one is traced.
                    path.reset();
                    path.moveTo(left + size / 2, top);
                    path.lineTo(left + size, top + size);
                    path.lineTo(left, top + size);
                    path.close();
                    canvas.drawPath(path, paint);
                    break;
            }
        }
    }
}
