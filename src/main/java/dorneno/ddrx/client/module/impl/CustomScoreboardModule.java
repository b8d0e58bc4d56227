/*
 * Draws a replacement for the sidebar scoreboard as an overlay module. Every measure and render
 * pass first runs ensureDefaults and then resolveData. resolveData takes the player's
 * team-coloured sidebar objective or the plain sidebar objective. Failing those, it uses fixed
 * sample lines while an overlay editor or module detail screen is open, and otherwise an empty
 * zero-size result. The chosen entries are filtered, sorted, capped and optionally stripped of
 * numbers. They then go through layout, whose width and height are used by both measure and
 * drawContent, so the reserved box and the drawn rows agree. Two settings toggles write the
 * number-hiding flags into the config extras.
 */
package dorneno.ddrx.client.module.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.TeamColor;

import org.jetbrains.annotations.Nullable;

import dorneno.ddrx.client.compat.scoreboard.ScoreboardHookCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.module.impl.scoreboard.ScoreboardNumberHide;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;

public final class CustomScoreboardModule extends OverlayModule {
    public static final String ID = "custom_scoreboard";

    private static final int DEFAULT_TITLE = 0xFFFFFFFF;
    private static final int DEFAULT_ENTRY = 0xFFFFFFFF;
    private static final int DEFAULT_SCORE = 0xFFFF5555;
    /**
     * Applied after sorting, so the lowest-ranked entries beyond fifteen are dropped.
     */
    private static final int MAX_LINES = 15;
    /**
     * Row pitch is font.lineHeight plus this gap, e.g. 9 + 1 = 10 pixels per entry.
     */
    private static final int LINE_GAP = 1;
    /**
     * Written into cfg.x and cfg.y only once per config, by ensureDefaults.
     */
    private static final float DEFAULT_X = 0.72F;
    private static final float DEFAULT_Y = 0.28F;
    /**
     * Marks that the default position has been applied, so a position the user sets later is not
     * reset.
     */
    private static final String EXTRA_LAYOUT = "overlayLayout";

