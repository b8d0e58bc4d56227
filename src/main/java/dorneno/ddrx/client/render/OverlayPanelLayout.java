/*
 * Measures overlay panels into screen rectangles and turns one frame's panels into draw states.
 * measure scales a module's content size, pads it and clamps it onto the screen. computeDrawStates
 * drops empty panels and gives each one a starting corner mask. When connecting is enabled, it
 * finds pairs that touch and whose spans overlap, joins them into stacks with a union-find,
 * flattens the corners they share and records which sides connect. With the style override on,
 * each stack is drawn with one member's config; per-panel working data sits in a MutableState map
 * keyed by module id until it is copied out, sorted by y1.
 */
package dorneno.ddrx.client.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;

import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;

/**
 * Panel measurement, corner masks, and smart connector grouping.
 */
public final class OverlayPanelLayout {
    /**
     * Added on every side of the scaled content in measure, so a panel is 2*PADDING wider and
     * taller than its content.
     */
    public static final int PADDING = 4;

    private static final int EDGE_TOLERANCE_PX = 1;
    /** Px — max gap between two panels for them to connect. */
    private static final int GAP_HARD_PX = 1;
    private static final int GAP_APPROACH_PX = 32;

    private OverlayPanelLayout() {
    }

    /**
     * Screen rectangle of one panel in pixels, with x2/y2 one past the right/bottom edge, so x2 =
     * x1 + width.
     */
    public record PanelEntry(String moduleId, OverlayModule module, ModuleConfig config,
                             int x1, int y1, int x2, int y2) {
        /**
         * True for the zero-size entry from measure's empty-content branch or any inverted
         * rectangle; such entries are dropped before layout.
         */
        public boolean isEmpty() {
            return x2 <= x1 || y2 <= y1;
        }
    }

    /** Per-panel draw data for the current frame. */
    public record DrawState(PanelEntry entry, CornerMask cornerMask, ModuleConfig panelStyleConfig,
                            int stackId, boolean connectedAbove, boolean connectedBelow,
                            boolean connectedLeft, boolean connectedRight, float connectStrength) {
        /**
         * stackId stays -1 for panels that joined no neighbour, while connected panels get 0, 1,
         * 2... per group.
         */
        public boolean inStack() {
            return stackId >= 0;
        }

        public boolean anyConnection() {
            return connectedAbove || connectedBelow || connectedLeft || connectedRight;
        }
    }

    /**
     * Content size is scaled and rounded, then padded; the top-left corner comes from cfg.x/cfg.y
     * as fractions of the screen and is clamped so the whole panel fits. Example: content 50x10 at
     * scale 1.5 gives 75x15 and a panel of 83x23; with cfg.x 0.9 on a 100px-wide screen x rounds
     * to 90 and is clamped to 100-83 = 17.
     */
    public static PanelEntry measure(Font font, OverlayModule module, ModuleConfig cfg, int screenW, int screenH) {
        ModuleSize size = module.measure(font, cfg);
        int contentWidth = Math.max(0, Math.round(size.width() * cfg.scale));
        int contentHeight = Math.max(0, Math.round(size.height() * cfg.scale));
        // Empty content yields a zero-size entry at the unclamped position, which isEmpty then
        // reports as empty.
        if (contentWidth <= 0 || contentHeight <= 0) {
            int x = Math.round(cfg.x * screenW);
            int y = Math.round(cfg.y * screenH);
            return new PanelEntry(module.id(), module, cfg, x, y, x, y);
        }
        int panelWidth = contentWidth + PADDING * 2;
        int panelHeight = contentHeight + PADDING * 2;
        int x = Math.round(cfg.x * screenW);
        int y = Math.round(cfg.y * screenH);
        // The inner Math.max(0, ...) keeps a panel wider than the screen pinned at 0 instead of
        // pushing it to a negative x.
        x = Math.max(0, Math.min(x, Math.max(0, screenW - panelWidth)));
        y = Math.max(0, Math.min(y, Math.max(0, screenH - panelHeight)));
        return new PanelEntry(module.id(), module, cfg, x, y, x + panelWidth, y + panelHeight);
    }

