/*
 * getDefault hands out one shared instance, so any code can broadcast a change to every registered
 * listener. ChangeSupport calls each listener directly on the thread that calls fireChange.
 */
package com.sun.enterprise.tools.studio.j2ee.runtime.nodes;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;

/**
 * Announces that the server's objects changed, so that the expanded server nodes reload.
 */
public class PropChanger {

    private static final PropChanger DEFAULT = new PropChanger();

    private final ChangeSupport changes = new ChangeSupport(this);

    public static PropChanger getDefault() {
        return DEFAULT;
    }

    public void addChangeListener(ChangeListener listener) {
        changes.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changes.removeChangeListener(listener);
    }

    public void fireChange() {
        changes.fireChange();
    }
}
