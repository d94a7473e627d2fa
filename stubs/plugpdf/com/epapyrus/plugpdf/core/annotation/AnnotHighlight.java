// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.annotation;

import android.graphics.RectF;

import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;

public class AnnotHighlight extends AnnotTextMarkup {

    public AnnotHighlight(int color, RectF[] rects) {
        super(BaseAnnotTool.AnnotToolType.HIGHLIGHT.name(), color, rects);
    }
}