    /**
     * Works on the non-empty panels only and returns one state per visible entry, sorted by y1.
     * When connecting is on, each pair is tested once (j > i), so the cost grows with the square
     * of the panel count.
     */
    public static List<DrawState> computeDrawStates(List<PanelEntry> entries, int screenW, int screenH,
                                                    DorneNoConfig global) {
        List<PanelEntry> visible = new ArrayList<>(entries.size());
        for (PanelEntry entry : entries) {
            if (!entry.isEmpty()) {
                visible.add(entry);
            }
        }

        // Keyed by module id: if two entries share an id, the later state replaces the earlier and
        // both entries read that one.
        Map<String, MutableState> states = new HashMap<>();
        for (PanelEntry entry : visible) {
            CornerMask mask = CornerMask.forScreenPosition(entry.x1(), entry.y1(), entry.x2(), entry.y2(), screenW, screenH);
            states.put(entry.moduleId(), new MutableState(entry, mask));
        }

        // With connecting off or fewer than two panels nothing can join, so every panel keeps its
        // own config, no stack and zero strength.
        if (!global.connectAdjacentOverlays || visible.size() < 2) {
            List<DrawState> result = new ArrayList<>(visible.size());
            for (PanelEntry e : visible) {
                MutableState s = states.get(e.moduleId());
                result.add(new DrawState(e, s.cornerMask, e.config(), -1, false, false, false, false, 0.0f));
            }
            // List.sort is stable, so panels with equal y1 keep their input order.
            result.sort(Comparator.comparingInt(s -> s.entry().y1()));
            return result;
        }

        // Works on indices into visible; indexOf maps module ids back to those indices for the
        // group lookups after the joins.
        UnionFind groups = new UnionFind(visible.size());
        Map<String, Integer> indexOf = new HashMap<>();
        for (int i = 0; i < visible.size(); i++) {
            indexOf.put(visible.get(i).moduleId(), i);
        }

        // A possible join: two indices into visible with i < j, the chosen axis and its strength.
        record Candidate(int i, int j, boolean vertical, float strength) {
        }

        List<Candidate> candidates = new ArrayList<>();
        for (int i = 0; i < visible.size(); i++) {
            PanelEntry a = visible.get(i);
            for (int j = i + 1; j < visible.size(); j++) {
                PanelEntry b = visible.get(j);
                if (!canConnectVisually(a.config(), b.config())) {
                    continue;
                }
                // Gaps are negative when panels overlap on that axis; approachStrength accepts
                // -1..1, so touching, 1px apart or 1px overlapping all count.
                int vertGap = verticalGap(a, b);
                int horizGap = horizontalGap(a, b);
                float vertStrength = approachStrength(vertGap);
                float horizStrength = approachStrength(horizGap);
                // A vertical join (one panel above the other) also needs enough horizontal overlap
                // from spansOverlapHorizontally, and a horizontal join needs enough vertical
                // overlap.
                boolean vertical = vertStrength > 0.0f && spansOverlapHorizontally(a, b);
                boolean horizontal = horizStrength > 0.0f && spansOverlapVertically(a, b);
                if (!vertical && !horizontal) {
                    continue;
                }
                // approachStrength only returns 0 or 1, so a pair qualifying both ways has equal
                // strengths and the >= makes it a vertical join.
                if (vertical && horizontal) {
                    if (vertStrength >= horizStrength) {
                        horizontal = false;
                    } else {
                        vertical = false;
                    }
                }
                candidates.add(new Candidate(i, j, vertical, vertical ? vertStrength : horizStrength));
            }
        }
        // Strongest first; with all strengths equal, the stable sort keeps the pair order from the
        // loops, which sets the order in which style authority is claimed.
        candidates.sort(Comparator.comparingDouble(Candidate::strength).reversed());

        // Each candidate is applied on its own, so a panel can connect on several sides; flags
        // only turn on, and connectStrength keeps the largest value seen.
        for (Candidate c : candidates) {
            groups.union(c.i(), c.j());
            PanelEntry a = visible.get(c.i());
            PanelEntry b = visible.get(c.j());
            if (c.vertical()) {
                // On equal y1, a is treated as the upper panel; the horizontal branch likewise
                // treats a as left on equal x1.
                PanelEntry upper = a.y1() <= b.y1() ? a : b;
                PanelEntry lower = a.y1() <= b.y1() ? b : a;
                MutableState upperState = states.get(upper.moduleId());
                MutableState lowerState = states.get(lower.moduleId());
                upperState.connectedBelow = true;
                lowerState.connectedAbove = true;
                upperState.connectStrength = Math.max(upperState.connectStrength, c.strength());
                lowerState.connectStrength = Math.max(lowerState.connectStrength, c.strength());
                // Flattening builds on the panel's current mask, so corners cleared by earlier
                // candidates stay cleared.
                flattenSharedVerticalCorners(upper, lower, upperState, lowerState);
            } else {
                PanelEntry left = a.x1() <= b.x1() ? a : b;
                PanelEntry right = a.x1() <= b.x1() ? b : a;
                MutableState leftState = states.get(left.moduleId());
                MutableState rightState = states.get(right.moduleId());
                leftState.connectedRight = true;
                rightState.connectedLeft = true;
                leftState.connectStrength = Math.max(leftState.connectStrength, c.strength());
                rightState.connectStrength = Math.max(rightState.connectStrength, c.strength());
                flattenSharedHorizontalCorners(left, right, leftState, rightState);
            }
            if (global.differentStyleOverride) {
                claimStyleAuthority(states, visible, c.i(), c.j());
            }
        }

        // Stack ids are handed out in visible order, so the first connected panel of each
        // union-find group fixes that group's id. The one-element array lets the lambda bump the
        // counter.
        Map<Integer, Integer> rootToStackId = new HashMap<>();
        int[] nextStackId = {0};
        for (PanelEntry entry : visible) {
            MutableState state = states.get(entry.moduleId());
            // Unconnected panels keep stackId -1 even though each is a group of its own.
            if (!state.anyConnection()) {
                continue;
            }
            int root = groups.find(indexOf.get(entry.moduleId()));
            state.stackId = rootToStackId.computeIfAbsent(root, r -> nextStackId[0]++);
        }

        // Runs after all pairwise claims, so each group ends with a single authority even when
        // claims along a chain picked different panels.
        if (global.differentStyleOverride) {
            propagateStyleAuthority(states, visible, groups, indexOf);
        }

        List<DrawState> result = new ArrayList<>(visible.size());
        for (PanelEntry entry : visible) {
            MutableState state = states.get(entry.moduleId());
            result.add(new DrawState(entry, state.cornerMask, state.panelStyleConfig, state.stackId,
                    state.connectedAbove, state.connectedBelow, state.connectedLeft, state.connectedRight,
                    state.connectStrength));
        }
        result.sort(Comparator.comparingInt(s -> s.entry().y1()));
        return result;
    }