    /**
     * Highest value first, with equal values ordered by owner name ignoring case; values 5, 5, 3
     * owned by "b", "A", "c" come out as A, b, c.
     */
    private static final Comparator<PlayerScoreEntry> SCORE_DISPLAY_ORDER = Comparator
            .comparing(PlayerScoreEntry::value)
            .reversed()
            .thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER);

    public CustomScoreboardModule() {
        super(ID);
    }

    @Override
    public Component displayName() {
        return Component.translatable("dorneno.module.custom_scoreboard.name");
    }

    @Override
    public Component description() {
        return Component.translatable("dorneno.module.custom_scoreboard.description");
    }

    @Override
    public ModuleAvailability availability() {
        if (!ScoreboardHookCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(Component.translatable("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(
                new ColorSlot("title", Component.translatable("dorneno.module.custom_scoreboard.color.title"), DEFAULT_TITLE),
                new ColorSlot("entry", Component.translatable("dorneno.module.custom_scoreboard.color.entry"), DEFAULT_ENTRY),
                new ColorSlot("score", Component.translatable("dorneno.module.custom_scoreboard.color.score"), DEFAULT_SCORE));
    }

    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        // The data is rebuilt from the live scoreboard on every call, so the reported size follows
        // the current number of lines.
        ensureDefaults(cfg);
        SidebarData data = resolveData(font, cfg);
        return new ModuleSize(data.contentWidth, data.contentHeight);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font font, int x, int y, ModuleConfig cfg) {
        ensureDefaults(cfg);
        SidebarData data = resolveData(font, cfg);
        drawContent(g, font, x, y, cfg, data);
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        ensureDefaults(cfg);
        int showY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.custom_scoreboard.show_numbers"), showY);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), showY,
                host.toggleWidth(), host.widgetHeight(),
                cfg.extraBoolean("showNumbers", true),
                v -> cfg.setExtra("showNumbers", v.booleanValue())));
        int smartY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.custom_scoreboard.smart_number_hide"), smartY);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), smartY,
                host.toggleWidth(), host.widgetHeight(),
                cfg.extraBoolean("smartNumberHide", true),
                v -> cfg.setExtra("smartNumberHide", v.booleanValue())));
    }

    /**
     * Fills in missing toggles as true. On a config without the layout flag it also moves the
     * module to the default position once, then sets the flag so later calls keep the user's
     * position.
     */
    public static void ensureDefaults(ModuleConfig cfg) {
        if (!cfg.extra.has("showNumbers")) {
            cfg.setExtra("showNumbers", true);
        }
        if (!cfg.extra.has("smartNumberHide")) {
            cfg.setExtra("smartNumberHide", true);
        }
        if (!cfg.extraBoolean(EXTRA_LAYOUT, false)) {
            cfg.x = DEFAULT_X;
            cfg.y = DEFAULT_Y;
            cfg.setExtra(EXTRA_LAYOUT, true);
        }
    }

    private static SidebarData resolveData(Font font, ModuleConfig cfg) {
        // A live objective wins even inside the editor screens; sample lines appear only when the
        // world shows no sidebar.
        Objective objective = findSidebarObjective();
        if (objective != null) {
            return buildFromObjective(font, cfg, objective);
        }
        if (isPreviewContext()) {
            return buildPreview(font, cfg);
        }
        return SidebarData.empty();
    }

    private static boolean isPreviewContext() {
        Screen screen = Minecraft.getInstance().gui.screen();
        return screen instanceof OverlayEditorScreen
                || screen instanceof ModuleDetailScreen;
    }

    @Nullable
    private static Objective findSidebarObjective() {
        Minecraft mc = Minecraft.getInstance();
        // Without a world or player there is no scoreboard, so nothing is shown.
        if (mc.level == null || mc.player == null) {
            return null;
        }
        Scoreboard scoreboard = mc.level.getScoreboard();
        Objective objective = null;
        PlayerTeam playerTeam = scoreboard.getPlayersTeam(mc.player.getScoreboardName());
        if (playerTeam != null) {
            // A team without a colour yields an empty Optional and a null slot, which falls
            // through to the plain sidebar slot.
            DisplaySlot teamSlot = playerTeam.getColor()
                    .map(TeamColor::displaySlot)
                    .orElse(null);
            if (teamSlot != null) {
                objective = scoreboard.getDisplayObjective(teamSlot);
            }
        }
        // Also falls back when the team's colour slot exists but has no objective assigned.
        return objective != null ? objective : scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
    }

    private static SidebarData buildFromObjective(Font font, ModuleConfig cfg, Objective objective) {
        Scoreboard scoreboard = objective.getScoreboard();
        // Uses the objective's own number format, or the standard sidebar style when it sets none.
        NumberFormat numberFormat = objective.numberFormatOrDefault(StyledFormat.SIDEBAR_DEFAULT);
        // Hidden entries are removed before sorting and limiting, so they never take one of the
        // fifteen slots.
        List<PlayerScoreEntry> entries = scoreboard.listPlayerScores(objective).stream()
                .filter(e -> !e.isHidden())
                .sorted(SCORE_DISPLAY_ORDER)
                .limit(MAX_LINES)
                .toList();
        // The visible values, in display order, are what ScoreboardNumberHide judges together with
        // both toggles.
        List<Integer> rawScores = new ArrayList<>(entries.size());
        for (PlayerScoreEntry entry : entries) {
            rawScores.add(entry.value());
        }
        boolean hideNumbers = ScoreboardNumberHide.shouldHideNumbers(
                cfg.extraBoolean("showNumbers", true),
                cfg.extraBoolean("smartNumberHide", true),
                rawScores);
        List<SidebarLine> lines = new ArrayList<>(entries.size());
        for (PlayerScoreEntry entry : entries) {
            PlayerTeam team = scoreboard.getPlayersTeam(entry.owner());
            // The owner's team, which may be null, supplies the formatting around the display
            // name.
            Component name = PlayerTeam.formatNameForTeam(team, entry.ownerName());
            // When numbers are hidden, each score becomes an empty component and layout gets
            // showScores false.
            Component score = hideNumbers ? Component.empty() : entry.formatValue(numberFormat);
            lines.add(new SidebarLine(name, entry.value(), score));
        }
        return layout(font, objective.getDisplayName(), lines, !hideNumbers);
    }

    private static SidebarData buildPreview(Font font, ModuleConfig cfg) {
        // Sample values 4 down to 0 go through the same hiding decision, so flipping the toggles
        // in the editor changes the preview.
        List<SidebarLine> raw = List.of(
                new SidebarLine(Component.literal("Lobby"), 4, Component.literal("4")),
                new SidebarLine(Component.literal("Rank: MVP+"), 3, Component.literal("3")),
                new SidebarLine(Component.literal("Players: 42"), 2, Component.literal("2")),
                new SidebarLine(Component.literal("Server: #17"), 1, Component.literal("1")),
                new SidebarLine(Component.literal("www.hypixel.net"), 0, Component.literal("0")));
        List<Integer> scores = raw.stream().map(SidebarLine::value).toList();
        boolean hideNumbers = ScoreboardNumberHide.shouldHideNumbers(
                cfg.extraBoolean("showNumbers", true),
                cfg.extraBoolean("smartNumberHide", true),
                scores);
        List<SidebarLine> lines = new ArrayList<>(raw.size());
        for (SidebarLine line : raw) {
            lines.add(new SidebarLine(line.name(), line.value(),
                    hideNumbers ? Component.empty() : line.score()));
        }
        return layout(font, Component.literal("DorneNo"), lines, !hideNumbers);
    }

    /**
     * Width is the widest of the title and every row, where a row is name width plus, for a
     * non-empty score, the width of ": " plus the score width. With a 40 px title, a 50 px name, a
     * 4 px gap and a 6 px score, the box is 60 px wide.
     */
    private static SidebarData layout(Font font, Component title, List<SidebarLine> lines, boolean showScores) {
        int titleW = font.width(title);
        int maxW = titleW;
        int colonW = font.width(": ");
        int lineH = font.lineHeight + LINE_GAP;
        for (SidebarLine line : lines) {
            int nameW = font.width(line.name());
            // An empty score measures 0, so no gap is reserved for that row.
            int scoreW = showScores ? font.width(line.score()) : 0;
            int rowW = nameW + (scoreW > 0 ? colonW + scoreW : 0);
            if (rowW > maxW) {
                maxW = rowW;
            }
        }
        // Height is the title line, a 2 px gap and one pitch per row; a 9 px font with 5 rows
        // gives 9 + 2 + 50 = 61, and no rows gives just 9.
        int height = font.lineHeight + (lines.isEmpty() ? 0 : 2 + lines.size() * lineH);
        return new SidebarData(title, lines, maxW, height, showScores);
    }

    private static void drawContent(GuiGraphicsExtractor g, Font font, int x, int y, ModuleConfig cfg, SidebarData data) {
        Style style = DorneNoFonts.moduleTextStyle();
        int titleColor = cfg.textColor("title", DEFAULT_TITLE);
        int entryColor = cfg.textColor("entry", DEFAULT_ENTRY);
        int scoreColor = cfg.textColor("score", DEFAULT_SCORE);

        int titleW = font.width(data.title);
        // Centres the title over the measured width; a 60 px box with a 40 px title starts it 10
        // px in.
        int titleX = x + (data.contentWidth - titleW) / 2;
        // setStyle replaces the copy's root style with the module font style in the configured
        // colour.
        MutableComponent title = data.title.copy().setStyle(style.withColor(titleColor));
        OverlayText.draw(g, font, title, titleX, y, titleColor, cfg);

        // Rows start 2 px below the title, matching the gap counted in layout.
        int rowY = y + font.lineHeight + 2;
        int lineH = font.lineHeight + LINE_GAP;
        int right = x + data.contentWidth;
        for (SidebarLine line : data.lines) {
            MutableComponent name = line.name().copy().setStyle(style.withColor(entryColor));
            OverlayText.draw(g, font, name, x, rowY, entryColor, cfg);
            if (data.showScores) {
                MutableComponent score = line.score().copy().setStyle(style.withColor(scoreColor));
                int scoreW = font.width(score);
                // Scores are right-aligned to the box edge, so names and scores share the width
                // computed in layout.
                OverlayText.draw(g, font, score, right - scoreW, rowY, scoreColor, cfg);
            }
            rowY += lineH;
        }
    }

    /**
     * value keeps the raw score for the hiding decision, while score holds the text actually
     * drawn.
     */
    private record SidebarLine(Component name, int value, Component score) {
    }

    private record SidebarData(Component title, List<SidebarLine> lines, int contentWidth, int contentHeight,
                               boolean showScores) {
        /**
         * A zero-size result with no lines, so the module occupies no space and draws only an
         * empty title.
         */
        static SidebarData empty() {
            return new SidebarData(Component.empty(), List.of(), 0, 0, false);
        }
    }
}
