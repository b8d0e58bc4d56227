/*
 * Keeps a bounded, timestamped list of diagnostic events and mirrors each one to the mod logger.
 * It renders them, with the current compatibility status, into a text report that can be copied to
 * the clipboard. Every access to the list is synchronised on the list itself.
 */
package dorneno.ddrx.client.compat;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;

import dorneno.ddrx.DorneNo;

public final class DiagnosticsLog {

    private static final int MAX_LINES = 200;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());

    private DiagnosticsLog() {}

    public static void note(String message) {
        // Null or blank messages are dropped and not logged.
        if (message == null || message.isBlank()) {
            return;
        }
        String line = "[" + LocalTime.now().format(TIME) + "] " + message;
        synchronized (LINES) {
            LINES.add(line);
            // Trims from the front, so only the 200 newest lines stay.
            while (LINES.size() > MAX_LINES) {
                LINES.remove(0);
            }
        }
        DorneNo.LOGGER.info("[DorneNo][diag] {}", message);
    }

    public static String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("DorneNo diagnostics\n");
        // Built before the list is locked, because on its first non-null result it adds a line
        // through note.
        String notice = CompatStatus.buildNoticeText();
        if (notice != null) {
            sb.append("Status: ").append(notice).append('\n');
        } else {
            sb.append("Status: OK\n");
        }
        sb.append("---\n");
        synchronized (LINES) {
            if (LINES.isEmpty()) {
                sb.append("(no events yet)\n");
            } else {
                for (String line : LINES) {
                    sb.append(line).append('\n');
                }
            }
        }
        return sb.toString();
    }

    public static void copyToClipboard() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.keyboardHandler.setClipboard(dump());
        }
    }
}
