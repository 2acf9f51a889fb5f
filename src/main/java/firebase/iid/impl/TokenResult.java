package firebase.iid.impl;

/**
 * Result of a token request, giving access to the token string.
 */
@Deprecated
public interface TokenResult {
    /**
     * Implementations return the token string carried by this result.
     */
    String getToken();
}
