// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;

import java.util.ArrayList;

/** Free-hand strokes; each inner list is one stroke. */
public class AnnotInk extends BaseAnnot {

    private final ArrayList<ArrayList<PointF>> points;

    public AnnotInk(ArrayList<ArrayList<PointF>> points) {
        super(BaseAnnotTool.AnnotToolType.INK.name());
        this.points = points;
    }

    public RectF getBBox() {
        RectF box = null;
        for (ArrayList<PointF> stroke : points) {
            for (PointF p : stroke) {
                if (box == null) {
                    box = new RectF(p.x, p.y, p.x, p.y);
                } else {
                    box.union(p.x, p.y);
                }
            }
        }
        return box == null ? new RectF() : box;
    }

    public ArrayList<ArrayList<PointF>> getPointContainer() {
        return points;
    }
}
