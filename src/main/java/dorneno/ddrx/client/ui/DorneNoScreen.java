/*
 * Base for the mod's menus: it runs an enter and exit animation, draws the backdrop, and paints a
 * wordmark, centred title and back button over content supplied by subclass hooks. enterProgress
 * rises each frame while opening and falls while closing; closeWithAnimation stores the action to
 * run, and renderThemed calls finishDismiss once progress reaches about zero, which marks the
 * screen dismissed and runs it. A static one-shot flag lets the next DorneNo or pause screen open
 * already revealed, and init tells a resize rebuild apart from a fresh open so the animation does
 * not restart.
 */
package dorneno.ddrx.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.compat.blur.BlurCompatNoop;
import dorneno.ddrx.client.compat.blur.BlurCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.render.frosted.FrostedSurface;
import dorneno.ddrx.client.ui.animation.ScreenTransition;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.widget.IconButton;

public abstract class DorneNoScreen extends Screen {
  protected static final int CONTENT_RADIUS = 14;
  protected static final int ROW_HEIGHT = 28;
  protected static final int ROW_GAP = 8;

  public static final int CHROME_PAD = 8;
  /**
   * The back button sits CHROME_PAD from the top-right corner; at width 427 its left edge is 427 -
   * 8 - 20 = 399.
   */
  public static final int CHROME_BTN = 20;
  public static final int MENU_TINT = 0x66000000;
  public static final int MENU_FLAT_FILL = 0x99000000;

  protected final boolean showBrand;
  protected IconButton backButton;

  private float enterProgress;
  private boolean closing;
  /**
   * Set once the exit animation has finished; from then on nothing renders and further close
   * requests are ignored.
   */
  private boolean dismissed;
  private Runnable pendingClose;
  /**
   * Static, so it carries over to the next screen that runs init; consumeSkipNextEnterAnimation
   * clears it on read.
   */
  private static boolean skipNextEnterAnimation;
  private boolean opened;
  private boolean rebuilding;
  private boolean backgroundSuppressed;

  protected DorneNoScreen(Component title) {
    this(title, true);
  }

  protected DorneNoScreen(Component title, boolean showBrand) {
    super(title);
    this.showBrand = showBrand;
    this.enterProgress = 0.0F;
  }

  protected boolean usesMenuBlur() {
    return true;
  }

  protected boolean usesEnterAnimation() {
    return true;
  }

  protected final boolean isMenuVisible() {
    if (dismissed) {
      return false;
    }
    if (!closing) {
      return true;
    }
    // Looks at the next exit step without storing it, so the backdrop hides in the same frame that
    // content stops drawing.
    float progress = ScreenTransition.tickExit(enterProgress);
    return ScreenTransition.shouldDrawContent(progress, true);
  }

  public static void prepareInstantReveal() {
    skipNextEnterAnimation = true;
  }

  public static boolean consumeSkipNextEnterAnimation() {
    boolean skip = skipNextEnterAnimation;
    skipNextEnterAnimation = false;
    return skip;
  }

  /**
   * Only DorneNo screens and the pause screen get the skip flag; any other screen opens as it
   * normally would.
   */
  protected final void setScreenRevealed(Screen next) {
    if (next instanceof DorneNoScreen || next instanceof PauseScreen) {
      prepareInstantReveal();
    }
    minecraft.gui.setScreen(next);
  }

  protected final void closeToRevealed(Screen next) {
    closeToRevealed(next, null);
  }

  protected final void closeToRevealed(Screen next, Runnable before) {
    // Moving to another DorneNo screen switches at once with no exit animation; before still runs
    // first.
    if (next instanceof DorneNoScreen) {
      if (before != null) {
        before.run();
      }
      setScreenRevealed(next);
      return;
    }
    closeWithAnimation(() -> {
      if (before != null) {
        before.run();
      }
      setScreenRevealed(next);
    });
  }

  protected final void closeWithAnimation(Runnable action) {
    if (action == null || dismissed) {
      return;
    }
    if (closing) {
      return;
    }
    // With animations off, or when the enter animation has barely started, the action runs right
    // away because there is nothing to fade out.
    if (!usesEnterAnimation() || enterProgress <= 0.001F || !ConfigManager.get().uiAnimationsEnabled) {
      action.run();
      return;
    }
    closing = true;
    pendingClose = action;
  }

  private void finishDismiss() {
    dismissed = true;
    closing = true;
    Runnable done = pendingClose;
    pendingClose = null;
    if (done != null) {
      done.run();
    }
  }

  protected final boolean isRebuild() {
    return rebuilding;
  }

