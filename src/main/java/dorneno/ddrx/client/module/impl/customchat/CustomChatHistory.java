/*
 * Holds the custom chat's history as one shared, synchronized list of at most 1000 entries, oldest
 * first, tied to a context key from CustomChatStore. Incoming messages go through onMessage, which
 * checks the context and then parses the sender, own-message and mention flags before appending.
 * ensureSeeded copies the vanilla chat once when no stored history exists. Switching context,
 * joining or leaving saves the current list on the calling thread before replacing it, while
 * ordinary additions save on a single background thread. Scroll position is kept in rows and
 * mirrored as pixels into CustomChatViewState.
 */
package dorneno.ddrx.client.module.impl.customchat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ArrayListDeque;

import org.jetbrains.annotations.Nullable;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.mixin.accessor.ChatComponentAccessor;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

public final class CustomChatHistory {
    public static final int MAX_MESSAGES = 1000;
    /**
     * Matches a leading "<Name> "; group 1 is the name without brackets.
     */
    private static final Pattern SENDER_ANGLE = Pattern.compile("^<([^>]+)>\\s*");
    /**
     * Matches a name of 1 to 32 characters followed by one of the separators and at least one
     * space, so "Bob: hi" gives Bob but "Bob:hi" does not match.
     */
    private static final Pattern SENDER_SPEAKER = Pattern.compile("^([\\w.\\-]{1,32})\\s*(?:»|>|→|:|-)\\s+");
    /**
     * A leading bracketed tag of up to 32 characters followed by whitespace, such as "[VIP] ".
     */
    private static final Pattern LEADING_BRACKET_TAG = Pattern.compile("^\\[([^\\]]{1,32})]\\s+");
    private static final long PING_COOLDOWN_NANOS = 750_000_000L;

