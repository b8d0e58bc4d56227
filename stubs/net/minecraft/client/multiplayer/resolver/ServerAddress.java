// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static ServerAddress parseString(String text) {
        String value = text == null ? "" : text.trim();
        int colon = value.lastIndexOf(':');
        if (colon > 0) {
            try {
                return new ServerAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
            } catch (NumberFormatException ignored) {
                // Falls through to the default port.
            }
        }
        // Bad input still yields an address here, while vanilla returns its invalid address.
        return new ServerAddress(value, 25565);
    }
}
