// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core;

public class PlugPDFException extends Exception {

    public PlugPDFException(String message) {
        super(message);
    }

    public static class InvalidLicense extends PlugPDFException {
        public InvalidLicense(String message) {
            super(message);
        }
    }
}
