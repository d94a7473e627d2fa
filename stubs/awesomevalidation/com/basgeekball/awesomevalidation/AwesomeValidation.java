/*
 * Stand-in for com.basgeekball.awesomevalidation.AwesomeValidation, which no registry here serves:
 * a small working replacement with only the members the app calls. Each field is checked against
 * its pattern (the whole text must match); a field that fails shows its message as the EditText's
 * error (ValidationStyle.BASIC).
 */
package com.basgeekball.awesomevalidation;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {
    private final List<EditText> fields = new ArrayList<>();
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    /**
     * The style is ignored here; the library picks its validator from it.
     */
    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(EditText editText, String regex, String errMsg) {
        addValidation(editText, Pattern.compile(regex), errMsg);
    }

    public void addValidation(EditText editText, Pattern pattern, String errMsg) {
        fields.add(editText);
        patterns.add(pattern);
        messages.add(errMsg);
    }

    public boolean validate() {
        boolean valid = true;
        for (EditText field : fields) {
            field.setError(null);
        }
        for (int i = 0; i < fields.size(); i++) {
            EditText field = fields.get(i);
            if (!patterns.get(i).matcher(field.getText().toString()).matches()) {
                if (field.getError() == null) {
                    field.setError(messages.get(i));
                }
                valid = false;
            }
        }
        return valid;
    }
}
