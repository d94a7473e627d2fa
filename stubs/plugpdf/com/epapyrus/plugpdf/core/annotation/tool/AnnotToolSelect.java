// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.annotation.tool;

import android.graphics.RectF;

import java.util.List;

/** The text selection tool. */
public class AnnotToolSelect extends BaseAnnotTool {

    @Override
    public AnnotToolType getType() {
        return AnnotToolType.TEXTSELECT;
    }

    public interface TextSelectListener {
        boolean onSelectedText(List<RectF> rects, String text);
    }
}