    /**
     * Both panels adopt one config: an existing authority wins (the lower index if both have one),
     * otherwise the lower of the two indices. Example: panels 3 and 5, neither claimed, both take
     * panel 3's config; if panel 1 then joins 5 it gets authority 3, since 5 already holds it.
     */
    private static void claimStyleAuthority(Map<String, MutableState> states, List<PanelEntry> visible, int i, int j) {
        MutableState a = states.get(visible.get(i).moduleId());
        MutableState b = states.get(visible.get(j).moduleId());
        int authA = a.styleAuthorityIndex;
        int authB = b.styleAuthorityIndex;
        int winner;
        if (authA >= 0 && authB >= 0) {
            winner = Math.min(authA, authB);
        } else if (authA >= 0) {
            winner = authA;
        } else if (authB >= 0) {
            winner = authB;
        } else {
            winner = Math.min(i, j);
        }
        ModuleConfig leadCfg = visible.get(winner).config();
        a.panelStyleConfig = leadCfg;
        b.panelStyleConfig = leadCfg;
        a.styleAuthorityIndex = winner;
        b.styleAuthorityIndex = winner;
    }

    /**
     * Picks one authority per group: each connected panel offers its claimed authority or, failing
     * that, its own index, and the group keeps the minimum. Continuing the example, panels 1, 3
     * and 5 all offer 3, so panel 3's config styles the whole stack.
     */
    private static void propagateStyleAuthority(Map<String, MutableState> states, List<PanelEntry> visible,
                                                   UnionFind groups, Map<String, Integer> indexOf) {
        Map<Integer, Integer> rootToAuth = new HashMap<>();
        for (int i = 0; i < visible.size(); i++) {
            MutableState state = states.get(visible.get(i).moduleId());
            if (!state.anyConnection()) {
                continue;
            }
            int root = groups.find(indexOf.get(visible.get(i).moduleId()));
            int auth = state.styleAuthorityIndex >= 0 ? state.styleAuthorityIndex : i;
            rootToAuth.merge(root, auth, Math::min);
        }
        for (int i = 0; i < visible.size(); i++) {
            MutableState state = states.get(visible.get(i).moduleId());
            if (!state.anyConnection()) {
                continue;
            }
            int root = groups.find(indexOf.get(visible.get(i).moduleId()));
            Integer auth = rootToAuth.get(root);
            if (auth != null) {
                state.styleAuthorityIndex = auth;
                state.panelStyleConfig = visible.get(auth).config();
            }
        }
    }

