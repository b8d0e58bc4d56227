/*
 * Immutable record of one chat line: the original component, its plain text, the sender parsed
 * from it, whether the line is the player's own or names the player, and three timestamps.
 */
package dorneno.ddrx.client.module.impl.customchat;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class CustomChatEntry {
    private final Component content;
    private final String plainText;
    @Nullable
    private final String senderName;
    private final boolean ownMessage;
    private final boolean mentionsLocalPlayer;
    /**
     * Wall-clock milliseconds; for lines copied from vanilla chat this is estimated from their
     * tick age.
     */
    private final long sentAtMillis;
    /**
     * Taken from System.nanoTime; CustomChatHistory backdates it by one second for entries that
     * should skip their fade-in.
     */
    private final long createdNanos;
    /**
     * GUI tick count when the entry was added; seeded lines keep the vanilla added time.
     */
    private final int addedTick;

    public CustomChatEntry(Component content, String plainText, @Nullable String senderName, boolean ownMessage,
                           boolean mentionsLocalPlayer, long sentAtMillis, long createdNanos, int addedTick) {
        this.content = content;
        this.plainText = plainText;
        this.senderName = senderName;
        this.ownMessage = ownMessage;
        this.mentionsLocalPlayer = mentionsLocalPlayer;
        this.sentAtMillis = sentAtMillis;
        this.createdNanos = createdNanos;
        this.addedTick = addedTick;
    }

    public Component content() {
        return content;
    }

    public String plainText() {
        return plainText;
    }

    @Nullable
    public String senderName() {
        return senderName;
    }

    public boolean ownMessage() {
        return ownMessage;
    }

    public boolean mentionsLocalPlayer() {
        return mentionsLocalPlayer;
    }

    public long sentAtMillis() {
        return sentAtMillis;
    }

    public long createdNanos() {
        return createdNanos;
    }

    public int addedTick() {
        return addedTick;
    }
}
