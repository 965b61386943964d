/*
 * Event whose trailer name sits in a public final field, so it has no getter.
 */
package eu.ralvara.app.event;

/**
 * A trailer name for the login screen, read through its public field.
 */
public class LoginTrailerNameEvent {

    public final String mTrailername;

    public LoginTrailerNameEvent(String trailername) {
        mTrailername = trailername;
    }
}