    /**
     * When widths nearly match (overlap within 2px of the narrower width and widths within 4px),
     * the upper panel's whole bottom and the lower panel's whole top go flat. Otherwise a corner
     * goes flat only where the other panel reaches within 4px of that edge. Example: upper x
     * 0..100 over lower x 10..50 keeps both of its bottom corners, while both top corners of the
     * narrower lower panel go flat.
     */
    private static void flattenSharedVerticalCorners(PanelEntry upper, PanelEntry lower,
                                                      MutableState upperState, MutableState lowerState) {
        int overlap = Math.min(upper.x2(), lower.x2()) - Math.max(upper.x1(), lower.x1());
        int minW = Math.min(upper.x2() - upper.x1(), lower.x2() - lower.x1());
        boolean equalJoin = minW > 0 && overlap >= minW - 2
                && Math.abs((upper.x2() - upper.x1()) - (lower.x2() - lower.x1())) <= 4;

        if (equalJoin) {
            upperState.cornerMask = upperState.cornerMask.withBottomFlat();
            lowerState.cornerMask = lowerState.cornerMask.withTopFlat();
            return;
        }
        // Unequal width: keep outer corners rounded, flat only where edges align (±4px).
        int slack = 4;
        boolean upperFlatBl = lower.x1() <= upper.x1() + slack;
        boolean upperFlatBr = lower.x2() >= upper.x2() - slack;
        CornerMask u = upperState.cornerMask;
        // Corners are only ever cleared here and never restored, so flattening from earlier joins
        // on this panel survives.
        upperState.cornerMask = new CornerMask(u.topLeft(), u.topRight(),
                upperFlatBl ? false : u.bottomLeft(),
                upperFlatBr ? false : u.bottomRight());

        boolean lowerFlatTl = upper.x1() <= lower.x1() + slack;
        boolean lowerFlatTr = upper.x2() >= lower.x2() - slack;
        CornerMask l = lowerState.cornerMask;
        lowerState.cornerMask = new CornerMask(lowerFlatTl ? false : l.topLeft(),
                lowerFlatTr ? false : l.topRight(),
                l.bottomLeft(), l.bottomRight());
    }

    /**
     * Same rules as the vertical case turned sideways: heights and y edges decide which of the
     * left panel's right corners and the right panel's left corners go flat.
     */
    private static void flattenSharedHorizontalCorners(PanelEntry left, PanelEntry right,
                                                        MutableState leftState, MutableState rightState) {
        int overlap = Math.min(left.y2(), right.y2()) - Math.max(left.y1(), right.y1());
        int minH = Math.min(left.y2() - left.y1(), right.y2() - right.y1());
        boolean equalJoin = minH > 0 && overlap >= minH - 2
                && Math.abs((left.y2() - left.y1()) - (right.y2() - right.y1())) <= 4;

        if (equalJoin) {
            leftState.cornerMask = leftState.cornerMask.withRightFlat();
            rightState.cornerMask = rightState.cornerMask.withLeftFlat();
            return;
        }
        int slack = 4;
        boolean leftFlatTr = right.y1() <= left.y1() + slack;
        boolean leftFlatBr = right.y2() >= left.y2() - slack;
        CornerMask l = leftState.cornerMask;
        leftState.cornerMask = new CornerMask(l.topLeft(),
                leftFlatTr ? false : l.topRight(),
                l.bottomLeft(),
                leftFlatBr ? false : l.bottomRight());

        boolean rightFlatTl = left.y1() <= right.y1() + slack;
        boolean rightFlatBl = left.y2() >= right.y2() - slack;
        CornerMask r = rightState.cornerMask;
        rightState.cornerMask = new CornerMask(rightFlatTl ? false : r.topLeft(),
                r.topRight(),
                rightFlatBl ? false : r.bottomLeft(),
                r.bottomRight());
    }

    /**
     * All-or-nothing: 1 for a gap within ±GAP_HARD_PX, otherwise 0.
     */
    private static float approachStrength(int gap) {
        if (gap < -GAP_HARD_PX || gap > GAP_HARD_PX) {
            return 0.0f;
        }

        return 1.0f;
    }

    private static int verticalGap(PanelEntry a, PanelEntry b) {
        PanelEntry upper = a.y1() <= b.y1() ? a : b;
        PanelEntry lower = a.y1() <= b.y1() ? b : a;
        // The panel with the smaller y1 counts as upper; when the two overlap vertically the
        // result is negative.
        return lower.y1() - upper.y2();
    }

