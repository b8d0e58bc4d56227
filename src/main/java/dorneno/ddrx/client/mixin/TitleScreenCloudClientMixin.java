/*
 * Restyles the title screen according to the classic-screen flag in ConfigManager. After each
 * init, it first removes any custom widgets left from an earlier pass. In classic mode it then
 * adds a single switch button. Otherwise it swaps the vanilla buttons for pill and icon buttons
 * and adds a right-aligned row of top buttons. Rendering wraps the screen's widget pass: the logo
 * is always drawn after it, and in the styled mode the pass is bracketed by motion, backdrop and
 * themed-text setup. The switch buttons flip the flag, save it, and call rebuildWidgets, which
 * runs init and this injection again.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.gui.FriendsScreen;
import dorneno.ddrx.client.gui.ModBrowserScreen;
import dorneno.ddrx.client.gui.DorneNoSettingsScreen;
import dorneno.ddrx.client.mixin.accessor.ButtonAccessor;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.frosted.FrostedGpu;
import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.PauseScreenLogoRenderer;
import dorneno.ddrx.client.ui.ThemedText;
import dorneno.ddrx.client.ui.UiIcons;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.widget.IconButton;
import dorneno.ddrx.client.ui.widget.PillButton;

@Mixin(TitleScreen.class)
public abstract class TitleScreenCloudClientMixin extends Screen {

    /**
     * The padding is used for both the top offset and the gap from the right edge; the button
     * height and icon size apply to the top row.
     */
    private static final int CHROME_PAD = 8;
    private static final int CHROME_GAP = 6;
    private static final int CHROME_BTN_H = 18;
    private static final int CHROME_ICON = 18;

    private static final Identifier VANILLA_LANGUAGE_ICON = Identifier.withDefaultNamespace("icon/language");
    private static final Identifier VANILLA_ACCESSIBILITY_ICON = Identifier.withDefaultNamespace("icon/accessibility");

    protected TitleScreenCloudClientMixin() {
        super(Component.empty());
    }

    @Inject(method = "init", at = @At("RETURN"))
    private void dorneno$styleTitleButtons(CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:TitleScreenCloudClientMixin")) return;

        try {
            // Clearing comes first so that repeated inits (rebuildWidgets, resize) do not stack
            // duplicate custom widgets. This call removes the top-row widgets, and the next
            // removes any remaining pill or icon buttons.
            dorneno$removeChromeWidgets();
            dorneno$removeStyledMenuButtons();

            if (ConfigManager.get().useClassicPauseScreen) {
            dorneno$addClassicTopChrome();
            } else {
            dorneno$replaceVanillaButtonsWithPills();
            dorneno$addDorneNoTopChrome();
            }
        } catch (Throwable throwable) {
            SafeRuntime.report("mixin:TitleScreenCloudClientMixin", throwable);
        }
    }

    @WrapOperation(
            method = "extractRenderState",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/Screen;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"))
    private void dorneno$renderTitleWidgets(TitleScreen self, GuiGraphicsExtractor gfx, int mouseX,
                                           int mouseY, float delta, Operation<Void> original) {
        // The classic path draws the vanilla widgets and then the logo, with no theming bracket
        // and no check of the disable switch.
        if (ConfigManager.get().useClassicPauseScreen) {
            original.call(self, gfx, mouseX, mouseY, delta);
            PauseScreenLogoRenderer.extractRenderState(gfx, font, mouseX, mouseY);
            return;
        }

        // Records whether the original pass was started, so the catch block redraws the widgets
        // only if they were never attempted, which avoids drawing them twice.
        boolean[] dorneno$originalCalled = {false};
        if (SafeRuntime.isDisabled("mixin:TitleScreenCloudClientMixin")) {
            original.call(self, gfx, mouseX, mouseY, delta);
            return;
        }

        try {
            UiMotion.beginFrame();
            FrostedGpu.requestLateBackdrop(gfx);
            ThemedText.begin();
            try {
                // Set before the call, so the widgets are not drawn a second time even if the
                // original throws partway through.
                dorneno$originalCalled[0] = true;
                original.call(self, gfx, mouseX, mouseY, delta);
            } finally {
                // ThemedText.end is in finally so it always pairs with begin, even when widget
                // drawing throws.
                ThemedText.end();
            }
            PauseScreenLogoRenderer.extractRenderState(gfx, font, mouseX, mouseY);
        } catch (Throwable throwable) {
            SafeRuntime.report("mixin:TitleScreenCloudClientMixin", throwable);
            if (!dorneno$originalCalled[0]) {
                original.call(self, gfx, mouseX, mouseY, delta);
            }
        }
    }

    @Unique
    private void dorneno$replaceVanillaButtonsWithPills() {
        List<Button> vanillaButtons = new ArrayList<>();
        // Buttons that are already styled are skipped. Sprite icon buttons are collected on their
        // own branch, and the other Buttons are collected except ImageButtons.
        for (GuiEventListener child : children()) {
            if (child instanceof IconButton || child instanceof PillButton) {
                continue;
            }
            if (child instanceof SpriteIconButton spriteButton) {
                vanillaButtons.add(spriteButton);
                continue;
            }
            if (child instanceof Button button && !(child instanceof ImageButton)) {
                vanillaButtons.add(button);
            }
        }
        if (vanillaButtons.isEmpty()) {
            return;
        }

        // All values are captured before removal, because each replacement needs the old button's
        // handler and the old button itself as the press source.
        // A snapshot of a removed title button, holding what is needed to build its replacement.
        record Spec(Button source, Component message, boolean active, Button.OnPress onPress,
                    int x, int y, int w, int h, boolean iconOnly) {}
        List<Spec> specs = new ArrayList<>();
        // The buttons are removed from a separate list, so changing the screen's children here
        // does not disturb the loop; each button's state and press handler are captured first.
        for (Button old : vanillaButtons) {
            specs.add(new Spec(old, old.getMessage(), old.active,
                    ((ButtonAccessor) old).dorneno$getOnPress(),
                    old.getX(), old.getY(), old.getWidth(), old.getHeight(),
                    old instanceof SpriteIconButton));
            removeWidget(old);
        }

        for (Spec spec : specs) {
            if (spec.iconOnly()) {
                IconButton.IconPainter painter = dorneno$iconForTitleButton(spec.message());
                // Icon buttons are square; a 20x20 sprite button stays 20, and a 24x20 one becomes
                // 20.
                int size = Math.min(spec.w(), spec.h());
                IconButton iconButton = new IconButton(
                        spec.x(), spec.y(), size,
                        spec.message(), painter,
                        () -> spec.onPress().onPress(spec.source()));
                iconButton.active = spec.active();
                addRenderableWidget(iconButton);
            } else {
                PillButton pill = new PillButton(
                        spec.x(), spec.y(), spec.w(), spec.h(),
                        spec.message(),
                        () -> spec.onPress().onPress(spec.source()));
                pill.active = spec.active();
                // Only the button whose text matches the singleplayer label gets the accent style
                // and the play icon.
                if (dorneno$isPrimaryTitleButton(spec.message())) {
                    pill.accent(true).icon(UiIcons::play);
                }
                addRenderableWidget(pill);
            }
        }
    }

    @Unique
    private void dorneno$addDorneNoTopChrome() {
        // The top row is laid out from right to left: switch, mod browser, friends (only in the
        // cloud build), then settings.
        int y = CHROME_PAD;

        Component switchLabel = DorneNoFonts.ui(Component.translatable("dorneno.pause.switch_classic"));
        // The width is the label plus 20, capped at 140; example: a label of 90 gives 110, so on a
        // screen 420 wide x = 420 - 8 - 110 = 302.
        int switchW = Math.min(font.width(switchLabel) + 20, 140);
        int switchX = width - CHROME_PAD - switchW;
        addRenderableWidget(new PillButton(
                switchX, y, switchW, CHROME_BTN_H,
                switchLabel,
                () -> {
                    // Flipping the flag and rebuilding runs init again, which removes this row and
                    // builds the classic one.
                    ConfigManager.get().useClassicPauseScreen = true;
                    ConfigManager.save();
                    rebuildWidgets();
                }));

        Component modLabel = DorneNoFonts.ui(Component.translatable("dorneno.editor.mod_browser"));
        int modW = Math.min(font.width(modLabel) + 28, 120);
        // Continuing the example, a mod label of 60 gives a width of 88 and x = 302 - 6 - 88 =
        // 208.
        int modX = switchX - CHROME_GAP - modW;
        addRenderableWidget(new PillButton(
                modX, y, modW, CHROME_BTN_H,
                modLabel,
                () -> {
                    if (minecraft != null) {
                        minecraft.gui.setScreen(new ModBrowserScreen(this));
                    }
                }).icon(UiIcons::modBrowser));

        int nextX = modX;
        if (Branding.isCloudClient()) {
            // With the friends icon, settings ends up at 208 - 24 - 24 = 160; without it, at 184.
            nextX -= CHROME_GAP + CHROME_ICON;
            addRenderableWidget(new IconButton(
                    nextX, y, CHROME_ICON,
                    Component.translatable("dorneno.editor.friends"),
                    UiIcons::friends,
                    () -> {
                        if (minecraft != null) {
                            minecraft.gui.setScreen(new FriendsScreen(this));
                        }
                    }));
        }

        int settingsX = nextX - CHROME_GAP - CHROME_ICON;
        addRenderableWidget(new IconButton(
                settingsX, y, CHROME_ICON,
                Component.translatable("dorneno.editor.settings"),
                UiIcons::settings,
                () -> {
                    if (minecraft != null) {
                        minecraft.gui.setScreen(new DorneNoSettingsScreen(this));
                    }
                }));
    }

    @Unique
    private void dorneno$addClassicTopChrome() {
        int y = CHROME_PAD;
        Component label = DorneNoFonts.ui(Component.translatable("dorneno.pause.switch_dorneno"));
        // Same sizing as the styled switch pill, but built as a vanilla Button with a fixed height
        // of 20.
        int w = Math.min(font.width(label) + 20, 140);
        int x = width - CHROME_PAD - w;
        addRenderableWidget(Button.builder(label, b -> {
            ConfigManager.get().useClassicPauseScreen = false;
            ConfigManager.save();
            rebuildWidgets();
        }).bounds(x, y, w, 20).build());
    }

    @Unique
    private void dorneno$removeStyledMenuButtons() {
        List<GuiEventListener> toRemove = new ArrayList<>();
        for (GuiEventListener child : children()) {
            if (child instanceof PillButton || child instanceof IconButton) {
                toRemove.add(child);
            }
        }
        for (GuiEventListener w : toRemove) {
            removeWidget(w);
        }
    }

    @Unique
    private void dorneno$removeChromeWidgets() {
        List<GuiEventListener> toRemove = new ArrayList<>();
        for (GuiEventListener child : children()) {
            if (child instanceof IconButton) {
                toRemove.add(child);
                continue;
            }
            if (child instanceof PillButton pill && dorneno$isChromePill(pill)) {
                toRemove.add(child);
                continue;
            }
            if (child instanceof Button btn && !(child instanceof PillButton)
                    && dorneno$isChromeVanillaButton(btn)) {
                toRemove.add(child);
            }
        }
        for (GuiEventListener w : toRemove) {
            removeWidget(w);
        }
    }

    @Unique
    private boolean dorneno$isChromePill(PillButton pill) {
        // Matching compares resolved text, so it follows the current language, and any other pill
        // showing the same text is removed too.
        String text = pill.getMessage().getString();
        return text.equals(Component.translatable("dorneno.pause.switch_classic").getString())
                || text.equals(Component.translatable("dorneno.pause.switch_dorneno").getString())
                || text.equals(Component.translatable("dorneno.editor.mod_browser").getString())
                || text.equals(Component.translatable("dorneno.editor.friends").getString());
    }

    @Unique
    private boolean dorneno$isChromeVanillaButton(Button button) {
        // Only vanilla buttons whose top edge is at most 10 px from the screen top count as
        // top-row buttons.
        if (button.getY() > CHROME_PAD + 2) {
            return false;
        }
        String text = button.getMessage().getString();
        return text.equals(Component.translatable("dorneno.pause.switch_dorneno").getString())
                || text.equals(Component.translatable("dorneno.pause.enable_custom").getString());
    }

    @Unique
    private static boolean dorneno$isPrimaryTitleButton(Component message) {
        String text = message.getString();
        return text.equals(Component.translatable("menu.singleplayer").getString());
    }

    /**
     * The language and accessibility buttons keep their vanilla sprites; any other icon-only
     * button gets the settings icon.
     */
    @Unique
    private static IconButton.IconPainter dorneno$iconForTitleButton(Component message) {
        if (dorneno$messageMatches(message, "narrator.button.language", "options.language")) {
            return dorneno$vanillaSpritePainter(VANILLA_LANGUAGE_ICON);
        }
        if (dorneno$messageMatches(message,
                "narrator.button.accessibility", "options.accessibility", "options.accessibility.title")) {
            return dorneno$vanillaSpritePainter(VANILLA_ACCESSIBILITY_ICON);
        }
        return UiIcons::settings;
    }

    @Unique
    private static IconButton.IconPainter dorneno$vanillaSpritePainter(Identifier sprite) {
        return (gfx, x, y, size, color) -> {
            // Only the alpha byte of the colour is used; example: 0x80FFFFFF gives 128/255, about
            // 0.5, and the sprite is drawn white-tinted at that alpha.
            float alpha = (color >>> 24 & 255) / 255.0f;
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, size, size, ARGB.white(alpha));
        };
    }

    @Unique
    private static boolean dorneno$messageMatches(Component message, String... keys) {
        String text = message.getString();
        for (String key : keys) {
            if (text.equals(Component.translatable(key).getString())) {
                return true;
            }
        }
        return false;
    }
}
