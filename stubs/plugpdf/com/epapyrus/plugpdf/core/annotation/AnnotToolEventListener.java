// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.annotation;

import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;

public interface AnnotToolEventListener {

    void onTouchBegin(int x, int y, BaseAnnotTool tool);

    void onTouchMove(int x, int y, BaseAnnotTool tool);

    void onTouchEnd(int x, int y, BaseAnnotTool tool);

    /** A note is to be written or shown; returning true means the app shows its own box. */
    boolean onShowContentsBox(AnnotNote note);
}
