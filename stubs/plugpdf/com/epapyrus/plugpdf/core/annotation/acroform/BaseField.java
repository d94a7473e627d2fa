// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.annotation.acroform;

/** A form field of a page. The stand-in reads no form fields, so its lists are always empty. */
public abstract class BaseField {
}
