/*
 * Checks that UserInfoDefault asks for passwords, passphrases and yes/no answers, and shows
 * messages, through SWT dialogs opened over a shell, keeping the last confirmed password. Before
 * each prompt the test schedules a timer on the UI thread. Once a dialog has opened, the timer
 * fills the dialog's first text field and presses a button chosen by its label. The prompt call
 * blocks while its dialog is open, and the display keeps running that timer meanwhile.
 */
package de.pelravan.net.utils.jsch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Needs a display: the README's test command runs it under Xvfb.
 */
public class UserInfoDefaultTest {
    private Display display;
    private Shell shell;

    /**
     * Once the next dialog is open, types p_text into its first text field (if p_text is not null)
     * and presses the button labelled p_button.
     */
    private void answer(final String p_text, final String p_button) {
        // If no dialog is open yet, the timer re-arms itself every 200 ms; the test's 60 second
        // timeout ends a wait that never finds one.
        display.timerExec(200, () -> {
            Shell[] dialogs = shell.getShells();
            if (dialogs.length == 0) {
                answer(p_text, p_button);
            } else {
                press(dialogs[0], new String[] {p_text}, p_button);
            }
        });
    }

    /**
     * Walks the widget tree depth first. The text sits in a one-element array so that nested calls
     * share it, and only the first Text found is filled. It returns true once the button has been
     * pressed, which stops the walk.
     */
    private static boolean press(Composite p_parent, String[] p_text, String p_button) {
        for (Control c : p_parent.getChildren()) {
            if (c instanceof Text && p_text[0] != null) {
                ((Text)c).setText(p_text[0]);
                p_text[0] = null;
            } else if (c instanceof Button && p_button.equals(((Button)c).getText())) {
                // Sending a Selection event acts as a click on the button.
                c.notifyListeners(SWT.Selection, new Event());
                return true;
            } else if (c instanceof Composite && press((Composite)c, p_text, p_button)) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 60000)
    public void promptsAnsweredInDialogs() {
        display = new Display();
        shell = new Shell(display);
        try {
            UserInfoDefault info = new UserInfoDefault(shell);
            answer("secret", IDialogConstants.OK_LABEL);
            assertTrue(info.promptPassword("Password for kurt@127.0.0.1"));
            assertEquals("secret", info.getPassword());
            answer("other", IDialogConstants.CANCEL_LABEL);
            assertFalse(info.promptPassword("Password for kurt@127.0.0.1"));
            // Cancel leaves the earlier password in place.
            assertEquals("secret", info.getPassword());

            answer("phrase", IDialogConstants.OK_LABEL);
            assertTrue(info.promptPassphrase("Passphrase for key"));
            assertEquals("phrase", info.getPassphrase());

            answer(null, IDialogConstants.OK_LABEL);
            assertTrue(info.promptYesNo("Accept the host key?"));
            answer(null, IDialogConstants.OK_LABEL);
            info.showMessage("Logged in");
        } finally {
            // Disposing the display in finally also frees the shell and any dialog still open
            // after a failed assertion.
            display.dispose();
        }
    }
}
