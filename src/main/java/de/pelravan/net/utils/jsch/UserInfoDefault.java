/*
 * Supplies JSch with credentials and answers through JFace dialogs on the given shell. JSch calls
 * a prompt method first and, if it returns true, reads the value through the matching getter, so a
 * getter returns null until its prompt has been confirmed once.
 */
package de.pelravan.net.utils.jsch;

import com.jcraft.jsch.UserInfo;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class UserInfoDefault implements UserInfo {

    /**
     * Set only by a confirmed password prompt, so a cancelled prompt leaves the previous value in
     * place.
     */
    private String    password   = null;
    private String    passphrase = null;
    private Shell     shell;

    public UserInfoDefault(Shell shell) {
        this.shell = shell;
    }

    @Override
    public String getPassphrase() {
        return passphrase;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public boolean promptPassphrase(String message) {
        // With no initial text and no validator, any input is accepted on OK, even an empty one.
        InputDialog inputDialog = new InputDialog(shell, "Input", message, null, null);
        if (inputDialog.open() == Window.OK) {
            passphrase = inputDialog.getValue();
            return true;
        }
        // Cancelling or closing the dialog returns false, which JSch treats as the user declining
        // to give a passphrase.
        return false;
    }

    @Override
    public boolean promptPassword(String message) {
        InputDialog inputDialog = new InputDialog(shell, "Input", message, null, null);
        if (inputDialog.open() == Window.OK) {
            password = inputDialog.getValue();
            return true;
        }
        return false;
    }

    @Override
    public boolean promptYesNo(String message) {
        // OK gives true, while Cancel or closing gives false, e.g. when JSch asks whether to
        // accept an unknown host key.
        return MessageDialog.openConfirm(shell, "Confirm", message);
    }

    @Override
    public void showMessage(String message) {
        MessageDialog.openInformation(shell, "Message", message);
    }
}
