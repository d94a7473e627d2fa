// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.annotation;

import android.graphics.Color;
import android.graphics.RectF;

/** Common part of the highlight, underline and strikeout annotations: a colour and the marked text areas. */
public abstract class AnnotTextMarkup extends BaseAnnot {

    private final int color;
    private final RectF[] rects;

    protected AnnotTextMarkup(String type, int color, RectF[] rects) {
        super(type);
        this.color = color;
        this.rects = rects;
    }

    /** alpha, red, green, blue */
    public int[] getARGB() {
        return new int[] {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
    }

    public RectF getBBox() {
        RectF box = new RectF(rects.length > 0 ? rects[0] : new RectF());
        for (RectF rect : rects) {
            box.union(rect);
        }
        return box;
    }

    public RectF[] getRects() {
        return rects;
    }
}