    private static int horizontalGap(PanelEntry a, PanelEntry b) {
        PanelEntry left = a.x1() <= b.x1() ? a : b;
        PanelEntry right = a.x1() <= b.x1() ? b : a;
        return right.x1() - left.x2();
    }

    /**
     * Overlap must reach a threshold tied to the narrower width: capped at 4px when one width is
     * at least double the other, at 8px otherwise, and never below 1. Example: widths 20 and 100
     * need 4px (min(4, 10)); widths 60 and 80 need 8px (min(8, 20)); a 2px-wide panel needs 1px.
     */
    private static boolean spansOverlapHorizontally(PanelEntry a, PanelEntry b) {
        int overlap = Math.min(a.x2(), b.x2()) - Math.max(a.x1(), b.x1());
        if (overlap <= 0) {
            return false;
        }
        int minWidth = Math.min(a.x2() - a.x1(), b.x2() - b.x1());
        int maxWidth = Math.max(a.x2() - a.x1(), b.x2() - b.x1());
        // Very different widths use a lower overlap threshold so a narrow panel can still join a wide one.
        int threshold = maxWidth >= minWidth * 2
                ? Math.max(1, Math.min(4, minWidth / 2))
                : Math.max(1, Math.min(8, minWidth / 3));
        return overlap >= threshold;
    }

    /**
     * Vertical counterpart of spansOverlapHorizontally, using heights and y edges.
     */
    private static boolean spansOverlapVertically(PanelEntry a, PanelEntry b) {
        int overlap = Math.min(a.y2(), b.y2()) - Math.max(a.y1(), b.y1());
        if (overlap <= 0) {
            return false;
        }
        int minHeight = Math.min(a.y2() - a.y1(), b.y2() - b.y1());
        int maxHeight = Math.max(a.y2() - a.y1(), b.y2() - b.y1());
        int threshold = maxHeight >= minHeight * 2
                ? Math.max(1, Math.min(4, minHeight / 2))
                : Math.max(1, Math.min(8, minHeight / 3));
        return overlap >= threshold;
    }

    private static boolean panelStylesMatch(ModuleConfig a, ModuleConfig b) {
        if (a.backgroundMode != b.backgroundMode) {
            return false;
        }
        if (a.backgroundMode == BackgroundMode.CUSTOM_COLOR) {
            return a.customBackgroundColor == b.customBackgroundColor;
        }

        if (a.backgroundMode.isGradient()) {
            return a.backgroundMode == b.backgroundMode
                    && a.customBackgroundColor == b.customBackgroundColor
                    && a.gradientEndColor == b.gradientEndColor
                    && a.gradientHorizontal == b.gradientHorizontal;
        }

        return true;
    }

    /** Only panels that both draw a background can join. */
    private static boolean canConnectVisually(ModuleConfig a, ModuleConfig b) {
        return a.backgroundMode != BackgroundMode.NONE && b.backgroundMode != BackgroundMode.NONE;
    }

    /**
     * Per-panel working state filled during computeDrawStates and copied into a DrawState at the
     * end; panelStyleConfig starts as the panel's own config.
     */
    private static final class MutableState {
        final PanelEntry entry;
        CornerMask cornerMask;
        ModuleConfig panelStyleConfig;
        int stackId = -1;
        /** Which module in the stack owns the shared look (min index wins on ties). */
        int styleAuthorityIndex = -1;
        boolean connectedAbove;
        boolean connectedBelow;
        boolean connectedLeft;
        boolean connectedRight;
        float connectStrength;

        MutableState(PanelEntry entry, CornerMask cornerMask) {
            this.entry = entry;
            this.cornerMask = cornerMask;
            this.panelStyleConfig = entry.config();
        }

        boolean anyConnection() {
            return connectedAbove || connectedBelow || connectedLeft || connectedRight;
        }
    }

    /**
     * Disjoint sets over visible indices; find compresses paths recursively, and union hangs b's
     * root under a's root without ranking.
     */
    private static final class UnionFind {
        private final int[] parent;

        UnionFind(int size) {
            parent = new int[size];
            for (int i = 0; i < size; i++) {
                parent[i] = i;
            }
        }

        int find(int x) {
            if (parent[x] != x) {
                parent[x] = find(parent[x]);
            }
            return parent[x];
        }

        void union(int a, int b) {
            int ra = find(a);
            int rb = find(b);
            if (ra != rb) {
                parent[rb] = ra;
            }
        }
    }
}
