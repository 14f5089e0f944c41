/*
 * Routes an information message through whichever DialogDisplayer the default lookup provides, so
 * a registered replacement can capture it.
 */
package com.sun.enterprise.tools.studio.j2ee.ui;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Messages shown to the user.
 */
public class Util {

    public static void showInformation(String message) {
        DialogDisplayer.getDefault().notify(
            new NotifyDescriptor.Message(message, NotifyDescriptor.INFORMATION_MESSAGE));
    }
}
