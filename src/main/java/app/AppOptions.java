/*
 * Immutable pair of app id and sender id that each AppInstance carries.
 */
package app;

public final class AppOptions {
    public final String appId;
    public final String senderId;

    public AppOptions(String appId, String senderId) {
        this.appId = appId;
        this.senderId = senderId;
    }
}
