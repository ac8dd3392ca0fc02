package com.hp.swa.command;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * The class implements the Authenticator interface as needed for http proxy authentication.
 */

public class ProxyAuthenticator extends Authenticator {
    private String user;
    private String pass = "";

    /**
     * Expects "user:password" and splits at the first ':', so the password may itself contain ':'.
     */
    public ProxyAuthenticator(String user_pass) {
        this.user = user_pass;
        int pos = user_pass.indexOf(':');
        // With no ':' or a leading ':', the whole string becomes the user and pass stays empty.
        if (pos > 0) {
            this.user = user_pass.substring(0, pos);
            this.pass = user_pass.substring(pos + 1);
        }
    }

    /**
     * Called by the JDK when a connection needs credentials.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, pass.toCharArray());
    }
}
