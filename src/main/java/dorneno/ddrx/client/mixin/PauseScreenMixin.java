/*
 * Replaces the vanilla pause screen with a restyled, animated one unless the classic-pause config
 * flag is set, and adds top-right chrome buttons in both modes. After vanilla init, the init hook
 * resets the animation state and removes chrome and pill buttons left from an earlier init. It
 * then either adds a single vanilla switch button or swaps the vanilla buttons for pills and adds
 * the styled chrome. In styled mode the background and render hooks cancel vanilla drawing,
 * advance dorneno$enterProgress each frame, and draw the content zoomed and veiled. Every hook
 * checks a SafeRuntime kill switch and reports any throwable instead of letting it propagate.
 */
package dorneno.ddrx.client.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.compat.CompatStatus;
import dorneno.ddrx.client.compat.blur.BlurCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.gui.ModBrowserScreen;
import dorneno.ddrx.client.gui.DorneNoSettingsScreen;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.render.frosted.FrostedSurface;
import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.PauseScreenLogoRenderer;
import dorneno.ddrx.client.ui.ThemedText;
import dorneno.ddrx.client.ui.UiIcons;
import dorneno.ddrx.client.ui.VanillaMenuLayout;
import dorneno.ddrx.client.ui.DorneNoIcons;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.ScreenTransition;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.widget.IconButton;
import dorneno.ddrx.client.ui.widget.PillButton;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {
    /**
     * Pixel layout for the top chrome: CHROME_PAD is the inset from the top and right edges, and
     * is also the y threshold used by dorneno$isChromeVanillaButton.
     */
    private static final int CHROME_PAD = 8;
    private static final int CHROME_GAP = 6;
    private static final int CHROME_BTN_H = 18;
    private static final int CHROME_ICON = 18;
    /**
     * Vanilla-namespace sprites drawn as icons on the matching pause buttons by
     * dorneno$vanillaSpritePainter.
     */
    private static final Identifier PAUSE_BUG_SPRITE = Identifier.withDefaultNamespace("pause_menu/bug");
    private static final Identifier PAUSE_FEEDBACK_SPRITE = Identifier.withDefaultNamespace("pause_menu/social_interactions");
    private static final Identifier PAUSE_REPORTING_SPRITE =
            Identifier.withDefaultNamespace("pause_menu/player_reporting");

    /**
     * Runs from 0 (hidden) to 1 (fully shown); it is ticked toward 1 while entering and toward 0
     * while closing.
     */
    @Unique private float dorneno$enterProgress;
    /**
     * Set once an animated close starts; cleared only by init.
     */
    @Unique private boolean dorneno$closing;
    /**
     * Set when the exit animation has finished; after that the styled hooks cancel vanilla drawing
     * and draw nothing.
     */
    @Unique private boolean dorneno$dismissed;
    /**
     * The action deferred until the exit animation reaches zero, such as opening another screen.
     * It runs exactly once, from dorneno$finishDismiss.
     */
    @Unique private Runnable dorneno$pendingClose;

    protected PauseScreenMixin() {
        super(Component.empty());
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void dorneno$renderStyledBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:PauseScreenMixin")) return;
        try {
            if (ConfigManager.get().useClassicPauseScreen) return;

            // The cancel comes before the dismissed check, so vanilla's background stays hidden
            // even after dismissal.
            ci.cancel();
            if (dorneno$dismissed) return;
            float vis = 1f;
            if (dorneno$closing) {
                // While closing, this predicts the next exit tick without storing it, because the
                // render hook does the real tick. The backdrop is then skipped on the same frame
                // the content stops drawing.
                float predicted = ScreenTransition.tickExit(dorneno$enterProgress);
                if (!ScreenTransition.shouldDrawContent(predicted, true)) return;
                vis = ScreenTransition.closeBackdropVisibility(dorneno$enterProgress);
            }
            if (!ConfigManager.get().pauseMenuBlur) {
                // The argument is true whenever no frosted blur was drawn this frame, both here
                // with blur turned off and below when menuBackdrop reports failure.
                BlurCompats.noteBackdropDraw(true);
                return;
            }
            boolean blurred = FrostedSurface.menuBackdrop(gfx, this.width, this.height, vis);
            BlurCompats.noteBackdropDraw(!blurred);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:PauseScreenMixin", dorneno$error);
        }
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void dorneno$renderStyledPause(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:PauseScreenMixin")) return;
        try {
            if (ConfigManager.get().useClassicPauseScreen) return;

            // Vanilla rendering is replaced; the widgets are still drawn through the super call
            // inside the zoom lambda below.
            ci.cancel();
            if (dorneno$dismissed) return;
            UiMotion.beginFrame();
            if (dorneno$closing) {
                dorneno$enterProgress = ScreenTransition.tickExit(dorneno$enterProgress);
            } else {
                dorneno$enterProgress = ScreenTransition.tickEnter(dorneno$enterProgress);
            }

            // A close counts as finished at or below 0.001 rather than exactly zero, so it ends
            // even if the exit tick leaves a tiny positive value.
            boolean finishClose = dorneno$closing && dorneno$enterProgress <= 0.001f;
            if (finishClose) {
                // dorneno$finishDismiss runs the queued action, such as opening another screen,
                // and returning skips drawing on this final frame.
                dorneno$finishDismiss();
                return;
            }
            if (!ScreenTransition.shouldDrawContent(dorneno$enterProgress, dorneno$closing)) {
                return;
            }

            // The super call draws the vanilla widgets inside the zoom transform; ThemedText.end
            // sits in finally so the theming scope closes even if widget rendering throws.
            ScreenTransition.renderZoomed(gfx, this.width, this.height, dorneno$enterProgress, dorneno$closing, () -> {
                ThemedText.begin();
                try {
                    super.extractRenderState(gfx, mouseX, mouseY, delta);
                } finally {
                    ThemedText.end();
                }
            });
            ScreenTransition.drawFadeVeil(gfx, this.width, this.height, dorneno$enterProgress, dorneno$closing);
            // The logo and compat notice are drawn after the zoom and veil, so the transition does
            // not scale or fade them.
            PauseScreenLogoRenderer.extractRenderState(gfx, Minecraft.getInstance().font, mouseX, mouseY);
            dorneno$renderCompatNotice(gfx);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:PauseScreenMixin", dorneno$error);
        }
    }

    /**
     * This runs after vanilla rendering and only draws in classic mode; in styled mode the HEAD
     * hook cancels first and draws the logo and notice itself.
     */
    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void dorneno$renderClassicChrome(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta,
                                            CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:PauseScreenMixin")) return;
        try {
            if (ConfigManager.get().useClassicPauseScreen) {
                PauseScreenLogoRenderer.extractRenderState(graphics, Minecraft.getInstance().font, mouseX, mouseY);
                dorneno$renderCompatNotice(graphics);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:PauseScreenMixin", dorneno$error);
        }
    }

    @Inject(method = "init", at = @At("RETURN"))
    private void dorneno$stylePauseMenu(CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:PauseScreenMixin")) return;
        try {
            // A one-shot skip flag from DorneNoScreen starts the screen fully shown (1). Otherwise
            // the screen animates in from 0. Consuming the flag means only this init skips the
            // animation.
            this.dorneno$enterProgress = DorneNoScreen.consumeSkipNextEnterAnimation() ? 1f : 0f;
            // init can run again on the same instance (for example on resize), so the close state
            // is reset here along with the progress.
            this.dorneno$closing = false;
            this.dorneno$dismissed = false;
            this.dorneno$pendingClose = null;

            // Chrome and pill buttons from an earlier init are removed first so repeated inits do
            // not stack duplicates.
            dorneno$removeChromeWidgets();
            dorneno$removeStyledMenuButtons();

            // Classic mode keeps the vanilla buttons and adds only a switch button; styled mode
            // restyles the menu and adds the full chrome.
            if (ConfigManager.get().useClassicPauseScreen) {
                dorneno$addClassicTopChrome();
            } else {
                dorneno$replaceVanillaButtonsWithPills();
                dorneno$addDorneNoTopChrome();
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:PauseScreenMixin", dorneno$error);
        }
    }

    @Unique
    private void dorneno$closeWithAnimation(Runnable action) {
        // Null actions, clicks during a close and clicks after dismissal are ignored, so only the
        // first queued action runs. If progress is already near zero there is nothing to animate,
        // and the action runs at once.
        if (action == null || this.dorneno$closing || this.dorneno$dismissed) return;
        if (this.dorneno$enterProgress <= 0.001f) {
            action.run();
            return;
        }
        this.dorneno$closing = true;
        this.dorneno$pendingClose = action;
    }

    @Unique
    private void dorneno$finishDismiss() {
        // dismissed is set before the action runs so the hooks stop drawing. pendingClose is
        // cleared before the run, so the action cannot run twice even if it re-enters.
        this.dorneno$dismissed = true;
        this.dorneno$closing = true;
        Runnable done = this.dorneno$pendingClose;
        this.dorneno$pendingClose = null;
        if (done != null) done.run();
    }

    @Unique
    private void dorneno$replaceVanillaButtonsWithPills() {
        // The WidgetHost adapter hands the protected removeWidget and addRenderableWidget to
        // VanillaMenuLayout. The action wrapper sends each restyled button's action through
        // dorneno$closeWithAnimation.
        VanillaMenuLayout.restylePause(this, new VanillaMenuLayout.WidgetHost() {
            @Override
            public void remove(AbstractWidget widget) {
                PauseScreenMixin.this.removeWidget(widget);
            }

            @Override
            public <T extends AbstractWidget> T add(T widget) {
                return PauseScreenMixin.this.addRenderableWidget(widget);
            }
        }, action -> () -> dorneno$closeWithAnimation(action), PauseScreenMixin::dorneno$iconForPauseButton);
    }

    @Unique
    private static IconButton.IconPainter dorneno$iconForPauseButton(Component message) {
        // The icon is picked by the button's translation key, and the first match wins; any
        // unmatched button gets the settings icon.
        if (VanillaMenuLayout.matches(message, "menu.reportBugs")) {
            return dorneno$vanillaSpritePainter(PAUSE_BUG_SPRITE, DorneNoIcons::usage);
        }
        if (VanillaMenuLayout.matches(message, "menu.sendFeedback")) {
            return dorneno$vanillaSpritePainter(PAUSE_FEEDBACK_SPRITE, DorneNoIcons::customChat);
        }
        if (VanillaMenuLayout.matches(message, "menu.playerReporting", "gui.socialInteractions")) {
            return dorneno$vanillaSpritePainter(PAUSE_REPORTING_SPRITE, DorneNoIcons::sliders);
        }
        if (VanillaMenuLayout.matches(message, "menu.inviteFriends", "narrator.button.friends")) {
            return UiIcons::friends;
        }
        return UiIcons::settings;
    }

    @Unique
    private static IconButton.IconPainter dorneno$vanillaSpritePainter(
            Identifier sprite,
            IconButton.IconPainter fallback) {
        return (gfx, x, y, size, color) -> {
            // Alpha comes from the top byte of the color, so 0x80FFFFFF gives 128/255, about 0.5.
            // The RGB channels are ignored, and the sprite is tinted white at that alpha.
            float alpha = ((color >>> 24) & 0xFF) / 255f;
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, size, size,
                    ARGB.white(alpha));
        };
    }

    @Unique
    private void dorneno$addDorneNoTopChrome() {
        // Chrome is laid out right to left on one row: the switch pill at the right edge, then the
        // mod browser, settings icon and blur toggle, each CHROME_GAP left of the one before. For
        // a 100 px label the switch width is min(120, 140) = 120, placed at width - 8 - 120.
        int y = CHROME_PAD;

        Component switchLabel = DorneNoFonts.ui(Component.translatable("dorneno.pause.switch_classic"));
        int switchW = Math.min(this.font.width(switchLabel) + 20, 140);
        int switchX = this.width - CHROME_PAD - switchW;
        this.addRenderableWidget(new PillButton(
                switchX,
                y,
                switchW,
                CHROME_BTN_H,
                switchLabel,
                () -> dorneno$closeWithAnimation(() -> {
                    // The new mode is saved, then a fresh PauseScreen is opened with the same
                    // showsPauseMenu flag, so its init builds the classic layout.
                    ConfigManager.get().useClassicPauseScreen = true;
                    ConfigManager.save();
                    this.minecraft.gui.setScreen(new PauseScreen(dorneno$showsPauseMenu()));
                })));

        Component modLabel = DorneNoFonts.ui(Component.translatable("dorneno.editor.mod_browser"));
        int modW = Math.min(this.font.width(modLabel) + 28, 120);
        int modX = switchX - CHROME_GAP - modW;
        this.addRenderableWidget(new PillButton(
                modX,
                y,
                modW,
                CHROME_BTN_H,
                modLabel,
                () -> dorneno$closeWithAnimation(() -> this.minecraft.gui.setScreen(new ModBrowserScreen(this))))
                .icon(UiIcons::modBrowser));

        int settingsX = modX - CHROME_GAP - CHROME_ICON;
        this.addRenderableWidget(new IconButton(
                settingsX,
                y,
                CHROME_ICON,
                Component.translatable("dorneno.editor.settings"),
                UiIcons::settings,
                () -> dorneno$closeWithAnimation(() -> this.minecraft.gui.setScreen(new DorneNoSettingsScreen(this)))));

        Component blurLabel = DorneNoFonts.ui(dorneno$blurLabel());
        // The width is measured from the blur-off label whatever the current state is, and it
        // stays fixed when the label toggles later.
        int blurW = Math.min(this.font.width(DorneNoFonts.ui(Component.translatable("dorneno.pause.blur_off"))) + 20, 110);
        int blurX = settingsX - CHROME_GAP - blurW;
        // A one-element array lets the click lambda reach the button it is passed to before the
        // variable holding it exists.
        PillButton[] blur = new PillButton[1];
        // The blur toggle does not close the screen. It flips and saves the flag and relabels the
        // button in place, and the background hook reads the flag on the next frame.
        blur[0] = new PillButton(blurX, y, blurW, CHROME_BTN_H, blurLabel, () -> {
            ConfigManager.get().pauseMenuBlur = !ConfigManager.get().pauseMenuBlur;
            ConfigManager.save();
            blur[0].setMessage(DorneNoFonts.ui(dorneno$blurLabel()));
        });
        this.addRenderableWidget(blur[0]);
    }

    @Unique
    private static Component dorneno$blurLabel() {
        return Component.translatable(ConfigManager.get().pauseMenuBlur
                ? "dorneno.pause.blur_on" : "dorneno.pause.blur_off");
    }

    @Unique
    private void dorneno$addClassicTopChrome() {
        int y = CHROME_PAD;
        Component label = DorneNoFonts.ui(Component.translatable("dorneno.pause.switch_dorneno"));
        int w = Math.min(this.font.width(label) + 20, 140);
        int x = this.width - CHROME_PAD - w;
        // The classic switch is a vanilla Button of height 20 and changes mode at once, without
        // the exit animation.
        this.addRenderableWidget(Button.builder(label, b -> {
                    ConfigManager.get().useClassicPauseScreen = false;
                    ConfigManager.save();
                    this.minecraft.gui.setScreen(new PauseScreen(dorneno$showsPauseMenu()));
                })
                .bounds(x, y, w, 20)
                .build());
    }

    @Unique
    private void dorneno$removeStyledMenuButtons() {
        // Widgets are collected first and removed afterward, so children() is not modified while
        // it is being iterated.
        List<GuiEventListener> toRemove = new ArrayList<>();
        for (GuiEventListener child : this.children()) {
            // Every PillButton is removed, including the menu pills made by restylePause, not only
            // the chrome.
            if (child instanceof PillButton) toRemove.add(child);
        }
        for (GuiEventListener widget : toRemove) this.removeWidget(widget);
    }

    @Unique
    private void dorneno$removeChromeWidgets() {
        List<GuiEventListener> toRemove = new ArrayList<>();
        for (GuiEventListener child : this.children()) {
            // Chrome is recognised by type and label: every IconButton, pills whose text matches a
            // chrome label, and plain vanilla Buttons near the top with a switch label.
            if (child instanceof IconButton) {
                toRemove.add(child);
            } else if (child instanceof PillButton pill && dorneno$isChromePill(pill)) {
                toRemove.add(child);
            } else if (child instanceof Button button && !(child instanceof PillButton)
                    && dorneno$isChromeVanillaButton(button)) {
                toRemove.add(child);
            }
        }
        for (GuiEventListener widget : toRemove) this.removeWidget(widget);
    }

    @Unique
    private boolean dorneno$isChromePill(PillButton pill) {
        // Labels are compared as rendered strings against the current translations of the chrome
        // keys.
        String text = pill.getMessage().getString();
        return text.equals(Component.translatable("dorneno.pause.switch_classic").getString())
                || text.equals(Component.translatable("dorneno.pause.switch_dorneno").getString())
                || text.equals(Component.translatable("dorneno.editor.mod_browser").getString())
                || text.equals(Component.translatable("dorneno.pause.blur_on").getString())
                || text.equals(Component.translatable("dorneno.pause.blur_off").getString());
    }

    @Unique
    private boolean dorneno$isChromeVanillaButton(Button button) {
        // Only buttons whose top is at most CHROME_PAD + 2 = 10 px are candidates, so lower
        // vanilla menu buttons are kept even if their text matches.
        if (button.getY() > CHROME_PAD + 2) return false;
        String text = button.getMessage().getString();
        return text.equals(Component.translatable("dorneno.pause.switch_dorneno").getString())
                || text.equals(Component.translatable("dorneno.pause.enable_custom").getString());
    }

    @Unique
    private boolean dorneno$showsPauseMenu() {
        // The cast through Object lets the mixin call a method of the target PauseScreen; the
        // result is handed to the new PauseScreen on a mode switch.
        return ((PauseScreen) (Object) this).showsPauseMenu();
    }

    @Unique
    private void dorneno$renderCompatNotice(GuiGraphicsExtractor gfx) {
        String notice = CompatStatus.buildNoticeText();
        // A null notice means there is nothing to show; otherwise the text is anchored
        // bottom-right with an 8 px margin.
        if (notice == null) return;
        int textWidth = DorneNoText.width(this.font, notice);
        int x = this.width - 8 - textWidth;
        int y = this.height - 8 - this.font.lineHeight;
        DorneNoText.drawUi(gfx, Component.literal(notice), x, y, 0xCCB89255, false);
    }
}
