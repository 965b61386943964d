/*
 * Event that holds one LoginState, as distinct from LoginEvent, which reports the outcome of a
 * login attempt.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.LoginState;

/**
 * The login state of a Response.
 */
public class LoginStateEvent {

    private final LoginState mLoginState;

    public LoginStateEvent(LoginState loginState) {
        mLoginState = loginState;
    }

    public LoginState getLoginState() {
        return mLoginState;
    }
}
