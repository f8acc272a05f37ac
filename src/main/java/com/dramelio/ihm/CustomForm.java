/*
 * Holds the form's fields keyed by name in insertion order, and answers whether every field is
 * complete and which ones are not.
 */
package com.dramelio.ihm;

import java.util.LinkedHashMap;

public class CustomForm extends LinkedHashMap<String, SuggestView<?>> {
    private static final long serialVersionUID = 1L;

    public boolean isComplete() {
        for (SuggestView<?> suggestView : this.values()) {
            if (!suggestView.isComplete())
                return false;
        }
        return true;
    }

    /**
     * Adds a newline and "- hint" for each incomplete field in insertion order. The result is
     * empty when all fields are complete and otherwise starts with a newline.
     */
    public String errorFieldsMessage() {
        String message = "";
        for (SuggestView<?> suggestView : this.values()) {
            if (!suggestView.isComplete()) {
                message += "\n";
                message += "- " + suggestView.getHint();
            }
        }
        return message;
    }
}
