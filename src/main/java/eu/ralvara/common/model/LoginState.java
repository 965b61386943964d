/*
 * Immutable pairing of a login outcome code with a message text.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

public class LoginState implements Serializable {

    public static enum LoginStateError {
        UNDEFINED,
        LOGIN_READY,
        NO_BOX_CONNECTION,
        ILLEGAL_BOX_CONFIG
    }

    private LoginStateError loginStateError;
    private String loginStateErrorMsg;

    public LoginState(LoginStateError loginStateError, String loginStateErrorMsg) {
        super();
        // Overwritten by the next line, so a null argument leaves the field null rather than
        // UNDEFINED.
        this.loginStateError = LoginStateError.UNDEFINED;
        this.loginStateError = loginStateError;
        this.loginStateErrorMsg = loginStateErrorMsg;
    }

    /**
     * True only for LOGIN_READY; UNDEFINED, the error codes and null all count as not ready.
     */
    public boolean isLoginReady() {
        return loginStateError == LoginStateError.LOGIN_READY;
    }

    public LoginStateError getLoginStateError() {
        return loginStateError;
    }

    public String getLoginStateErrorMsg() {
        return loginStateErrorMsg;
    }
}
