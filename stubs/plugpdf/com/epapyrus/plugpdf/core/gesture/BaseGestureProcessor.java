// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.gesture;

/** How the viewer reads touches: VIEW turns pages and zooms, EDIT drives the chosen annotation tool. */
public abstract class BaseGestureProcessor {

    public enum GestureType {
        VIEW, EDIT
    }
}
