/*
 * Mutable settings holder with snake_case public fields, defaulting to an empty video path, "en",
 * and both friend notifications on.
 */
package dorneno.ddrx.client.cloudclient;

/**
 * DTO für übertragene Einstellungen.
 */
public final class CloudClientTransferSettings {
    public String background_video_path = "";
    public String language = "en";
    public Boolean notify_friend_online = Boolean.TRUE;
    public Boolean notify_friend_activity = Boolean.TRUE;
}
