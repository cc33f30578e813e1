package com.torvevio.eventoride.Utilities.Gradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is painted through a gradient with a light band; Shimmer moves the band
 * across the text by setting gradientX.
 */
public class ShimmerTextView extends TextView {

    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;
    private float gradientX;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int base = getCurrentTextColor();
        // The band is one text width wide and starts just left of the text.
        gradient = new LinearGradient(-w, 0, 0, 0, new int[]{base, Color.parseColor("#FFEB3B"), base},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradient != null) {
            matrix.setTranslate(gradientX, 0);
            gradient.setLocalMatrix(matrix);
        }
        super.onDraw(canvas);
    }
}
