/*
 * Draws a span of text in a font loaded from the assets' fonts/ folder. Each font name is loaded
 * once into a shared static map, and every later span with that name reuses the same Typeface.
 * Both measuring and drawing set that font and turn on subpixel text, so the measured size matches
 * the drawn size.
 */
package com.ixlenor.caladbolgii.canondemo.Utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies a font from the assets' fonts/ folder to a span of text, e.g. an action bar title.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private Typeface typeface;

    public TypefaceSpan(Context context, String typefaceName) {
        // The lock stops two threads that build spans at once from both loading and storing the
        // same font.
        synchronized (typefaces) {
            typeface = typefaces.get(typefaceName);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + typefaceName);
                typefaces.put(typefaceName, typeface);
            }
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
