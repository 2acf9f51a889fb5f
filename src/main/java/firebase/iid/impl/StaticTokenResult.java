/*
 * Immutable TokenResult that returns the token string it was built with.
 */
package firebase.iid.impl;

public final class StaticTokenResult implements TokenResult {
    public final String token;

    public StaticTokenResult(String token) {
        this.token = token;
    }

    @Override
    public final String getToken() {
        return this.token;
    }
}