    private static final CustomChatHistory INSTANCE = new CustomChatHistory();
    /**
     * One daemon thread, so background saves run one at a time in submission order and never keep
     * the JVM alive.
     */
    private static final ExecutorService PERSIST_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dorneno-chat-persist");
        t.setDaemon(true);
        return t;
    });

    private final List<CustomChatEntry> messages = new ArrayList<>();
    private long lastPingNanos;
    private boolean seededFromVanilla;
    private boolean loadedFromDisk;
    @Nullable
    private String contextKey;
    /**
     * Rows scrolled up from the newest message; 0 keeps the view on the newest line.
     */
    private int scrollOffset;
    private float approxRowHeight = 12.0F;
    /**
     * Bumped by each background save request; a queued save runs only if no newer request followed
     * it.
     */
    private final AtomicInteger persistGeneration = new AtomicInteger();

    private CustomChatHistory() {
    }

    public static CustomChatHistory get() {
        return INSTANCE;
    }

    public synchronized List<CustomChatEntry> snapshot() {
        return List.copyOf(messages);
    }

    public synchronized int size() {
        return messages.size();
    }

    public synchronized int scrollOffset() {
        return scrollOffset;
    }

    /**
     * Example: 50 messages, row height 12 and offset 3 give a pixel target of 36 with a maximum of
     * 588.
     */
    public synchronized void scroll(int amount) {
        if (amount == 0) {
            return;
        }
        scrollOffset += amount;
        clampScrollUnlocked();
        CustomChatViewState view = CustomChatViewState.get();
        float maxPx = Math.max(0.0F, (messages.size() - 1) * approxRowHeight);
        view.setScrollTargetPx(scrollOffset * approxRowHeight, maxPx);
    }

    public synchronized void resetScroll() {
        scrollOffset = 0;
        CustomChatViewState.get().resetScrollVisual();
    }

    public synchronized float approxRowHeight() {
        return approxRowHeight;
    }

    public synchronized void setApproxRowHeight(float height) {
        approxRowHeight = Math.max(8.0F, height);
    }

    /**
     * Saves the empty list right away, so the stored history for the current context is emptied
     * too.
     */
    public synchronized void clear() {
        messages.clear();
        seededFromVanilla = false;
        scrollOffset = 0;
        persistUnlocked(true);
    }

    /**
     * Saves first under the old key. A rejoin to the same context that was already filled from
     * disk keeps the list. Otherwise the list is rebuilt from the store, and only a non-empty load
     * marks it seeded, so an empty load leaves seeding to ensureSeeded.
     */
    public void onWorldJoin() {
        synchronized (this) {
            persistUnlocked(true);
            String key = CustomChatStore.resolveContextKey();
            if (key.equals(contextKey) && loadedFromDisk) {
                return;
            }
            messages.clear();
            scrollOffset = 0;
            seededFromVanilla = false;
            loadedFromDisk = false;
            contextKey = key;
            List<CustomChatEntry> loaded = CustomChatStore.load(key);
            if (!loaded.isEmpty()) {
                messages.addAll(loaded);
                // Drops the oldest entries until at most 1000 remain.
                while (messages.size() > MAX_MESSAGES) {
                    messages.remove(0);
                }
                loadedFromDisk = true;
                seededFromVanilla = true;
            }
        }
    }

    public void onWorldLeave() {
        synchronized (this) {
            persistUnlocked(true);
            messages.clear();
            scrollOffset = 0;
            seededFromVanilla = false;
            loadedFromDisk = false;
            contextKey = null;
        }
    }

    /**
     * An "offline" key leaves the current context and list untouched. A changed key saves the old
     * list and loads the new one as onWorldJoin does. An unchanged key does nothing, even if
     * nothing was loaded.
     */
    public void ensureContext() {
        String key = CustomChatStore.resolveContextKey();
        if ("offline".equals(key)) {
            return;
        }
        synchronized (this) {
            if (!key.equals(contextKey)) {
                persistUnlocked(true);
                messages.clear();
                scrollOffset = 0;
                seededFromVanilla = false;
                loadedFromDisk = false;
                contextKey = key;
                List<CustomChatEntry> loaded = CustomChatStore.load(key);
                if (!loaded.isEmpty()) {
                    messages.addAll(loaded);
                    while (messages.size() > MAX_MESSAGES) {
                        messages.remove(0);
                    }
                    loadedFromDisk = true;
                    seededFromVanilla = true;
                }
            }
        }
    }

    public void onMessage(Component content, MessageSignature signature) {
        if (!isModuleEnabled()) {
            return;
        }
        ensureContext();
        // The GUI tick and wall-clock time stamp the entry; it animates in and is saved in the
        // background.
        addParsed(content, Minecraft.getInstance().gui.hud.getGuiTicks(), System.currentTimeMillis());
    }

    public void ensureSeeded() {
        if (!isModuleEnabled()) {
            return;
        }
        ensureContext();
        // Unlocked fast path; the flag is read again under the lock before seeding.
        if (seededFromVanilla) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui == null) {
            return;
        }
        try {
            List<GuiMessage> vanilla = ((ChatComponentAccessor) mc.gui.hud.getChat()).dorneno$getAllMessages();
            synchronized (this) {
                if (seededFromVanilla) {
                    return;
                }
                // Existing entries, whether loaded or received, take precedence, and the vanilla
                // lines are not merged in.
                if (!messages.isEmpty()) {
                    seededFromVanilla = true;
                    return;
                }
                // Vanilla keeps newest first; history is stored oldest first.
                List<GuiMessage> copy = new ArrayList<>(vanilla);
                Collections.reverse(copy);
                long now = System.currentTimeMillis();
                int tick = mc.gui.hud.getGuiTicks();
                for (GuiMessage msg : copy) {
                    if (messages.size() >= MAX_MESSAGES) {
                        break;
                    }
                    // Each tick counts as 50 ms, so a line added 100 ticks ago gets a send time
                    // 5000 ms before now.
                    int ageTicks = Math.max(0, tick - msg.addedTime());
                    long sentAt = now - ageTicks * 50L;
                    addParsedUnlocked(msg.content(), msg.addedTime(), sentAt, false);
                }
                seededFromVanilla = true;
                persistUnlocked();
            }
        } catch (Throwable ignored) {
            seededFromVanilla = true;
        }
    }

    private void addParsed(Component content, int tick, long sentAtMillis) {
        synchronized (this) {
            addParsedUnlocked(content, tick, sentAtMillis, true);
            persistUnlocked(false);
        }
    }

    /**
     * The caller must hold the lock. A line already judged the player's own is never treated as a
     * mention, and the mention search starts after the sender prefix so a name in the prefix does
     * not count.
     */
    private void addParsedUnlocked(Component content, int tick, long sentAtMillis, boolean animate) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        String plain = content.getString();
        String localName = player != null ? player.getGameProfile().name() : null;
        SenderParse parsed = parseSender(plain, localName);
        boolean own = isOwnMessage(plain, localName, parsed, mc);
        boolean mentions = !own && localName != null && mentionsName(plain, localName, parsed.prefixEnd());
        // Entries that should not animate are backdated so their fade-in is already finished.
        long created = animate ? System.nanoTime() : System.nanoTime() - 1_000_000_000L;
        CustomChatEntry entry = new CustomChatEntry(content, plain, parsed.sender(), own, mentions,
                sentAtMillis, created, tick);
        messages.add(entry);
        while (messages.size() > MAX_MESSAGES) {
            messages.remove(0);
        }

        // While scrolled up, the offset grows by one per new line so the same messages stay in
        // view; at offset 0 the view keeps following the newest line.
        if (scrollOffset > 0) {
            scrollOffset++;
            clampScrollUnlocked();
            float maxPx = Math.max(0.0F, (messages.size() - 1) * approxRowHeight);
            CustomChatViewState.get().setScrollTargetPx(scrollOffset * approxRowHeight, maxPx);
        }

        ModuleConfig cfg = moduleConfig();
        // A ping needs the namePing option (on unless set off), a mention, and 0.75 s since the
        // last ping; two mentions 0.5 s apart play one sound.
        if (cfg == null || !cfg.extraBoolean("namePing", true)) {
            return;
        }
        if (!mentions) {
            return;
        }
        long now = System.nanoTime();
        if (now - lastPingNanos < PING_COOLDOWN_NANOS) {
            return;
        }
        lastPingNanos = now;
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_PLING, 1.2F));
    }

    private void clampScrollUnlocked() {
        // Valid offsets run from 0 to size minus 1; an empty list allows only 0.
        int max = Math.max(0, messages.size() - 1);
        if (scrollOffset > max) {
            scrollOffset = max;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    private void persistUnlocked() {
        persistUnlocked(false);
    }

    /**
     * A missing context or the "offline" context is never saved. The list is copied under the
     * lock, so the save sees it as it was at the call. With sync the write happens on the calling
     * thread; otherwise it is queued.
     */
    private void persistUnlocked(boolean sync) {
        if (contextKey == null || "offline".equals(contextKey)) {
            return;
        }
        String key = contextKey;
        List<CustomChatEntry> snapshot = List.copyOf(messages);
        if (sync) {
            CustomChatStore.save(key, snapshot);
            return;
        }
        // A burst of additions queues many tasks, but each task older than the latest request
        // returns at once, so only the last snapshot is written.
        int gen = persistGeneration.incrementAndGet();
        PERSIST_EXECUTOR.execute(() -> {
            if (gen != persistGeneration.get()) {
                return;
            }
            CustomChatStore.save(key, snapshot);
        });
    }

    private static boolean isModuleEnabled() {
        ModuleConfig cfg = moduleConfig();
        return cfg != null && cfg.enabled;
    }

    private static ModuleConfig moduleConfig() {
        // A missing module yields a null config, which callers treat as disabled or as no ping.
        OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
        return module != null ? module.config() : null;
    }

    @Nullable
    static String extractSender(String plain) {
        return parseSender(plain, null).sender();
    }

    /**
     * Returns the sender, or null, and prefixEnd, the index in plain where the message body
     * begins. Leading whitespace is counted into consumed, then bracket tags are stripped only
     * while what follows looks like a speaker. Example: "[VIP] <Bob> hi" strips the tag (consumed
     * 6) and matches "<Bob> ", giving Bob and 12; "[Server] restarting" keeps its tag, matches
     * nothing, and gives null and 0.
     */
    static SenderParse parseSender(String plain, @Nullable String preferName) {
        if (plain == null || plain.isEmpty()) {
            return SenderParse.NONE;
        }
        String working = plain.trim();
        int consumed = plain.indexOf(working);
        if (consumed < 0) {
            consumed = 0;
        }

        while (true) {
            Matcher tag = LEADING_BRACKET_TAG.matcher(working);
            if (!tag.find()) {
                break;
            }
            String rest = working.substring(tag.end());
            if (rest.isEmpty() || !looksLikeSpeakerStart(rest, preferName)) {
                break;
            }
            consumed += tag.end();
            working = rest;
        }

        Matcher angle = SENDER_ANGLE.matcher(working);
        if (angle.find()) {
            return new SenderParse(angle.group(1), consumed + angle.end());
        }

        Matcher speaker = SENDER_SPEAKER.matcher(working);
        if (speaker.find()) {
            return new SenderParse(speaker.group(1), consumed + speaker.end());
        }

        // Fallback for lines that start with the local name itself followed by whitespace, as in
        // "Steve waves" for Steve; prefixEnd then skips the spaces after the name.
        if (preferName != null && !preferName.isEmpty()) {
            String lower = working.toLowerCase(Locale.ROOT);
            String name = preferName.toLowerCase(Locale.ROOT);
            if (lower.startsWith(name)) {
                int end = name.length();
                if ((end >= working.length() || !isNameChar(working.charAt(end)))
                        && end < working.length() && Character.isWhitespace(working.charAt(end))) {
                    int prefixEnd = consumed + end;
                    while (prefixEnd < plain.length() && Character.isWhitespace(plain.charAt(prefixEnd))) {
                        prefixEnd++;
                    }
                    return new SenderParse(preferName, prefixEnd);
                }
            }
        }

        return new SenderParse(null, consumed);
    }

    /**
     * A further tag also counts, so chains like "[A] [B] <C> hi" are stripped one tag per loop
     * pass.
     */
    private static boolean looksLikeSpeakerStart(String rest, @Nullable String preferName) {
        if (SENDER_ANGLE.matcher(rest).find() || SENDER_SPEAKER.matcher(rest).find()) {
            return true;
        }
        if (preferName != null && !preferName.isEmpty()) {
            String lower = rest.toLowerCase(Locale.ROOT);
            String name = preferName.toLowerCase(Locale.ROOT);
            if (lower.startsWith(name)) {
                int end = name.length();
                return end >= rest.length() || !isNameChar(rest.charAt(end));
            }
        }
        return LEADING_BRACKET_TAG.matcher(rest).find();
    }

    /**
     * A parsed sender equal to the local name, ignoring case, is enough. Otherwise the line must
     * repeat the newest entry of the chat's recent-chat list, either as its body or as its ending.
     * The local name must also appear within the first name length plus 24 characters, as in "*
     * Bob hi" after Bob typed "hi". Any exception yields false.
     */
    static boolean isOwnMessage(String plain, @Nullable String localName, SenderParse parsed, Minecraft mc) {
        if (localName == null || localName.isEmpty()) {
            return false;
        }
        if (parsed.sender() != null && localName.equalsIgnoreCase(parsed.sender())) {
            return true;
        }
        try {
            ArrayListDeque<String> recent = mc.gui.hud.getChat().getRecentChat();
            if (recent == null || recent.isEmpty()) {
                return false;
            }
            String last = recent.get(recent.size() - 1);
            if (last == null || last.isEmpty()) {
                return false;
            }
            String body = plain.substring(Math.min(parsed.prefixEnd(), plain.length())).trim();
            if (!body.equals(last) && !plain.endsWith(last)) {
                return false;
            }
            String head = plain.substring(0, Math.min(plain.length(), localName.length() + 24));
            return head.toLowerCase(Locale.ROOT).contains(localName.toLowerCase(Locale.ROOT));
        } catch (Throwable ignored) {
            return false;
        }
    }

    static boolean mentionsName(String plain, String localName) {
        return mentionsName(plain, localName, parseSender(plain, localName).prefixEnd());
    }

    /**
     * A match must stand alone between non-name characters. Example: for Bob, "<Amy> bobby and
     * bob" starts the search at 6, rejects "bob" in "bobby" because a letter follows, resumes at 9
     * and accepts the match at 16.
     */
    static boolean mentionsName(String plain, String localName, int skipPrefixEnd) {
        if (localName == null || localName.isEmpty()) {
            return false;
        }
        // The name is searched in plain itself, so skipPrefixEnd and the match share one index
        // even where lowercasing would lengthen the text (İ).
        int idx = Math.max(0, skipPrefixEnd);
        while ((idx = indexOfIgnoreCase(plain, localName, idx)) >= 0) {
            boolean startOk = idx == 0 || !isNameChar(plain.charAt(idx - 1));
            int end = idx + localName.length();
            boolean endOk = end >= plain.length() || !isNameChar(plain.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            idx = end;
        }
        return false;
    }

    /** Where name first stands in text from that index on, letter case ignored; -1 if nowhere. */
    static int indexOfIgnoreCase(String text, String name, int from) {
        for (int k = from; k + name.length() <= text.length(); k++) {
            if (text.regionMatches(true, k, name, 0, name.length())) return k;
        }
        return -1;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
    }

    /**
     * prefixEnd indexes the original, untrimmed text; NONE stands for empty or null input.
     */
    record SenderParse(@Nullable String sender, int prefixEnd) {
        @Nullable
        public String sender() {
            return sender;
        }

        static final SenderParse NONE = new SenderParse(null, 0);
    }

    /**
     * Builds three fixed sample lines independent of the stored history, with send times 120, 60
     * and 5 seconds ago and creation times 2, 1 and 0.2 seconds ago. The last line is marked as
     * the local player's own, under the name "You" when there is no player.
     */
    public static List<CustomChatEntry> demoEntries() {
        long nowNanos = System.nanoTime();
        long nowMillis = System.currentTimeMillis();
        int tick = Minecraft.getInstance().gui != null ? Minecraft.getInstance().gui.hud.getGuiTicks() : 0;
        List<CustomChatEntry> list = new ArrayList<>(3);
        list.add(new CustomChatEntry(Component.literal("<Steve> Hey, check this out!"), "<Steve> Hey, check this out!",
                "Steve", false, false, nowMillis - 120_000L, nowNanos - 2_000_000_000L, tick - 40));
        list.add(new CustomChatEntry(Component.literal("<Alex> Nice overlay you got there"), "<Alex> Nice overlay you got there",
                "Alex", false, false, nowMillis - 60_000L, nowNanos - 1_000_000_000L, tick - 20));
        String local = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getGameProfile().name() : "You";
        list.add(new CustomChatEntry(Component.literal("<" + local + "> Thanks!"), "<" + local + "> Thanks!",
                local, true, false, nowMillis - 5_000L, nowNanos - 200_000_000L, tick - 4));
        return list;
    }
}
