/*
 * Stand-in for com.basgeekball.awesomevalidation.ValidationStyle (library not served here):
 * the one style the app uses.
 */
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
