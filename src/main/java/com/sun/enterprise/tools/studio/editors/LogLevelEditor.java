package com.sun.enterprise.tools.studio.editors;

import java.beans.PropertyEditorSupport;

/**
 * Edits a logger module's level, picked from the levels that the server knows.
 */
public class LogLevelEditor extends PropertyEditorSupport {

    private static final String[] LEVELS = {
        "FINEST", "FINER", "FINE", "CONFIG", "INFO", "WARNING", "SEVERE", "OFF"
    };

    public String[] getTags() {
        return LEVELS;
    }

    public void setAsText(String text) {
        setValue(text);
    }
}
