/*
 * Stand-in for com.basgeekball.awesomevalidation.utility.RegexTemplate (library not served here):
 * the one template the app uses, a text with at least one non-blank character.
 */
package com.basgeekball.awesomevalidation.utility;

public final class RegexTemplate {
    public static final String NOT_EMPTY = "(?s)^\\s*\\S+.*$";
}
