// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.annotation.tool;

/** An annotation tool of the viewer. */
public abstract class BaseAnnotTool {

    public enum AnnotToolType {
        HIGHLIGHT, UNDERLINE, STRIKEOUT, INK, NOTE, TEXTSELECT
    }

    public abstract AnnotToolType getType();
}
