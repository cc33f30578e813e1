/*
 * Contract for a text effect that an HTextView sets up, resets to given text, animates to new text
 * and draws.
 */
package com.torvevio.eventoride.Utilities.Gradient;

import android.graphics.Canvas;
import android.util.AttributeSet;

public interface IHText {
	void init(HTextView hTextView, AttributeSet attrs, int defStyleAttr);
	void reset(CharSequence text);
	void animateText(CharSequence text);
	void onDraw(Canvas canvas);
}
