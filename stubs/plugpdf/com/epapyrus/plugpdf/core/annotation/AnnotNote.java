// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;

/** A sticky note at a point of the page, with a title and contents. */
public class AnnotNote extends BaseAnnot {

    /** Side of the note icon, in page units. */
    public static final float SIZE = 24f;

    private final PointF pos;
    private String title;
    private String contents;

    public AnnotNote(PointF pos, String title, String contents) {
        super(BaseAnnotTool.AnnotToolType.NOTE.name());
        this.pos = pos;
        this.title = title;
        this.contents = contents;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public void setContents(String contents) {
        this.contents = contents;
        changed();
    }

    public PointF getPos() {
        return pos;
    }

    public RectF getBBox() {
        return new RectF(pos.x, pos.y, pos.x + SIZE, pos.y + SIZE);
    }
}
