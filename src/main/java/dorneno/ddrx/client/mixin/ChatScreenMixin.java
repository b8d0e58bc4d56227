/*
 * Restyles the chat screen while the custom_chat overlay module is enabled and available. Every
 * fill call made by the vanilla render method is suppressed, and a rounded input panel with an
 * icon is drawn in its place. A search field is added at bounds derived from the custom chat box,
 * and clicks, keys and scrolling go to the custom chat history before vanilla sees them. init
 * builds the search field and styles the input; on each frame the HEAD render hook re-places the
 * input and its chrome, and the TAIL hook draws the search field and the hover tooltip over
 * vanilla output. Each hook checks its kill switch and reports its own errors, leaving vanilla
 * behaviour in place when it fails.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.compat.ChatHover;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.mixin.accessor.EditBoxAccessor;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.customchat.CustomChatHistory;
import dorneno.ddrx.client.module.impl.customchat.CustomChatRenderer;
import dorneno.ddrx.client.module.impl.customchat.CustomChatViewState;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.UiIcons;
import dorneno.ddrx.client.ui.widget.GlassTextField;

@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin extends Screen {
    /**
     * Height of the restyled input bar; together with the bottom pad it puts the bar's top 26 px
     * above the screen bottom.
     */
    @Unique
    private static final int dorneno$INPUT_H = 20;
    @Unique
    private static final int dorneno$INPUT_BOTTOM_PAD = 6;
    @Unique
    private static final int dorneno$INPUT_SIDE_PAD = 4;
    /**
     * Space left at the start of the input and search bars for the 10 px icon drawn at x + 5; the
     * text widgets begin after it.
     */
    @Unique
    private static final int dorneno$ICON_PAD = 20;

    @Shadow
    protected EditBox input;

    /**
     * Created in init only when custom chat is enabled and set to null in removed, so every use
     * checks for null first.
     */
    @Unique
    private GlassTextField dorneno$searchBox;
    /**
     * Marks whether the current input has been styled; removed clears it, so the render hook
     * styles the input if init skipped it, for example when custom chat was enabled after the
     * screen opened.
     */
    @Unique
    private boolean dorneno$inputStyled;

    /**
     * Needed only so the class compiles against Screen's constructor.
     */
    protected ChatScreenMixin() {
        super(Component.empty());
    }

    /**
     * Runs after vanilla init, so input already exists. The search field sits at the search bounds
     * shifted right by the icon pad, with width at least 40: bounds 4..324 give x = 24 and width
     * 300.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void dorneno$initChrome(CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:ChatScreenMixin")) return;
        try {
            if (!dorneno$customChatEnabled()) {
                return;
            }
            int[] search = dorneno$searchBoxBounds();
            int searchX = search[0];
            int searchY = search[1];
            int searchW = search[2] - search[0];
            int searchH = search[3] - search[1];
            dorneno$searchBox = new GlassTextField(this.font, searchX + dorneno$ICON_PAD, searchY,
                    Math.max(40, searchW - dorneno$ICON_PAD), searchH,
                    Component.translatable("dorneno.module.custom_chat.search")).arrowFocusable(false);
            dorneno$searchBox.setMaxLength(64);
            dorneno$searchBox.setValue(CustomChatViewState.get().searchQuery());
            dorneno$searchBox.setUiHint(Component.translatable("dorneno.module.custom_chat.search_hint"));
            // Each edit is written to CustomChatViewState, the same store that init reads back and
            // removed clears.
            dorneno$searchBox.setResponder(q -> CustomChatViewState.get().setSearchQuery(q));
            // addWidget registers the field for input and focus only, not for rendering, which is
            // why renderSearch draws it by hand.
            this.addWidget(dorneno$searchBox);
            dorneno$styleInputField();
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ChatScreenMixin", dorneno$error);
        }
    }

    /**
     * When custom chat is on, none of the wrapped fills run, so no vanilla background shows under
     * the panel drawn at HEAD. The kill switch or an error keeps skip false, and the fill goes
     * through.
     */
    @WrapOperation(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"))
    private void dorneno$skipVanillaInputWell(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int color,
            Operation<Void> original) {
        boolean skip = false;
        if (!SafeRuntime.isDisabled("mixin:ChatScreenMixin")) {
            try {
                skip = dorneno$customChatEnabled();
            } catch (Throwable dorneno$error) {
                SafeRuntime.report("mixin:ChatScreenMixin", dorneno$error);
            }
        }
        if (skip) {
            return;
        }
        original.call(gfx, x1, y1, x2, y2, color);
    }

    /**
     * Drawn before vanilla so the vanilla input text renders on top of this panel. The input is
     * placed again on every frame so it follows the current screen size from dorneno$inputBox.
     */
    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void dorneno$drawInputChrome(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:ChatScreenMixin")) return;
        try {
            if (!dorneno$customChatEnabled() || input == null) {
                return;
            }
            // Covers custom chat being switched on after init returned early without styling the
            // input.
            if (!dorneno$inputStyled) {
                dorneno$styleInputField();
            }
            int[] box = dorneno$inputBox();
            int x1 = box[0];
            int y1 = box[1];
            int x2 = box[2];
            int y2 = box[3];
            int h = y2 - y1;
            input.setBordered(false);
            // The width leaves room for the icon on the left and the side pad on the right, with a
            // minimum of 40: on a 320-wide screen the box is 4..316, so the input starts at x = 24
            // with width 312 - 20 - 4 = 288.
            input.setRectangle(Math.max(40, x2 - x1 - dorneno$ICON_PAD - dorneno$INPUT_SIDE_PAD), h, x1 + dorneno$ICON_PAD, y1);
            dorneno$alignInputText();
            // A radius of h / 2 gives a pill shape, 10 for the 20 px bar; the 10 px icon is
            // centred vertically at (20 - 10) / 2 = 5.
            MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, h / 2, 0xC81A222C, 0x30D2DEEA, 1);
            UiIcons.chat(gfx, x1 + 5, y1 + (h - 10) / 2, 10, 0xFF9AA3AE);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ChatScreenMixin", dorneno$error);
        }
    }

    /**
     * Drawn after vanilla so the search field and tooltips sit on top. The search bounds are
     * recomputed every frame and pushed into the field through place(), so the field tracks the
     * current config and screen height.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void dorneno$renderSearch(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:ChatScreenMixin")) return;
        try {
            if (!dorneno$customChatEnabled()) {
                return;
            }
            if (dorneno$searchBox != null) {
                int[] search = dorneno$searchBoxBounds();
                int searchX = search[0];
                int searchY = search[1];
                int searchW = search[2] - search[0];
                int searchH = search[3] - search[1];
                int x2 = search[2];
                dorneno$searchBox.place(searchX + dorneno$ICON_PAD, searchY, Math.max(40, searchW - dorneno$ICON_PAD), searchH);
                MenuChromeRenderer.panel(gfx, searchX, searchY, x2, searchY + searchH, searchH / 2,
                        0xC81A222C, 0x30D2DEEA, 1);
                UiIcons.search(gfx, searchX + 5, searchY + (searchH - 10) / 2, 10, 0xFF9AA3AE);
                // Clips the field's drawing to the panel interior right of the icon and 1-2 px
                // inside the border; it is disabled straight after so later drawing is not
                // clipped.
                UiScissor.enable(gfx, searchX + dorneno$ICON_PAD, searchY + 1, x2 - 2, searchY + searchH - 1);
                dorneno$searchBox.extractRenderState(gfx, mouseX, mouseY, partialTick);
                gfx.disableScissor();
            }

            // Shift switches the style lookup into insert mode, the same flag the click handler
            // uses, so the hover shows the style a click would act on.
            boolean insertMode = Minecraft.getInstance().hasShiftDown();
            Style hovered = CustomChatRenderer.findStyleAt(this.font, mouseX, mouseY, insertMode);
            if (hovered != null) {
                ChatHover.draw(gfx, this.font, hovered, mouseX, mouseY);
                if (hovered.getClickEvent() == null && insertMode && hovered.getInsertion() != null) {
                }
                gfx.requestCursor(CursorTypes.POINTING_HAND);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ChatScreenMixin", dorneno$error);
        }
    }

    /**
     * A click anywhere inside the search bounds focuses the search field, unfocuses the input and
     * consumes the click. Any other click drops search focus; then, for button 0 only, it tries
     * the custom chat text under the cursor, and a true result stops vanilla handling.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void dorneno$clickSearch(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        if (SafeRuntime.isDisabled("mixin:ChatScreenMixin")) return;
        try {
            if (!dorneno$customChatEnabled()) {
                return;
            }
            int[] search = dorneno$searchBoxBounds();
            double mx = event.x();
            double my = event.y();
            if (dorneno$searchBox != null) {
                // Half-open bounds that include the icon area, so clicking the icon also focuses
                // the field.
                if (mx >= search[0] && mx < search[2] && my >= search[1] && my < search[3]) {
                    dorneno$searchBox.setFocused(true);
                    if (input != null) {
                        input.setFocused(false);
                    }
                    this.setFocused(dorneno$searchBox);
                    dorneno$searchBox.onClick(event, doubleClick);
                    cir.setReturnValue(true);
                    return;
                }
                if (dorneno$searchBox.isFocused()) {
                    dorneno$searchBox.setFocused(false);
                }
            }
            if (event.button() == 0 && dorneno$handleCustomChatClick(mx, my)) {
                cir.setReturnValue(true);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ChatScreenMixin", dorneno$error);
        }
    }

    /**
     * With shift held and an insertion string on the style, that text is inserted into the input.
     * Otherwise the style's click event goes through Screen's default game-click handling. Returns
     * false when nothing is under the cursor or there is no click event, leaving the click to
     * vanilla.
     */
    @Unique
    private boolean dorneno$handleCustomChatClick(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.getInstance();
        boolean insertMode = Minecraft.getInstance().hasShiftDown();
        Style style = CustomChatRenderer.findStyleAt(this.font, mouseX, mouseY, insertMode);
        if (style == null) {
            return false;
        }
        if (insertMode && style.getInsertion() != null) {
            this.insertText(style.getInsertion(), false);
            return true;
        }
        ClickEvent clickEvent = style.getClickEvent();
        if (clickEvent == null) {
            return false;
        }
        defaultHandleGameClickEvent(clickEvent, mc, this);
        return true;
    }

    /**
     * Keys are intercepted only while the search field has focus. Key 256 clears the query and the
     * field and returns focus to the input; 258 returns focus without clearing; 257 and 335 are
     * swallowed so vanilla's handling of them never runs while searching. Any other key goes to
     * the field and is consumed only if the field handled it.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void dorneno$searchKeys(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (SafeRuntime.isDisabled("mixin:ChatScreenMixin")) return;
        try {
            if (!dorneno$customChatEnabled()) {
                return;
            }
            if (dorneno$searchBox == null || !dorneno$searchBox.isFocused()) {
                return;
            }
            if (event.key() == 256) {
                dorneno$searchBox.setFocused(false);
                CustomChatViewState.get().setSearchQuery("");
                dorneno$searchBox.setValue("");
                if (input != null) {
                    setFocused(input);
                    input.setFocused(true);
                }
                cir.setReturnValue(true);
                return;
            }
            if (event.key() == 258) {
                dorneno$searchBox.setFocused(false);
                if (input != null) {
                    setFocused(input);
                    input.setFocused(true);
                }
                cir.setReturnValue(true);
                return;
            }
            if (event.key() == 257 || event.key() == 335) {
                cir.setReturnValue(true);
                return;
            }
            if (dorneno$searchBox.keyPressed(event)) {
                cir.setReturnValue(true);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ChatScreenMixin", dorneno$error);
        }
    }

    /**
     * The wheel scrolls the custom chat history instead of the hidden vanilla chat: seven rows a
     * notch, one with shift, as vanilla does with its lines.
     */
    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void dorneno$scrollCustomChat(double mouseX, double mouseY, double scrollX, double scrollY,
                                          CallbackInfoReturnable<Boolean> cir) {
        if (SafeRuntime.isDisabled("mixin:ChatScreenMixin")) return;
        try {
            if (!dorneno$customChatEnabled()) {
                return;
            }
            // Clamped to ±1 per event: a delta of 0.4 without shift scrolls (int) 2.8 = 2 rows,
            // while with shift (int) 0.4 = 0, so small deltas do nothing.
            double delta = Math.max(-1.0, Math.min(1.0, scrollY));
            CustomChatHistory.get().scroll((int) (Minecraft.getInstance().hasShiftDown() ? delta : delta * 7.0));
            // Consumed whenever custom chat is enabled and the scroll call succeeds, so vanilla
            // chat does not scroll.
            cir.setReturnValue(true);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ChatScreenMixin", dorneno$error);
        }
    }

    /**
     * The query and the history scroll are reset when chat closes, and the flag is cleared so the
     * next open styles the new input again.
     */
    @Inject(method = "removed", at = @At("HEAD"))
    private void dorneno$clearSearch(CallbackInfo ci) {
        // There is no enabled check here, so closing chat clears this state even if the module was
        // turned off while chat was open.
        if (SafeRuntime.isDisabled("mixin:ChatScreenMixin")) return;
        try {
            CustomChatViewState.get().setSearchQuery("");
            CustomChatHistory.get().resetScroll();
            dorneno$searchBox = null;
            dorneno$inputStyled = false;
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ChatScreenMixin", dorneno$error);
        }
    }

    /**
     * Called from init or, if init skipped it, on the first frame; setting dorneno$inputStyled at
     * the end stops the render hook from repeating it.
     */
    @Unique
    private void dorneno$styleInputField() {
        if (input == null) {
            return;
        }
        input.setBordered(false);
        input.setTextShadow(false);
        input.setTextColor(0xFFE7EBF0);
        input.setHint(DorneNoFonts.ui(Component.translatable("dorneno.module.custom_chat.input_hint"))
                .withStyle(s -> s.withColor(0xFF9AA3AE)));
        input.addFormatter(GlassTextField::formatWithUiFont);
        int[] box = dorneno$inputBox();
        int x1 = box[0];
        int y1 = box[1];
        int x2 = box[2];
        int y2 = box[3];
        int h = y2 - y1;
        input.setRectangle(Math.max(40, x2 - x1 - dorneno$ICON_PAD - dorneno$INPUT_SIDE_PAD), h, x1 + dorneno$ICON_PAD, y1);
        // Must follow setRectangle, because the alignment reads the input's new Y and height.
        dorneno$alignInputText();
        dorneno$inputStyled = true;
    }

    @Unique
    private void dorneno$alignInputText() {
        if (input == null) {
            return;
        }
        int lineH = Minecraft.getInstance().font.lineHeight;
        // Centres one font line in the box and adds 1 px: a height of 20 with a line height of 9
        // gives y + 5 + 1 = y + 6.
        int y = input.getY() + Math.max(0, (input.getHeight() - lineH) / 2) + 1;
        ((EditBoxAccessor) input).dorneno$setTextY(y);
    }

    /**
     * Input bar as {x1, y1, x2, y2}, 4 px in from each side with its bottom 6 px above the screen
     * bottom; for a screen height of 240, y1 = 214 and y2 = 234.
     */
    @Unique
    private int[] dorneno$inputBox() {
        int x1 = dorneno$INPUT_SIDE_PAD;
        int y1 = this.height - dorneno$INPUT_H - dorneno$INPUT_BOTTOM_PAD;
        int x2 = this.width - dorneno$INPUT_SIDE_PAD;
        int y2 = y1 + dorneno$INPUT_H;
        return new int[]{x1, y1, x2, y2};
    }

    /**
     * The chat box is anchored at x = 4 with its bottom 30 px above the screen bottom, and its
     * width is scaled by the size factor: a width of 320 at factor 0.75 rounds to 240, giving a
     * bar from 4 to 244. The bar is 18 px tall at the Y that CustomChatRenderer derives from the
     * chat top, and ensureDefaults is applied before any size is read.
     */
    @Unique
    private int[] dorneno$searchBoxBounds() {
        ModuleConfig cfg = dorneno$chatConfig();
        CustomChatRenderer.ensureDefaults(cfg);
        float size = CustomChatRenderer.sizeFactor(cfg);
        int chatW = Math.round(CustomChatRenderer.chatWidth(cfg) * size);
        int chatH = CustomChatRenderer.maxBoxHeight(this.font, cfg, size);
        int chatX = 4;
        int chatY = this.height - 30 - chatH;
        int searchY = CustomChatRenderer.searchBarY(chatY);
        int searchH = 18;
        return new int[]{chatX, searchY, chatX + chatW, searchY + searchH};
    }

    /**
     * True only when the module is registered, enabled in its config and reports itself available;
     * every hook except removed gates on this.
     */
    @Unique
    private static boolean dorneno$customChatEnabled() {
        OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
        return module != null && module.config().enabled && module.availability().isAvailable();
    }

    /**
     * Falls back to a fresh ModuleConfig when the module is not registered, so the bounds can
     * still be computed.
     */
    @Unique
    private static ModuleConfig dorneno$chatConfig() {
        OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
        return module != null ? module.config() : new ModuleConfig();
    }
}
