/*
 * Draws a filled shape, a rectangle by default or an oval, in one color, with text centered on it
 * and an optional darker border. A Builder holds every setting with defaults, and build copies
 * them into the drawable's final fields. The interfaces the Builder implements narrow which
 * methods a chained call can reach next. At draw time a width, height or font size of -1 falls
 * back to the bounds, with the font set to half the shorter side.
 */
package com.jalvotec;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A simple {@link android.graphics.drawable.Drawable} that draws text with a solid color background
 * <p/>
 */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint;
    private final Paint borderPaint;
    /**
     * Typed as RectShape so it can hold a plain, oval or rounded rectangle; drawBorder branches on
     * the subclass.
     */
    private final RectShape shape;
    private final int fontSize,color,borderWidth,width,height;
    private final float radius;

    private TextDrawable(Builder builder) {
        super(builder.shape);

        // shape properties
        shape = builder.shape;
        width = builder.width;
        height = builder.height;
        radius = builder.borderRadius;


        // text and color
        text = builder.upperCase ? builder.text.toUpperCase() : builder.text;
        color = builder.color;

        fontSize = builder.fontSize;


        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(builder.borderWidth);

        // border paint
        borderWidth = builder.borderWidth;
        borderPaint = new Paint();
        borderPaint.setColor(darkenColor(color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        // drawable paint color
        Paint paint = getPaint();
        paint.setColor(color);
        
    }

    public static IBuilder builder() {
        return new Builder();
    }


    /**
     * Scales each RGB channel to 90% and truncates, returning an opaque color. Gray 136,136,136
     * becomes 122,122,122.
     */
    private int darkenColor(int color) {
        return Color.rgb((int)(Color.red(color) * 0.9f), (int)(Color.green(color) * 0.9f),(int)(Color.blue(color)* 0.9f));
    }

    @Override
    public void draw(Canvas canvas) {
        // The superclass fills the shape using the paint color set in the constructor. The border
        // and the text are drawn on top of it.
        super.draw(canvas);
        Rect r = getBounds();

        // draw border
        if (borderWidth > 0) {
            drawBorder(canvas);
        }

        // Saves the canvas before moving the origin to the top-left of the bounds, so the text
        // coordinates are relative to the bounds. restoreToCount undoes the move.
        int count = canvas.save();
        canvas.translate(r.left, r.top);

        // draw text
        int wid = (width < 0) ? r.width() : width;
        int hgt = (height < 0) ? r.height() : height;

        // An unset font size is half the shorter side, so bounds of 96 by 80 give 40.
        int fsize = (fontSize < 0) ? (Math.min(wid, hgt) / 2) : fontSize;
        textPaint.setTextSize(fsize);
        // Centers the text vertically. Ascent is negative, so with an ascent of -30 and a descent
        // of 8 the baseline sits 11 pixels below the middle.
        canvas.drawText(text, wid / 2, hgt / 2 - ((textPaint.descent() + textPaint.ascent()) / 2),
                textPaint);

        canvas.restoreToCount(count);
    }

    private void drawBorder(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // Insets by half the stroke so the border lies inside the bounds. Integer division rounds
        // an odd width down, so a width of 5 insets by 2.
        rect.inset(borderWidth/2, borderWidth/2);

        // OvalShape and RoundRectShape are both RectShape subclasses, so each is tested before
        // falling back to a plain rectangle.
        if (shape instanceof OvalShape) {
            canvas.drawOval(rect, borderPaint);
        }

        else if (shape instanceof RoundRectShape) {
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }

        else {
            canvas.drawRect(rect, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter reach only the text paint; the filled shape keeps its own
        // paint.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Returns -1 when no width was set, which Drawable reads as no intrinsic size.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public interface IConfig {
        IConfig setHeight(int height);
        IConfig setWidth(int width);
        IBuilder asBuilder();
    }

    /**
     * Declares nothing, so the IShape returned by useOval ends a chain.
     */
    public interface IShape {

    }

    public interface IBuilder {
        IConfig asConfig();
        TextDrawable buildRound(String text, int color);
    }

    public static class Builder implements IShape, IConfig, IBuilder {

    	private Builder() {
    	    super();
    	}

    	private String text;

    	private int color;
    	
    	public int textColor;

    	private int borderWidth;

    	private int width;

    	private int height;

    	private Typeface typeface;
    	
    	public float borderRadius;

    	private int fontSize;

    	private boolean bold;

    	private boolean upperCase;

    	private RectShape shape;

    	{
    		// Defaults: a width, height or font size of -1 means it is taken from the bounds, and
    		// a border width of 0 means no border.
    		text = "";
    		color = Color.GRAY;
    		textColor = Color.WHITE;
    		borderWidth = 0;
    		height = -1;
    		width = -1;
    		shape = new RectShape();
    		typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    		fontSize = -1;
    		bold = false;
    		upperCase = false;
    	}

    	@Override
    	public IBuilder asBuilder() {
    	    return this;
    	}

    	public IShape useOval() {
  	      shape = new OvalShape();
  	      return this;

      	}

        @Override
        public IConfig setHeight(int height) {
          this.height = height;
          return this;
        }

        @Override
        public IConfig setWidth(int width) {
          this.width = width;
          return this;
        }

        @Override
        public IConfig asConfig() {
          return this;
        }

    	@Override
    	public TextDrawable buildRound(String text, int color) {
    	    // Switches this builder to an oval, which stays in effect for any later build from the
    	    // same builder.
    	    useOval();
    	    return build(text, color);
    	}
    	
    	public TextDrawable build(String text, int color) {
    	    this.color = color;
    	    this.text = text;
    	    // The drawable reads every setting from this builder at construction. Later changes to
    	    // the builder do not alter it.
    	    return new TextDrawable(this);
    	  }
}

}
