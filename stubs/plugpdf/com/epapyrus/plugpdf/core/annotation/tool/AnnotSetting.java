// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.annotation.tool;

import java.util.EnumMap;

/** Line width and colour per annotation tool, shared by the whole process. */
public final class AnnotSetting {

    private static AnnotSetting instance;

    private final EnumMap<BaseAnnotTool.AnnotToolType, Integer> widths = new EnumMap<>(BaseAnnotTool.AnnotToolType.class);
    private final EnumMap<BaseAnnotTool.AnnotToolType, Integer> colors = new EnumMap<>(BaseAnnotTool.AnnotToolType.class);

    private AnnotSetting() {
    }

    public static synchronized AnnotSetting instance() {
        if (instance == null) {
            instance = new AnnotSetting();
        }
        return instance;
    }

    public void setLineWidth(int width, BaseAnnotTool.AnnotToolType type) {
        widths.put(type, width);
    }

    public void setLineColor(int color, BaseAnnotTool.AnnotToolType type) {
        colors.put(type, color);
    }
}
