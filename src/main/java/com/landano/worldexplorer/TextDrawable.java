package com.landano.worldexplorer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A Drawable that draws a text, centred in its bounds, such as a font glyph used as an icon.
 */
public class TextDrawable extends Drawable {

	private final Context context;
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private CharSequence text = "";
	private Layout.Alignment textAlign = Layout.Alignment.ALIGN_NORMAL;
	private ColorStateList textColors = ColorStateList.valueOf(Color.BLACK);
	private StaticLayout textLayout;

	public TextDrawable(Context context) {
		this.context = context;
		measure();
	}

	public void setTextSize(int unit, float size) {
		textPaint.setTextSize(TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics()));
		measure();
	}

	public void setTextAlign(Layout.Alignment align) {
		textAlign = align;
		measure();
	}

	public void setTypeface(Typeface typeface) {
		textPaint.setTypeface(typeface);
		measure();
	}

	public void setText(CharSequence text) {
		this.text = text;
		measure();
	}

	public void setTextColor(ColorStateList colors) {
		textColors = colors;
		onStateChange(getState());
	}

	private void measure() {
		int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
		textLayout = new StaticLayout(text, textPaint, width, textAlign, 1.0f, 0.0f, false);
		invalidateSelf();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		int color = textColors.getColorForState(state, textColors.getDefaultColor());
		if (color == textPaint.getColor()) {
			return false;
		}
		textPaint.setColor(color);
		invalidateSelf();
		return true;
	}

	@Override
	public boolean isStateful() {
		return textColors.isStateful();
	}

	@Override
	public int getIntrinsicWidth() {
		return textLayout.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return textLayout.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.save();
		canvas.translate(bounds.exactCenterX() - textLayout.getWidth() / 2f, bounds.exactCenterY() - textLayout.getHeight() / 2f);
		textLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		textPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		textPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