  @Override
  protected void init() {
    backButton = null;

    // The consume call comes first so the one-shot flag is cleared even when this screen has no
    // enter animation.
    boolean skipEnter = consumeSkipNextEnterAnimation() || !usesEnterAnimation();
    // init runs again on resize; only an open, non-closing screen counts as a rebuild and keeps
    // its progress, while init during a close counts as a fresh open and drops the pending action.
    boolean rebuild = opened && !dismissed && !closing;
    rebuilding = rebuild;
    opened = true;
    closing = false;
    dismissed = false;
    pendingClose = null;
    if (!rebuild) {
      enterProgress = skipEnter || !ConfigManager.get().uiAnimationsEnabled ? 1.0F : 0.0F;
    }

    if (showBrand) {
      int bx = this.width - CHROME_PAD - CHROME_BTN;
      backButton = new IconButton(bx, CHROME_PAD, CHROME_BTN,
          Component.translatable("gui.back"), UiIcons::back, this::onClose);
    }
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
    if (backgroundSuppressed) {
      return;
    }
    if (!isMenuVisible()) {
      drawTitlePanorama(gfx, partialTick);
      return;
    }
    if (usesMenuBlur()) {
      // During a close the blur fades with the exit progress; the note records whether the flat
      // fallback was drawn instead of a blur.
      float vis = closing ? ScreenTransition.closeBackdropVisibility(enterProgress) : 1.0F;
      drawTitlePanorama(gfx, partialTick);
      boolean blurred = FrostedSurface.menuBackdrop(gfx, width, height, vis);
      BlurCompats.noteBackdropDraw(!blurred);
      return;
    }
    drawTitlePanorama(gfx, partialTick);
    if (closing) {
      // Dims with up to 60% black; at visibility 0.5 the alpha is round(0.3 * 255) = 77, giving
      // 0x4D000000.
      float vis = ScreenTransition.closeBackdropVisibility(enterProgress);
      float dim = 0.6F * vis;
      if (dim > 0.001F) {
        gfx.fill(0, 0, width, height, Math.round(dim * 255.0F) << 24);
      }
      BlurCompats.noteBackdropDraw(true);
    } else {
      BlurCompatNoop.drawFlatBackdrop(this, gfx);
      BlurCompats.noteBackdropDraw(true);
    }
  }

  private void drawTitlePanorama(GuiGraphicsExtractor gfx, float partialTick) {
    // The panorama is only drawn when no world is loaded.
    if (minecraft != null && minecraft.level == null) {
      extractPanorama(gfx, partialTick);
    }
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
    // end runs in finally so the themed-text state is closed even if a subclass render throws.
    ThemedText.begin();
    try {
      renderThemed(gfx, mouseX, mouseY, partialTick);
    } finally {
      ThemedText.end();
    }
  }

  private void renderThemed(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
    if (dismissed) {
      return;
    }

    UiMotion.beginFrame();
    if (closing) {
      enterProgress = ScreenTransition.tickExit(enterProgress);
    } else if (usesEnterAnimation()) {
      enterProgress = ScreenTransition.tickEnter(enterProgress);
    } else {
      enterProgress = 1.0F;
    }
    // The exit completes at the same 0.001 threshold closeWithAnimation uses, and returning right
    // after finishDismiss skips drawing that last frame.
    boolean finishClose = closing && enterProgress <= 0.001F;
    if (finishClose) {
      finishDismiss();
      return;
    }
    if (!ScreenTransition.shouldDrawContent(enterProgress, closing)) {
      return;
    }
    prepareFrameAnimations();
    // Panels, vanilla widgets, subclass content and chrome draw in that order inside the zoom, so
    // the chrome sits on top; the fade veil comes afterwards, outside the zoom.
    ScreenTransition.renderZoomed(gfx, width, height, enterProgress, closing, () -> {
      renderScreenPanels(gfx, mouseX, mouseY, partialTick);
      super.extractRenderState(gfx, mouseX, mouseY, partialTick);
      renderScreenContent(gfx, mouseX, mouseY, partialTick);
      renderScreenChrome(gfx, mouseX, mouseY, partialTick);
    });
    ScreenTransition.drawFadeVeil(gfx, width, height, enterProgress, closing);
  }

  protected boolean showBrandMark() {
    return showBrand;
  }

  protected void renderScreenPanels(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
  }

  protected void prepareFrameAnimations() {
  }

  @FunctionalInterface
  protected interface ScrollContentDraw {
    void draw(GuiGraphicsExtractor gfx);
  }

  /**
   * Clips to the rectangle, then shifts drawing up by scrollOffset; the finally block pops the
   * matrix and disables the scissor even if drawContent throws, so later drawing is neither
   * shifted nor clipped.
   */
  protected final void withScrollClip(GuiGraphicsExtractor gfx, int left, int top, int right, int bottom,
      float scrollOffset, ScrollContentDraw drawContent) {
    UiScissor.enable(gfx, left, top, right, bottom);
    gfx.pose().pushMatrix();
    gfx.pose().translate(0.0F, -scrollOffset);
    try {
      drawContent.draw(gfx);
    } finally {
      gfx.pose().popMatrix();
      gfx.disableScissor();
    }
  }

  protected void renderScreenContent(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
  }

  private void renderScreenChrome(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
    if (showBrandMark()) {
      int logo = 16;
      // With logo 16 the lockup's top is at y = 24 - 8 - 1 = 15.
      BrandWordmark.drawLockup(gfx, this.font, CHROME_PAD + 6, 24 - logo / 2 - 1, logo);
    }

    if (this.getTitle() != null && !this.getTitle().getString().isEmpty()) {
      Component title = DorneNoFonts.uiHeader(this.getTitle());
      int tw = DorneNoText.width(this.font, title);
      DorneNoText.drawUiHeader(gfx, title, (this.width - tw) / 2.0F, 20.0F,
          -1578000, true);
    }

    // The back button is drawn here and its clicks are routed by mouseClicked below.
    if (backButton != null) {
      backButton.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    // A click over the back button goes only to it, ahead of any other widget at that spot.
    if (this.backButton != null && this.backButton.isMouseOver(event.x(), event.y())) {
      return this.backButton.mouseClicked(event, doubleClick);
    }
    return super.mouseClicked(event, doubleClick);
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

}
