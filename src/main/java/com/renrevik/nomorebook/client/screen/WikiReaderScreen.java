/*
 * Draws and drives a three-panel wiki reader on the Minecraft client. The header holds book
 * switching, search and page fields and bookmark chips, the outline is a scrollable list of nodes,
 * and the body is a scrollable stack of typed sections: text, links, images, items, recipes,
 * entities, multiblocks, relations, quests and embedded Patchouli entry spreads. Reading state and
 * scroll offsets live in WikiReaderScreenController. Each render call rebuilds the layout from the
 * screen size, reads the controller's view model, draws, and stores the hit-target lists that the
 * mouse handlers test on later clicks. Body scroll limits come from measureSectionHeight, which
 * repeats the renderers' height arithmetic without drawing. Embedded spreads are cached
 * GuiBookEntry subclasses that are ticked here, drawn and clicked through a scale-and-offset
 * mapping, and send their navigation back into this screen.
 */
package com.renrevik.nomorebook.client.screen;

import com.renrevik.nomorebook.client.library.WikiReaderSessionResult;
import com.renrevik.nomorebook.client.patchouli.PatchouliEmbeddedRenderBridge;
import com.renrevik.nomorebook.client.patchouli.PatchouliNativeEntry;
import com.renrevik.nomorebook.client.patchouli.PatchouliNativePageResolver;
import com.renrevik.nomorebook.mixin.patchouli.GuiBookCategoryAccessor;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

import vazkii.patchouli.api.IMultiblock;
import vazkii.patchouli.client.book.BookCategory;
import vazkii.patchouli.client.book.gui.GuiBook;
import vazkii.patchouli.client.book.gui.GuiBookCategory;
import vazkii.patchouli.client.book.gui.GuiBookEntry;
import vazkii.patchouli.client.book.gui.button.GuiButtonBook;
import vazkii.patchouli.client.book.gui.button.GuiButtonBookArrow;
import vazkii.patchouli.client.handler.MultiblockVisualizationHandler;
import vazkii.patchouli.common.item.ItemModBook;
import vazkii.patchouli.common.multiblock.MultiblockRegistry;

public class WikiReaderScreen extends Screen {
    /**
     * Color values handed straight to the GuiGraphics drawing calls. They are kept as raw ints,
     * and only their role in the drawing code is documented.
     */
    private static final int BACKDROP_BASE = -1516600;
    private static final int BACKDROP_BAND = 617724316;
    private static final int BACKDROP_BAND_ALT = 482125707;
    private static final int BACKDROP_GLOW = 888267984;
    private static final int BACKDROP_FOOT = 716084858;
    private static final int PANEL_BACKGROUND = -1582133;
    private static final int PANEL_BORDER = -4809086;
    private static final int PANEL_INNER_BORDER = 2027077803;
    private static final int HEADER_PANEL_GLOW = 1357040813;
    private static final int OUTLINE_PANEL_GLOW = 886292644;
    private static final int BODY_PANEL_GLOW = 1087881638;
    private static final int BODY_CANVAS_EDGE = 1488429449;
    private static final int HEADER_ACCENT = -6329804;
    private static final int TEXT_PRIMARY = -13162471;
    private static final int TEXT_SECONDARY = -10729164;
    private static final int TEXT_MUTED = -8624047;
    private static final int STATUS_EMPTY = -9735552;
    private static final int STATUS_WARNING = -3899604;
    private static final int STATUS_ERROR = -4637636;
    private static final int ROW_SELECTED = -1194147413;
    private static final int ROW_ACTIVE_TRAIL = 1859108518;
    private static final int ROW_HOVER = 1792789962;
    private static final int SECTION_CARD = -1494095909;
    private static final int SECTION_CARD_SOFT = -1292967212;
    private static final int SECTION_CARD_RICH = -1024860980;
    private static final int IMAGE_CARD_HEIGHT = 88;
    /**
     * Minimum card heights. Each section renderer takes Math.max of one of these and its content
     * height, and measureSectionHeight repeats the same max. Changing one moves both the drawing
     * and the body scroll range.
     */
    private static final int ICON_CARD_HEIGHT = 42;
    private static final int RECIPE_CARD_HEIGHT = 78;
    private static final int ENTITY_CARD_HEIGHT = 74;
    private static final int MULTIBLOCK_CARD_HEIGHT = 58;
    /**
     * Item slots are SLOT_SIZE square and step SLOT_SIZE + 2 = 20 pixels apart. Items are drawn 1
     * pixel inside the frame, and each tooltip hit box covers the full 18 by 18 square.
     */
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_BORDER_REAGENT = -8673356;
    private static final int SLOT_BORDER_CATALYST = -10578588;
    private static final int SLOT_BORDER_OUTPUT = -4089256;
    private static final int RECIPE_ORBIT_SURFACE = 1391651550;
    /**
     * Outline rows step ROW_HEIGHT + 2 = 16 pixels. renderOutline and outlineContentHeight both
     * use this stride, so the last row ends 2 pixels before the next stride would start.
     */
    private static final int ROW_HEIGHT = 14;
    /**
     * Horizontal indent per outline depth level (depth 2 starts 24 pixels in), and the text offset
     * of bullet lines next to their marker.
     */
    private static final int INDENT = 12;
    private static final int PADDING = 8;
    private static final int HEADER_SWITCH_BUTTON_SIZE = 12;
    private static final int HEADER_SWITCH_GAP = 4;
    private static final int HEADER_INPUT_HEIGHT = 12;
    private static final int HEADER_SEARCH_WIDTH = 112;
    private static final int HEADER_PAGE_WIDTH = 44;
    private static final int HEADER_BOOKMARK_BUTTON_WIDTH = 18;
    private static final int HEADER_INPUT_GAP = 4;
    private static final int HEADER_BOOKMARK_HEIGHT = 12;
    private static final int HEADER_BOOK_ICON_SIZE = 20;
    private static final int SECTION_LABEL_HEIGHT = 12;
    /**
     * Pixels scrolled per wheel unit. A scrollY of 1.0 becomes a delta of -16 in scrollDelta,
     * which moves content toward its top.
     */
    private static final int SCROLL_STEP = 16;
    private static final int SCROLL_SHADOW = 1148872528;
    private static final int SCROLL_TRACK = -1431008429;
    /**
     * The body scrollbar's width and gap are subtracted in bodyContentWidth, so section content
     * stops before the track starts.
     */
    private static final int BODY_SCROLLBAR_WIDTH = 7;
    private static final int BODY_SCROLLBAR_GAP = 6;
    /**
     * The thumb is never drawn shorter than this, as long as
     * WikiReaderScreenViewport.scrollbarMetrics respects the minimum it is given.
     */
    private static final int BODY_SCROLLBAR_MIN_HEIGHT = 28;
    private static final int BODY_SCROLLBAR_TRACK = 1725549754;
    private static final int BODY_SCROLLBAR_THUMB = -524579502;
    private static final int BODY_SCROLLBAR_THUMB_HOVER = -339239322;
    private static final int BODY_SCROLLBAR_THUMB_ACTIVE = -2510470;
    private static final int BODY_CONTENT_INSET_LEFT = 10;
    private static final int BODY_CONTENT_INSET_RIGHT = 12;
    /**
     * Caps the generic recipe grid at 9 input slots. renderGenericRecipeFlow and
     * recipeVisualHeight both apply this cap, so drawn and measured heights agree.
     */
    private static final int MAX_RECIPE_INPUT_SLOTS = 9;
    /**
     * Multiblock ids that start with this prefix are parsed as "inline:X:Y:Z" sizes by
     * parseInlineMultiblock and are not looked up in the Patchouli registry.
     */
    private static final String INLINE_MULTIBLOCK_PREFIX = "inline:";

    /**
     * Holds the reading session: current book and node, bookmarks, outline expansion and both
     * scroll offsets. The screen itself keeps only per-frame hit lists, typed text and drag state.
     */
    private final WikiReaderScreenController controller;
    private final PatchouliNativePageResolver nativePageResolver;
    /**
     * The hit-target lists are replaced on every render call. Mouse handlers test the lists from
     * the last drawn frame, so a click lands on what the user actually saw.
     */
    private List<OutlineHitTarget> outlineTargets = List.of();
    private List<OutlineControlTarget> outlineControlTargets = List.of();
    private List<BodyHitTarget> bodyTargets = List.of();
    /**
     * Set inside renderBody rather than returned from it, because spread targets are gathered by
     * renderNativeSpreadSection deep in the section dispatch.
     */
    private List<NativePageHitTarget> nativePageTargets = List.of();
    private List<HeaderHitTarget> headerTargets = List.of();
    /**
     * Embedded spread states, keyed by nativeEntryKey ("payload0#payload1") and holding one state
     * per spread. They are created on first render and then reused, so each spread keeps its tick
     * count and Patchouli page state between frames.
     */
    private final Map<String, List<EmbeddedPatchouliSpreadState>> nativePageStateCache = new HashMap<>();
    /**
     * Reset to none before the body is drawn on each frame. renderNativeSpreadSection fills it
     * when a spread reports a hover tooltip, and renderBodyTooltip prefers it over item-slot
     * tooltips.
     */
    private NativeTooltip nativeTooltip = NativeTooltip.none();
    /**
     * Selects which header buffer receives typed characters. NONE lets keys and characters pass
     * through to the superclass handlers.
     */
    private HeaderInputFocus focusedInput = HeaderInputFocus.NONE;
    /**
     * Typed search text. The field shows it only while SEARCH has focus, and applyFocusedInput
     * empties it when the query is submitted.
     */
    private String searchInput = "";
    /**
     * Typed page digits. Only digits are appended, and parsePageInput turns the buffer into a page
     * number on submit.
     */
    private String pageInput = "";
    /**
     * True from a left click on the scrollbar track until left-button release. While true, drag
     * events move the body scroll instead of reaching the superclass.
     */
    private boolean draggingBodyScrollbar;
    /**
     * Distance in pixels from the thumb's top edge to the grabbed point. Subtracting it during a
     * drag keeps the thumb from jumping so its top sits under the cursor.
     */
    private int bodyScrollbarGrabOffset;
    /**
     * A page jump waiting for the next render. applyPendingNativePageFocus scrolls to the spread
     * of this node that holds the page. An empty id or an index of -1 means nothing is pending.
     */
    private String pendingNativeEntryNodeId = "";
    private int pendingNativePageIndex = -1;
    /**
     * Memo for currentBookStack, so the item registry scan and stack creation run again only when
     * the current book id changes. Failed lookups are cached too, as ItemStack.f_41583_.
     */
    private String cachedHeaderBookId = "";
    private ItemStack cachedHeaderBookStack = ItemStack.f_41583_;

    /**
     * Builds its own controller from the session result and takes the runtime page resolver.
     * Nothing is laid out until the first render, because layout depends on the screen size.
     */
    public WikiReaderScreen(WikiReaderSessionResult sessionResult) {
        super(WikiReaderScreenText.component(WikiReaderScreenText.TITLE));
        this.controller = new WikiReaderScreenController(sessionResult);
        this.nativePageResolver = PatchouliNativePageResolver.runtime();
    }

    /**
     * Embedded spreads count game ticks, as their animations and cycling ingredients expect.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        // Every cached spread of every entry advances, not only the spreads on screen, so a spread
        // scrolled back into view continues its animation from where the tick count has reached.
        this.nativePageStateCache.values().forEach(states -> states.forEach(state -> state.context().advanceTick()));
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        // The backdrop is drawn before the superclass render, so any widgets the superclass draws
        // appear over it, and the panels below are drawn on top of both.
        renderBackdrop(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        WikiReaderScreenLayout layout = WikiReaderScreenLayout.create(this.f_96543_, this.f_96544_);
        WikiReaderScreenViewModel viewModel = this.controller.viewModel();
        // The pending page jump is applied before the scroll offsets are read, so this same frame
        // already draws at the new offset instead of one frame late.
        applyPendingNativePageFocus(layout.body(), viewModel);
        int outlineScrollOffset = this.controller.outlineScrollOffset();
        int bodyScrollOffset = this.controller.bodyScrollOffset();

        renderPanels(guiGraphics, layout);
        renderHeader(guiGraphics, layout.header(), viewModel);
        // Header targets come from the same helpers renderHeader used (headerNavigation,
        // headerWidgets, layoutHeaderBookmarks), so the clickable areas match the drawn buttons
        // exactly.
        headerTargets = headerTargets(layout.header(), viewModel);
        OutlineRenderResult outlineRender = renderOutline(
                guiGraphics,
                layout.outline(),
                viewModel,
                outlineScrollOffset,
                mouseX,
                mouseY
        );
        // The outline targets hold only rows drawn this frame, so rows scrolled out of view cannot
        // be clicked.
        this.outlineTargets = outlineRender.targets();
        this.outlineControlTargets = outlineRender.controlTargets();
        renderScrollFeedback(
                guiGraphics,
                layout.outline(),
                WikiReaderScreenViewport.scrollFeedback(
                        layout.outline().height(),
                        outlineRender.contentHeight(),
                        outlineScrollOffset
                )
        );
        // Cleared before the body renders. A spread hovered on the previous frame therefore stops
        // showing its tooltip as soon as the mouse leaves it.
        this.nativeTooltip = NativeTooltip.none();
        BodyRenderResult bodyRender = renderBody(
                guiGraphics,
                layout.body(),
                viewModel,
                bodyScrollOffset,
                mouseX,
                mouseY,
                partialTick
        );
        this.bodyTargets = bodyRender.targets();
        // Drawn after the body so the scrollbar overlays section content. The scroll shadows
        // follow it, and the tooltip comes last so it sits above everything.
        renderBodyScrollbar(guiGraphics, layout.body(), viewModel, bodyRender.contentHeight(), mouseX, mouseY);
        renderScrollFeedback(
                guiGraphics,
                layout.body(),
                WikiReaderScreenViewport.scrollFeedback(
                        layout.body().height(),
                        bodyRender.contentHeight(),
                        bodyScrollOffset
                )
        );
        renderBodyTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is hit-tested here. Other buttons go straight to the superclass
        // handler.
        if (button == 0) {
            WikiReaderScreenLayout layout = WikiReaderScreenLayout.create(this.f_96543_, this.f_96544_);
            WikiReaderScreenViewModel viewModel = this.controller.viewModel();

            // The lists are empty when a click comes before the first render, so the header
            // targets are built on demand from the current layout.
            if (this.headerTargets.isEmpty()) {
                this.headerTargets = headerTargets(layout.header(), viewModel);
            }
            // The first header target that contains the point decides the click, and its handler's
            // result is returned even when false. A header click therefore never falls through to
            // the outline or body.
            for (HeaderHitTarget target : this.headerTargets) {
                if (!target.contains(mouseX, mouseY)) {
                    continue;
                }
                return handleHeaderTarget(target);
            }

            if (this.outlineControlTargets.isEmpty()) {
                // Before any render there are no control targets, so the single auto-collapse
                // toggle is built directly with the same geometry renderOutline uses.
                this.outlineControlTargets = List.of(outlineAutoCollapseTarget(layout.outline()));
            }
            for (OutlineControlTarget target : this.outlineControlTargets) {
                if (target.contains(mouseX, mouseY)) {
                    return handleOutlineControlTarget(target);
                }
            }
            // Any click that gets past the header and outline controls drops text focus, even when
            // nothing below handles it. The typed buffers are kept, but they are no longer shown
            // or applied.
            this.focusedInput = HeaderInputFocus.NONE;

            for (OutlineHitTarget target : this.outlineTargets) {
                // A row counts as handled only when the controller accepts activation. Otherwise
                // the click keeps looking at the scrollbar and body targets.
                if (target.contains(mouseX, mouseY) && this.controller.activateNode(target.nodeId())) {
                    return true;
                }
            }
            ScrollbarBounds bodyScrollbar = bodyScrollbar(layout.body(), viewModel);
            // Track clicks are tested before body targets, because the track sits in the body
            // panel's right margin beside the content.
            if (bodyScrollbar.visible() && bodyScrollbar.containsTrack(mouseX, mouseY)) {
                return handleBodyScrollbarClick(bodyScrollbar, mouseY);
            }
            // Body actions and item-tooltip slots are tested before the embedded pages. Where a
            // body target overlaps a page rectangle, the body target wins. Only the part inside the
            // body panel is drawn, so only that part takes clicks.
            boolean insideBody = contains(layout.body(), mouseX, mouseY);
            for (BodyHitTarget target : this.bodyTargets) {
                if (insideBody && target.contains(mouseX, mouseY) && handleBodyTarget(target)) {
                    return true;
                }
            }
            for (NativePageHitTarget target : this.nativePageTargets) {
                if (insideBody && target.contains(mouseX, mouseY) && handleNativePageTarget(target, mouseX, mouseY, button)) {
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only an active scrollbar drag is handled here. Every other drag goes to the superclass.
        if (button == 0 && this.draggingBodyScrollbar) {
            WikiReaderScreenLayout layout = WikiReaderScreenLayout.create(this.f_96543_, this.f_96544_);
            ScrollbarBounds scrollbar = bodyScrollbar(layout.body(), this.controller.viewModel());
            // If the content shrank until no scrollbar is needed, the drag ends and the event is
            // reported as unhandled.
            if (!scrollbar.visible()) {
                this.draggingBodyScrollbar = false;
                return false;
            }
            // Example: a mouse at y 150 with a grab offset of 5 asks for a thumb top of 145.
            // scrollBodyToThumb turns that into a content offset.
            int thumbTop = (int) Math.round(mouseY) - this.bodyScrollbarGrabOffset;
            scrollBodyToThumb(scrollbar, thumbTop);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing the left button always ends a drag and consumes the release, so the superclass
        // never sees the release of a scrollbar drag.
        if (button == 0 && this.draggingBodyScrollbar) {
            this.draggingBodyScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        WikiReaderScreenLayout layout = WikiReaderScreenLayout.create(this.f_96543_, this.f_96544_);
        WikiReaderScreenViewModel viewModel = this.controller.viewModel();
        // The delta is computed before the zero test; a zero scroll goes to the superclass without
        // using it.
        int delta = scrollDelta(scrollY);
        if (scrollY == 0.0) {
            return super.m_6050_(mouseX, mouseY, scrollY);
        }
        // The outline is tried first. If the mouse is over it but the controller reports no
        // movement, for example at the scroll limit, the body test still runs before the event
        // falls through to the superclass.
        if (contains(layout.outline(), mouseX, mouseY)
                && this.controller.scrollOutlineBy(delta, outlineMaxScrollOffset(layout.outline(), viewModel))) {
            return true;
        }
        if (contains(layout.body(), mouseX, mouseY)
                && this.controller.scrollBodyBy(delta, bodyMaxScrollOffset(layout.body(), viewModel))) {
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Control characters pass through to the superclass, so only printable characters reach
        // the buffers.
        if (this.focusedInput != HeaderInputFocus.NONE && !Character.isISOControl(codePoint)) {
            if (this.focusedInput == HeaderInputFocus.SEARCH) {
                this.searchInput += codePoint;
                // Search accepts any printable character, with no length limit, and the displayed
                // text is trimmed to the field width when drawn.
                return true;
            }
            // The page field keeps digits only. Other printable characters are swallowed and
            // return true, so they do nothing else while the field has focus.
            if (Character.isDigit(codePoint)) {
                this.pageInput += codePoint;
                return true;
            }
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (this.focusedInput != HeaderInputFocus.NONE) {
            // Key code 256 drops focus without applying the buffer. The typed text stays in the
            // buffer but is hidden until the field gets focus again.
            if (keyCode == 256) {
                this.focusedInput = HeaderInputFocus.NONE;
                return true;
            }
            // Key code 259 removes the last character of whichever buffer has focus. On an empty
            // buffer it does nothing, but the key is still consumed.
            if (keyCode == 259) {
                if (this.focusedInput == HeaderInputFocus.SEARCH && !this.searchInput.isEmpty()) {
                    this.searchInput = this.searchInput.substring(0, this.searchInput.length() - 1);
                } else if (this.focusedInput == HeaderInputFocus.PAGE && !this.pageInput.isEmpty()) {
                    this.pageInput = this.pageInput.substring(0, this.pageInput.length() - 1);
                }
                return true;
            }
            // Key codes 257 and 335 both submit the focused field. Any other key falls through to
            // the superclass even while a field has focus.
            if (keyCode == 257 || keyCode == 335) {
                return applyFocusedInput();
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Turns wheel movement into a signed pixel delta for the controller, where a positive wheel
     * value scrolls toward the top.
     */
    private static int scrollDelta(double scrollY) {
        if (scrollY == 0.0) {
            return 0;
        }
        int delta = (int) Math.round(-scrollY * SCROLL_STEP);
        if (delta != 0) {
            return delta;
        }
        // A tiny wheel movement such as 0.02 rounds to 0 (-0.32 rounds to 0), so one pixel in the
        // wheel's direction is returned and scrolling never stalls.
        return scrollY > 0.0 ? -1 : 1;
    }

    private void renderBackdrop(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BACKDROP_BASE);
        // Bands are 28 pixels tall and alternate colors: the band at y 0 uses BACKDROP_BAND, the
        // band at y 28 uses BACKDROP_BAND_ALT, and so on. The last band is cut at the screen's
        // bottom edge.
        for (int y = 0; y < this.f_96544_; y += 28) {
            int bandColor = ((y / 28) % 2 == 0) ? BACKDROP_BAND : BACKDROP_BAND_ALT;
            guiGraphics.m_280509_(0, y, this.f_96543_, Math.min(this.f_96544_, y + 28), bandColor);
        }
        // A top overlay up to 96 pixels tall and a bottom overlay of the last 120 pixels. Both are
        // clamped so small screens do not get negative coordinates.
        guiGraphics.m_280509_(0, 0, this.f_96543_, Math.min(this.f_96544_, 96), BACKDROP_GLOW);
        guiGraphics.m_280509_(0, Math.max(0, this.f_96544_ - 120), this.f_96543_, this.f_96544_, BACKDROP_FOOT);
    }

    /**
     * The body viewport starts PADDING + 2 pixels below the panel top. The outline, by contrast,
     * also reserves SECTION_LABEL_HEIGHT for its label.
     */
    private int bodyViewportTop(WikiReaderScreenLayout.Panel panel) {
        return panel.top() + PADDING + 2;
    }

    private int bodyViewportBottom(WikiReaderScreenLayout.Panel panel) {
        return panel.bottom() - PADDING;
    }

    private int bodyViewportHeight(WikiReaderScreenLayout.Panel panel) {
        // Clamped at 0 so a very short panel yields an empty viewport instead of a negative
        // height.
        return Math.max(0, bodyViewportBottom(panel) - bodyViewportTop(panel));
    }

    private int bodyContentLeft(WikiReaderScreenLayout.Panel panel) {
        return panel.left() + BODY_CONTENT_INSET_LEFT;
    }

    private int bodyContentWidth(WikiReaderScreenLayout.Panel panel) {
        // Example: a 300 pixel panel gives 300 - 10 - 12 - 7 - 6 = 265 pixels of content width.
        // Narrow panels still get at least 32.
        return Math.max(32, panel.width() - BODY_CONTENT_INSET_LEFT - BODY_CONTENT_INSET_RIGHT - BODY_SCROLLBAR_WIDTH - BODY_SCROLLBAR_GAP);
    }

    /**
     * Builds the scrollbar geometry in screen coordinates. The total content height given to the
     * metrics is the viewport height plus the maximum offset, so the thumb ratio follows the
     * measured body height.
     */
    private ScrollbarBounds bodyScrollbar(WikiReaderScreenLayout.Panel panel, WikiReaderScreenViewModel viewModel) {
        int maxOffset = bodyMaxScrollOffset(panel, viewModel);
        int viewportHeight = bodyViewportHeight(panel);
        WikiReaderScreenViewport.ScrollbarMetrics metrics = WikiReaderScreenViewport.scrollbarMetrics(
                viewportHeight,
                viewportHeight + maxOffset,
                this.controller.bodyScrollOffset(),
                BODY_SCROLLBAR_MIN_HEIGHT
        );
        // The track sits just inside the right content inset, in the space bodyContentWidth leaves
        // free.
        int trackLeft = panel.right() - BODY_CONTENT_INSET_RIGHT - BODY_SCROLLBAR_WIDTH;
        int trackTop = bodyViewportTop(panel);
        // Metric positions are relative to the track and are moved to the screen by adding
        // trackTop. Example: trackTop 60, a thumb top metric of 20 and a thumb height of 30 give a
        // thumb from 80 to 110.
        return new ScrollbarBounds(
                trackLeft,
                trackTop,
                trackLeft + BODY_SCROLLBAR_WIDTH,
                trackTop + metrics.trackHeight(),
                trackTop + metrics.thumbTop(),
                trackTop + metrics.thumbTop() + metrics.thumbHeight(),
                metrics
        );
    }

    /**
     * Starts a drag from a press on the track. A press on the thumb keeps its grab point; a press
     * elsewhere on the track centers the thumb on the cursor and jumps there at once.
     */
    private boolean handleBodyScrollbarClick(ScrollbarBounds scrollbar, double mouseY) {
        if (!scrollbar.visible()) {
            return false;
        }
        // The drag flag is set in both branches, so moving the mouse after a track press keeps
        // scrolling without a second press.
        this.draggingBodyScrollbar = true;
        int mouseYInt = (int) Math.round(mouseY);
        if (scrollbar.containsThumb(mouseY)) {
            this.bodyScrollbarGrabOffset = mouseYInt - scrollbar.thumbTop();
            return true;
        }
        // Example: a 30 pixel thumb and a press at y 200 give a grab offset of 15 and a target
        // thumb top of 185.
        this.bodyScrollbarGrabOffset = Math.max(0, scrollbar.thumbHeight() / 2);
        scrollBodyToThumb(scrollbar, mouseYInt - this.bodyScrollbarGrabOffset);
        return true;
    }

    /**
     * Converts a thumb position into a content offset. The thumb top is made relative to the track
     * before the viewport helper maps it, and the controller receives maxOffset as the limit.
     */
    private boolean scrollBodyToThumb(ScrollbarBounds scrollbar, int thumbTop) {
        if (!scrollbar.visible()) {
            return false;
        }
        int targetOffset = WikiReaderScreenViewport.scrollOffsetForThumb(
                scrollbar.metrics(),
                thumbTop - scrollbar.trackTop()
        );
        return this.controller.scrollBodyTo(targetOffset, scrollbar.maxOffset());
    }

    /**
     * The three panels are drawn before any content, so each panel's content paints over its own
     * fill and border.
     */
    private void renderPanels(GuiGraphics guiGraphics, WikiReaderScreenLayout layout) {
        drawPanel(guiGraphics, layout.header(), PANEL_BACKGROUND, HEADER_PANEL_GLOW);
        drawPanel(guiGraphics, layout.outline(), -922655, OUTLINE_PANEL_GLOW);
        drawPanel(guiGraphics, layout.body(), -461846, BODY_PANEL_GLOW);
    }

    /**
     * Draws the header in place. Its geometry comes from the same helpers headerTargets uses, so
     * every drawn control has a matching hit area.
     */
    private void renderHeader(GuiGraphics guiGraphics, WikiReaderScreenLayout.Panel panel, WikiReaderScreenViewModel viewModel) {
        HeaderNavigation navigation = headerNavigation(panel, viewModel);
        HeaderWidgets widgets = headerWidgets(panel);
        HeaderBookmarksLayout bookmarksLayout = layoutHeaderBookmarks(panel, viewModel.bookmarks());

        // A three-pixel accent strip across the top edge of the header.
        guiGraphics.m_280509_(panel.left(), panel.top(), panel.right(), panel.top() + 3, HEADER_ACCENT);
        if (!viewModel.headerEyebrow().isBlank()) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(viewModel.headerEyebrow()),
                    panel.left() + PADDING, panel.top() + 6, TEXT_MUTED, false);
        }
        // The previous and next buttons and their "n/total" label appear only when the view model
        // allows switching books. headerNavigation then returns two targets, which previous() and
        // next() index.
        if (viewModel.bookSwitcherVisible()) {
            renderHeaderButton(guiGraphics, navigation.previous(), "<");
            renderHeaderButton(guiGraphics, navigation.next(), ">");
            guiGraphics.m_280614_(this.f_96547_,
                    Component.m_237113_(viewModel.selectedBookOrdinal() + "/" + viewModel.totalBooks()),
                    navigation.labelX(), navigation.labelY(), TEXT_MUTED, false);
        }
        int titleX = navigation.titleX();
        // The title and subtitle may extend only up to 6 pixels plus the input gap before the
        // search field, so long titles are trimmed instead of running under the inputs.
        int titleRight = widgets.search().left() - HEADER_INPUT_GAP - 6;
        ItemStack bookStack = currentBookStack();
        if (!bookStack.m_41619_()) {
            int iconX = titleX;
            int iconY = panel.top() + 16;
            drawSlotFrame(guiGraphics, iconX, iconY, HEADER_BOOK_ICON_SIZE, HEADER_BOOK_ICON_SIZE, HEADER_ACCENT);
            guiGraphics.m_280203_(bookStack, iconX + 2, iconY + 2);
            guiGraphics.m_280370_(this.f_96547_, bookStack, iconX + 2, iconY + 2);
            // With a book icon the text shifts right by the 20 pixel icon plus a 6 pixel gap, so
            // it starts 26 pixels further in.
            titleX += HEADER_BOOK_ICON_SIZE + 6;
        }
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(trimToWidth(viewModel.headerTitle(), Math.max(0, titleRight - titleX))),
                titleX, panel.top() + 18, TEXT_PRIMARY, false);
        if (!viewModel.headerSubtitle().isBlank()) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(trimToWidth(viewModel.headerSubtitle(), Math.max(0, titleRight - titleX))),
                    titleX, panel.top() + 30, TEXT_SECONDARY, false);
        }
        renderHeaderInput(
                guiGraphics,
                widgets.search(),
                this.focusedInput == HeaderInputFocus.SEARCH ? this.searchInput : "",
                WikiReaderScreenText.translate(WikiReaderScreenText.HEADER_SEARCH_HINT),
                this.focusedInput == HeaderInputFocus.SEARCH
        );
        // While the page field has focus it shows the typed digits; otherwise it shows the current
        // page ordinal, or nothing when that ordinal is 0 or below, which brings up the hint.
        String pageDisplay = this.focusedInput == HeaderInputFocus.PAGE
                ? this.pageInput
                : (viewModel.currentPageOrdinal() > 0 ? Integer.toString(viewModel.currentPageOrdinal()) : "");
        renderHeaderInput(
                guiGraphics,
                widgets.page(),
                pageDisplay,
                viewModel.totalReadablePages() > 0
                        ? WikiReaderScreenText.format(WikiReaderScreenText.HEADER_PAGE_HINT, viewModel.totalReadablePages())
                        : WikiReaderScreenText.translate(WikiReaderScreenText.HEADER_PAGE_HINT),
                this.focusedInput == HeaderInputFocus.PAGE
        );
        renderHeaderButton(
                guiGraphics,
                widgets.bookmarkToggle(),
                this.controller.state() != null && this.controller.state().isBookmarked(this.controller.state().currentBodyNodeId()) ? "*" : "+"
        );
        // The bookmark row appears only when bookmarks exist. Its chips and overflow come from
        // layoutHeaderBookmarks, the same layout headerTargets turns into BOOKMARK_NODE targets.
        if (!viewModel.bookmarks().isEmpty()) {
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(WikiReaderScreenText.translate(WikiReaderScreenText.HEADER_BOOKMARKS)),
                    panel.left() + PADDING,
                    bookmarksLayout.bookmarkY(),
                    TEXT_MUTED,
                    false
            );
            for (HeaderBookmarkChip bookmarkChip : bookmarksLayout.chips()) {
                WikiReaderBookmarkViewModel bookmark = bookmarkChip.bookmark();
                // Chip fill and outline start one pixel above the chip's top, and the hit target
                // in headerTargets uses the same one-pixel lift.
                guiGraphics.m_280509_(
                        bookmarkChip.left(),
                        bookmarkChip.top() - 1,
                        bookmarkChip.right(),
                        bookmarkChip.top() + HEADER_BOOKMARK_HEIGHT,
                        bookmark.selected() ? ROW_SELECTED : ROW_ACTIVE_TRAIL
                );
                guiGraphics.m_280637_(
                        bookmarkChip.left(),
                        bookmarkChip.top() - 1,
                        bookmarkChip.width(),
                        HEADER_BOOKMARK_HEIGHT + 1,
                        HEADER_ACCENT
                );
                guiGraphics.m_280614_(
                        this.f_96547_,
                        Component.m_237113_(trimToWidth(bookmark.label(), bookmarkChip.width() - 6)),
                        bookmarkChip.left() + 3,
                        bookmarkChip.top() + 2,
                        bookmark.selected() ? TEXT_PRIMARY : TEXT_SECONDARY,
                        false
                );
            }
            // The overflow chip shows "+N" for bookmarks with no room. It has no hit target, so it
            // is a label and not a button.
            if (bookmarksLayout.overflow() != null) {
                HeaderBookmarkOverflow overflow = bookmarksLayout.overflow();
                guiGraphics.m_280509_(
                        overflow.left(),
                        overflow.top() - 1,
                        overflow.right(),
                        overflow.top() + HEADER_BOOKMARK_HEIGHT,
                        SECTION_CARD_SOFT
                );
                guiGraphics.m_280637_(overflow.left(), overflow.top() - 1, overflow.width(), HEADER_BOOKMARK_HEIGHT + 1, HEADER_ACCENT);
                guiGraphics.m_280614_(
                        this.f_96547_,
                        Component.m_237113_("+" + overflow.hiddenCount()),
                        overflow.left() + 3,
                        overflow.top() + 2,
                        TEXT_SECONDARY,
                        false
                );
            }
        }
        if (!viewModel.statusTitle().isBlank()) {
            int statusColor = statusColor(viewModel.statusTone());
            // The status block is as wide as the wider of its two lines, and the message width
            // counts only when a message exists.
            int detailWidth = viewModel.statusMessage().isBlank()
                    ? 0
                    : this.f_96547_.m_92895_(viewModel.statusMessage());
            int statusWidth = Math.max(this.f_96547_.m_92895_(viewModel.statusTitle()), detailWidth);
            // Right-aligned, but never left of the panel's center. Example: a panel from 0 to 400
            // with a 100 pixel status gives max(200, 292) = 292; a 300 pixel status gives max(200,
            // 92) = 200.
            int statusX = Math.max(panel.left() + panel.width() / 2, panel.right() - PADDING - statusWidth);
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(viewModel.statusTitle()),
                    statusX,
                    panel.top() + 8,
                    statusColor,
                    false
            );
            if (!viewModel.statusMessage().isBlank()) {
                guiGraphics.m_280614_(
                        this.f_96547_,
                        Component.m_237113_(viewModel.statusMessage()),
                        statusX,
                        panel.top() + 20,
                        TEXT_MUTED,
                        false
                );
            }
        }
    }

    /**
     * Draws the outline rows and returns the row targets, the control target and the content
     * height used for the scroll shadows.
     */
    private OutlineRenderResult renderOutline(
            GuiGraphics guiGraphics,
            WikiReaderScreenLayout.Panel panel,
            WikiReaderScreenViewModel viewModel,
            int scrollOffset,
            int mouseX,
            int mouseY
    ) {
        renderPanelLabel(guiGraphics, panel, "screen.nomorebook.wiki_reader.outline");
        // Built by the same method the click handler uses as a fallback before the first render,
        // so the drawn toggle and its hit box agree.
        OutlineControlTarget autoCollapseTarget = outlineAutoCollapseTarget(panel);
        renderOutlineToggle(guiGraphics, autoCollapseTarget, this.controller.autoCollapseOutlineRoots());
        List<OutlineHitTarget> targets = new ArrayList<>();
        int viewportTop = panel.top() + PADDING + SECTION_LABEL_HEIGHT;
        int viewportBottom = panel.bottom() - PADDING;
        // Negative offsets count as 0, so content never starts below the viewport top.
        int y = viewportTop - Math.max(0, scrollOffset);
        guiGraphics.m_280588_(panel.left(), panel.top(), panel.right(), panel.bottom());
        for (WikiReaderOutlineEntryViewModel entry : viewModel.outlineEntries()) {
            // Stops once a row would start at or below the viewport bottom, so later rows are
            // neither drawn nor clickable.
            if (y >= viewportBottom) {
                break;
            }
            // Rows wholly above the viewport are skipped, but y still advances so later rows keep
            // their positions. Skipped rows get no hit target.
            if (y + ROW_HEIGHT <= viewportTop) {
                y += ROW_HEIGHT + 2;
                continue;
            }
            int rowLeft = panel.left() + PADDING;
            int rowRight = panel.right() - PADDING;
            // Hover is tested against the same rectangle as the row's hit target. It affects only
            // the fill, and only for rows that are neither selected nor on the active trail.
            boolean hovered = mouseX >= rowLeft && mouseX < rowRight && mouseY >= y && mouseY < y + ROW_HEIGHT;
            // Style precedence: selected (fill with a 3 pixel accent bar), then active trail (fill
            // with a 2 pixel bar), then hover fill.
            if (entry.selected()) {
                guiGraphics.m_280509_(rowLeft, y, rowRight, y + ROW_HEIGHT, ROW_SELECTED);
                guiGraphics.m_280509_(rowLeft, y, rowLeft + 3, y + ROW_HEIGHT, HEADER_ACCENT);
            } else if (entry.activeTrail()) {
                guiGraphics.m_280509_(rowLeft, y, rowRight, y + ROW_HEIGHT, ROW_ACTIVE_TRAIL);
                guiGraphics.m_280509_(rowLeft, y, rowLeft + 2, y + ROW_HEIGHT, HEADER_ACCENT);
            } else if (hovered) {
                guiGraphics.m_280509_(rowLeft, y, rowRight, y + ROW_HEIGHT, ROW_HOVER);
            }
            // Categories show "[-] " when expanded and "[+] " when collapsed, and plain entries
            // show no prefix. The prefix is part of the drawn text, so it shifts the label.
            String prefix = entry.category() ? (entry.expanded() ? "[-] " : "[+] ") : "";
            // The text indent grows by INDENT per depth level. The fill and hit box still span the
            // full row width.
            int textX = rowLeft + entry.depth() * INDENT;
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(prefix + entry.label()),
                    textX,
                    y + 3,
                    entry.selected() ? TEXT_PRIMARY : (entry.activeTrail() ? HEADER_ACCENT : TEXT_SECONDARY),
                    false
            );
            targets.add(new OutlineHitTarget(entry.nodeId(), rowLeft, y, rowRight, y + ROW_HEIGHT));
            y += ROW_HEIGHT + 2;
        }
        guiGraphics.m_280618_();
        if (viewModel.outlineEntries().isEmpty()) {
            guiGraphics.m_280614_(
                    this.f_96547_,
                    WikiReaderScreenText.component(WikiReaderScreenText.OUTLINE_EMPTY),
                    panel.left() + PADDING,
                    viewportTop,
                    TEXT_SECONDARY,
                    false
            );
        }
        // Example: 5 entries give (8 + 12) + 5 * 16 - 2 + 8 = 106. With no entries, the empty
        // message's line height takes the place of the rows.
        int contentHeight = (viewportTop - panel.top())
                + (viewModel.outlineEntries().isEmpty() ? this.f_96547_.f_92714_
                : viewModel.outlineEntries().size() * (ROW_HEIGHT + 2) - 2)
                + PADDING;
        return new OutlineRenderResult(List.copyOf(targets), List.of(autoCollapseTarget), contentHeight);
    }

    /**
     * Draws the body sections top to bottom and collects their click and tooltip targets. The
     * content height it returns drives only the scroll shadows.
     */
    private BodyRenderResult renderBody(
            GuiGraphics guiGraphics,
            WikiReaderScreenLayout.Panel panel,
            WikiReaderScreenViewModel viewModel,
            int scrollOffset,
            int mouseX,
            int mouseY,
            float partialTick
    ) {

        int viewportTop = bodyViewportTop(panel);
        int viewportBottom = bodyViewportBottom(panel);
        // y is the on-screen top of the next section. It starts above the viewport by the scroll
        // offset, and each renderer returns where the next section begins.
        int y = viewportTop - Math.max(0, scrollOffset);
        // Kept so the distance actually laid out, y - startY, can be measured after the loop.
        int startY = y;
        int maxWidth = bodyContentWidth(panel);
        List<BodyHitTarget> interactiveTargets = new ArrayList<>();
        List<NativePageHitTarget> nativeTargets = new ArrayList<>();
        guiGraphics.m_280588_(panel.left(), panel.top(), panel.right(), panel.bottom());
        for (WikiReaderBodySectionViewModel section : viewModel.bodySections()) {
            // Stops once a section would start at or below the viewport bottom. Later sections add
            // no targets, and the returned height covers only what was laid out.
            if (y >= viewportBottom) {
                break;
            }
            y = renderSection(
                    guiGraphics,
                    panel,
                    maxWidth,
                    viewportTop,
                    viewportBottom,
                    y,
                    section,
                    interactiveTargets,
                    nativeTargets,
                    mouseX,
                    mouseY,
                    partialTick
            );
        }
        guiGraphics.m_280618_();
        // Replaced here on each frame. Spreads no longer laid out lose their click targets at
        // once.
        this.nativePageTargets = List.copyOf(nativeTargets);

        // The content height counts only the sections laid out before the loop stopped, and it is
        // at least one line tall.
        int contentHeight = (viewportTop - panel.top())
                + Math.max(this.f_96547_.f_92714_, y - startY)
                + PADDING;
        return new BodyRenderResult(contentHeight, List.copyOf(interactiveTargets));
    }

    private int renderSection(
            GuiGraphics guiGraphics,
            WikiReaderScreenLayout.Panel panel,
            int maxWidth,
            int viewportTop,
            int viewportBottom,
            int y,
            WikiReaderBodySectionViewModel section,
            List<BodyHitTarget> interactiveTargets,
            List<NativePageHitTarget> nativeTargets,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        // Every section starts at the same left content inset. The sections differ only in how
        // they use y and width.
        int x = bodyContentLeft(panel);
        return switch (section.kind()) {
            // The extra 10 after drawTitleSection's lineHeight + 8 gives lineHeight + 18 in total,
            // the same value measureSectionHeight uses for TITLE.
            case TITLE -> drawTitleSection(guiGraphics, section.text(), x, y, maxWidth, viewportTop, viewportBottom) + 10;
            case PARAGRAPH -> {
                // drawWrapped returns y plus lines times (lineHeight + 1). Adding 8 matches the
                // PARAGRAPH case in measureSectionHeight.
                int nextY = drawWrapped(guiGraphics, section.text(), x, y, maxWidth, TEXT_SECONDARY, viewportTop, viewportBottom);
                yield nextY + 8;
            }
            case BULLET_LIST -> {
                int nextY = renderBulletSection(guiGraphics, section, x, y, maxWidth, viewportTop, viewportBottom);
                yield nextY + 8;
            }
            case BOOKMARK_LINK -> renderBookmarkLinkSection(guiGraphics, section, x, y, maxWidth, viewportTop, viewportBottom, interactiveTargets);
            case LINK -> renderLinkSection(guiGraphics, section, x, y, maxWidth, viewportTop, viewportBottom, interactiveTargets);
            case IMAGE -> renderImageSection(guiGraphics, section, x, y, maxWidth, viewportTop, viewportBottom);
            case ITEM -> renderItemSection(guiGraphics, section, x, y, maxWidth, viewportTop, viewportBottom, interactiveTargets);
            case RECIPE -> renderRecipeSection(guiGraphics, section, x, y, maxWidth, viewportTop, viewportBottom, interactiveTargets);
            case ENTITY -> renderEntitySection(guiGraphics, section, x, y, maxWidth, viewportTop, viewportBottom);
            case MULTIBLOCK -> renderMultiblockSection(guiGraphics, section, x, y, maxWidth, viewportTop, viewportBottom, interactiveTargets);
            case RELATIONS -> renderRelationsSection(guiGraphics, section, x, y, maxWidth, viewportTop, viewportBottom, interactiveTargets);
            case QUEST -> renderQuestSection(guiGraphics, section, x, y, maxWidth, viewportTop, viewportBottom);
            case NATIVE_SPREAD -> renderNativeSpreadSection(
                    guiGraphics,
                    section,
                    x,
                    y,
                    maxWidth,
                    viewportTop,
                    viewportBottom,
                    nativeTargets,
                    mouseX,
                    mouseY,
                    partialTick
            );
            // The message kinds share one wrapped card and differ only in the accent color from
            // messageColor. Each is followed by a 6 pixel gap.
            case UNSUPPORTED, ERROR, MISSING_RESOURCE, EMPTY_STATE -> {
                int color = messageColor(section.kind());
                int nextY = drawWrappedCard(guiGraphics, section.text(), x, y, maxWidth, color, viewportTop, viewportBottom);
                yield nextY + 6;
            }
        };
    }

    private int drawTitleSection(GuiGraphics guiGraphics, String text, int x, int y, int width, int viewportTop, int viewportBottom) {
        // The height is reserved whether or not the title is visible, so the sections below keep
        // their positions while it scrolls out.
        int desiredHeight = this.f_96547_.f_92714_ + 8;
        if (y < viewportBottom) {
            // Text is drawn only when some of its line lies below the viewport top. Lines partly
            // under the bottom edge are still drawn.
            if (y + this.f_96547_.f_92714_ > viewportTop) {
                guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(text), x, y, TEXT_PRIMARY, false);
            }
            // The rule sits 3 pixels below the text and is drawn only when its row lies inside the
            // viewport.
            int ruleY = y + this.f_96547_.f_92714_ + 3;
            if (ruleY >= viewportTop && ruleY < viewportBottom) {
                guiGraphics.m_280509_(x, ruleY, x + width, ruleY + 1, HEADER_ACCENT);
            }
        }
        return y + desiredHeight;
    }

    /**
     * Draws a bulleted list and returns the end of the whole list. That end comes from a first
     * pass over every line, so it does not depend on how many lines were drawn.
     */
    private int renderBulletSection(GuiGraphics guiGraphics, WikiReaderBodySectionViewModel section, int x, int y, int width, int viewportTop, int viewportBottom) {
        int totalHeight = 0;
        for (String line : section.lines()) {
            // Each item takes the taller of one text line and its wrapped height, plus 4. An empty
            // line still reserves a full line.
            totalHeight += Math.max(this.f_96547_.f_92714_, wrappedHeight(line, width - 18)) + 4;
        }
        int lineY = y;
        for (String line : section.lines()) {
            // Items whose first line is above the viewport are skipped but still advance lineY, so
            // visible items keep their positions.
            if (lineY + this.f_96547_.f_92714_ <= viewportTop) {
                lineY += Math.max(this.f_96547_.f_92714_, wrappedHeight(line, width - 18)) + 4;
                continue;
            }
            if (lineY >= viewportBottom) {
                break;
            }
            // The marker is a 3 by 3 square 4 pixels below the item's top. The text starts at x +
            // INDENT and wraps within width - 18.
            guiGraphics.m_280509_(x + 2, lineY + 4, x + 5, lineY + 7, HEADER_ACCENT);
            int nextY = drawWrapped(guiGraphics, line, x + INDENT, lineY, width - 18, TEXT_SECONDARY, viewportTop, viewportBottom);
            lineY = nextY + 4;
        }
        return y + totalHeight;
    }

    private int renderBookmarkLinkSection(
            GuiGraphics guiGraphics,
            WikiReaderBodySectionViewModel section,
            int x,
            int y,
            int width,
            int viewportTop,
            int viewportBottom,
            List<BodyHitTarget> interactiveTargets
    ) {
        // Bookmark links are one fixed 16 pixel row, the value measureSectionHeight uses for
        // BOOKMARK_LINK.
        int desiredHeight = 16;
        if (y < viewportBottom && y + desiredHeight > viewportTop) {
            drawStructuredSectionSurface(
                    guiGraphics,
                    x,
                    y,
                    width,
                    desiredHeight,
                    SECTION_CARD_SOFT,
                    ROW_ACTIVE_TRAIL
            );
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(section.text()),
                    x + 8,
                    y + 4,
                    TEXT_PRIMARY,
                    false
            );
            guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(">"), x + width - 8, y + 4, HEADER_ACCENT, false);
            // The click target is added only while the row is visible and payload[0] exists. That
            // first payload value is the node id that GO_TO_NODE activates.
            if (!section.payload().isEmpty()) {
                interactiveTargets.add(BodyHitTarget.action(
                        BodyAction.GO_TO_NODE,
                        section.payload().get(0),
                        x,
                        y,
                        x + width,
                        y + desiredHeight
                ));
            }
        }
        return y + desiredHeight;
    }

    /**
     * Draws a link card and adds an OPEN_LINK target only when handleLinkTarget could act on the
     * target.
     */
    private int renderLinkSection(
            GuiGraphics guiGraphics,
            WikiReaderBodySectionViewModel section,
            int x,
            int y,
            int width,
            int viewportTop,
            int viewportBottom,
            List<BodyHitTarget> interactiveTargets
    ) {
        String target = linkTarget(section);
        // A blank label falls back to the target, so showTarget turns false and the card stays 16
        // pixels tall.
        String label = section.text().isBlank() ? target : section.text();
        // Actionable means an http, https or mailto prefix, or a target the controller resolves to
        // a body node. Other targets are drawn muted and cannot be clicked.
        boolean actionable = isActionableLinkTarget(target);
        boolean showTarget = !target.isBlank() && !target.equals(label);
        // A second line showing the raw target makes the card 28 pixels tall. Example: text
        // "Guide" with a node id as the target gives 28; text equal to the target gives 16.
        int desiredHeight = showTarget ? 28 : 16;
        if (y < viewportBottom && y + desiredHeight > viewportTop) {
            int accentColor = actionable ? HEADER_ACCENT : BODY_CANVAS_EDGE;
            int fillColor = actionable ? SECTION_CARD_SOFT : SECTION_CARD_RICH;
            int labelColor = actionable ? TEXT_PRIMARY : TEXT_SECONDARY;
            int tagColor = actionable ? HEADER_ACCENT : TEXT_MUTED;
            drawStructuredSectionSurface(
                    guiGraphics,
                    x,
                    y,
                    width,
                    desiredHeight,
                    fillColor,
                    accentColor
            );
            String tag = WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_LINK);
            int tagWidth = fontWidth(tag);
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(trimToWidth(label, Math.max(24, width - tagWidth - 18))),
                    x + 8,
                    y + 4,
                    labelColor,
                    false
            );
            if (showTarget) {
                guiGraphics.m_280614_(
                        this.f_96547_,
                        Component.m_237113_(trimToWidth(target, Math.max(24, width - 16))),
                        x + 8,
                        y + 15,
                        TEXT_MUTED,
                        false
                );
            }
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(tag),
                    x + width - tagWidth - 8,
                    y + 4,
                    tagColor,
                    false
            );
            if (actionable) {
                interactiveTargets.add(BodyHitTarget.action(
                        BodyAction.OPEN_LINK,
                        target,
                        x,
                        y,
                        x + width,
                        y + desiredHeight
                ));
            }
        }
        return y + desiredHeight;
    }

    /**
     * Draws up to four images and a caption, and returns the larger of the planned height and the
     * actual caption end, plus 8.
     */
    private int renderImageSection(GuiGraphics guiGraphics, WikiReaderBodySectionViewModel section, int x, int y, int width, int viewportTop, int viewportBottom) {
        int galleryHeight = imageGalleryHeight(section.payload(), width);
        // The planned height counts caption lines only for non-blank section text. When the text
        // is blank, the caption is the first image id, and the max below lets its drawn end push
        // the next section down.
        int desiredHeight = galleryHeight + (section.text().isBlank() ? 0 : wrappedHeight(section.text(), width) + 4);
        if (y < viewportBottom) {
            renderImageGallery(guiGraphics, section.payload(), x, y, width, galleryHeight, viewportTop, viewportBottom);
        }
        String caption = imageCaption(section);
        int nextY = caption.isBlank()
                ? y + galleryHeight
                : drawWrapped(guiGraphics, caption, x, y + galleryHeight + 4, width, TEXT_SECONDARY, viewportTop, viewportBottom);
        // Using the larger end keeps a caption taken from the image id from overlapping the
        // following section.
        return Math.max(y + desiredHeight, nextY) + 8;
    }

    /**
     * The section text, or the first image id when the text is blank.
     */
    private static String imageCaption(WikiReaderBodySectionViewModel section) {
        return section.text().isBlank()
                ? (section.payload().isEmpty() ? "" : section.payload().get(0))
                : section.text();
    }

    /**
     * Item sections resolve payload ids as items through renderStackSection.
     */
    private int renderItemSection(GuiGraphics guiGraphics, WikiReaderBodySectionViewModel section, int x, int y, int width, int viewportTop, int viewportBottom, List<BodyHitTarget> interactiveTargets) {
        return renderStackSection(
                guiGraphics,
                section,
                x,
                y,
                width,
                viewportTop,
                viewportBottom,
                interactiveTargets,
                WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_ITEM)
        );
    }

    /**
     * Recipe sections pass through renderStackSection, which sends the RECIPE kind on to
     * renderRecipeCard, so the label given here is not the one shown on the card.
     */
    private int renderRecipeSection(GuiGraphics guiGraphics, WikiReaderBodySectionViewModel section, int x, int y, int width, int viewportTop, int viewportBottom, List<BodyHitTarget> interactiveTargets) {
        return renderStackSection(
                guiGraphics,
                section,
                x,
                y,
                width,
                viewportTop,
                viewportBottom,
                interactiveTargets,
                WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE)
        );
    }

    /**
     * Draws an entity card with a live preview when the entity can be created, and a "?"
     * placeholder when it cannot.
     */
    private int renderEntitySection(
            GuiGraphics guiGraphics,
            WikiReaderBodySectionViewModel section,
            int x,
            int y,
            int width,
            int viewportTop,
            int viewportBottom
    ) {
        // The entity id is payload[0], or the section text when there is no payload.
        String entityId = section.payload().isEmpty() ? section.text() : section.payload().get(0);
        String entityName = resolveEntityLabel(entityId);
        // Without section text, the description is "name (id)". When the name lookup falls back to
        // the id itself, the id alone is shown and not repeated.
        String description = section.text().isBlank()
                ? (entityName.equals(entityId) ? entityId : entityName + " (" + entityId + ")")
                : section.text();
        // Text wraps within width - 70 to sit beside the preview, and the card is at least
        // ENTITY_CARD_HEIGHT tall.
        int desiredHeight = Math.max(ENTITY_CARD_HEIGHT, 34 + wrappedHeight(description, Math.max(16, width - 70)));
        int renderedHeight = WikiReaderScreenViewport.clampCardHeight(y, desiredHeight, viewportBottom);
        if (renderedHeight > 0) {
            drawStructuredSectionSurface(
                    guiGraphics,
                    x,
                    y,
                    width,
                    renderedHeight,
                    SECTION_CARD_RICH,
                    HEADER_ACCENT
            );
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_ENTITY)),
                    x + 8,
                    y + 6,
                    HEADER_ACCENT,
                    false
            );
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(trimToWidth(entityName, Math.max(24, width - 72))),
                    x + 58,
                    y + 8,
                    TEXT_PRIMARY,
                    false
            );
            // The preview is centered at (x + 22, y + 42). When renderEntityPreview returns false,
            // a 26 by 26 frame with "?" takes its place.
            if (!renderEntityPreview(guiGraphics, entityId, x + 22, y + 42)) {
                drawSlotFrame(guiGraphics, x + 12, y + 24, 26, 26, HEADER_ACCENT);
                guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("?"), x + 22, y + 31, TEXT_PRIMARY, false);
            }
            drawPill(guiGraphics, x + 58, y + 22, trimToWidth(entityId, Math.max(24, width - 76)), ROW_ACTIVE_TRAIL, TEXT_SECONDARY);
        }
        // The description is drawn outside the card test because drawWrapped does its own viewport
        // culling line by line.
        int nextY = drawWrapped(guiGraphics, description, x + 58, y + 36, width - 64, TEXT_SECONDARY, viewportTop, viewportBottom);
        return Math.max(y + desiredHeight, nextY) + 6;
    }

    /**
     * Draws a multiblock card with a size pill, a top-down grid preview and a layer bar, plus a
     * Visualize action when the structure is registered.
     */
    private int renderMultiblockSection(
            GuiGraphics guiGraphics,
            WikiReaderBodySectionViewModel section,
            int x,
            int y,
            int width,
            int viewportTop,
            int viewportBottom,
            List<BodyHitTarget> interactiveTargets
    ) {
        // Like entities, the id is payload[0], with the section text as the fallback.
        String multiblockId = section.payload().isEmpty() ? section.text() : section.payload().get(0);
        MultiblockRenderData multiblock = resolveMultiblockRenderData(multiblockId);
        String description = multiblockDescription(section, multiblock, multiblockId);
        int desiredHeight = Math.max(MULTIBLOCK_CARD_HEIGHT, 68 + wrappedHeight(description, Math.max(16, width - 84)));
        int renderedHeight = WikiReaderScreenViewport.clampCardHeight(y, desiredHeight, viewportBottom);
        if (renderedHeight > 0) {
            drawStructuredSectionSurface(
                    guiGraphics,
                    x,
                    y,
                    width,
                    renderedHeight,
                    SECTION_CARD_RICH,
                    HEADER_ACCENT
            );
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_MULTIBLOCK)),
                    x + 8,
                    y + 6,
                    HEADER_ACCENT,
                    false
            );
            String visualizeLabel = WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_VISUALIZE);
            int actionWidth = pillWidth(visualizeLabel);
            int actionLeft = x + width - actionWidth - 6;
            // Only registry-backed multiblocks get the Visualize pill and its target. Inline sizes
            // are preview only.
            if (multiblock.available()) {
                drawPill(guiGraphics, actionLeft, y + 5, visualizeLabel, ROW_ACTIVE_TRAIL, TEXT_PRIMARY);
                interactiveTargets.add(BodyHitTarget.action(
                        BodyAction.VISUALIZE_MULTIBLOCK,
                        multiblock.id(),
                        actionLeft,
                        y + 5,
                        actionLeft + actionWidth,
                        y + 15
                ));
            }
            drawPill(guiGraphics, x + 6, y + 22, multiblock.dimensions(), HEADER_ACCENT, TEXT_PRIMARY);
            // The grid preview area is 52 by 18 pixels. renderMultiblockPreview draws the layer
            // bar just past its right edge.
            renderMultiblockPreview(guiGraphics, multiblock, x + 10, y + 40, 52, 18);
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(multiblock.previewLabel()),
                    x + 72,
                    y + 24,
                    TEXT_PRIMARY,
                    false
            );
        }
        // With no description, nothing is drawn and y + 38 serves as the text end. An inline
        // multiblock with valid sizes takes this path, as multiblockDescription returns blank for
        // it.
        int nextY = description.isBlank()
                ? y + 38
                : drawWrapped(guiGraphics, description, x + 72, y + 38, width - 78, TEXT_SECONDARY, viewportTop, viewportBottom);
        return Math.max(y + desiredHeight, nextY) + 6;
    }

    /**
     * Draws a card of clickable pills for related nodes. Its height is measured from the same
     * wrapping rule renderRelationPills uses.
     */
    private int renderRelationsSection(
            GuiGraphics guiGraphics,
            WikiReaderBodySectionViewModel section,
            int x,
            int y,
            int width,
            int viewportTop,
            int viewportBottom,
            List<BodyHitTarget> interactiveTargets
    ) {
        List<String> references = relationEntries(section.payload());
        // Pill wrapping is measured at width - 12, the same width renderRelationPills gets at x +
        // 6, so the measured and drawn row counts agree.
        int pillsHeight = relationPillsHeight(references, width - 12);
        int detailHeight = section.text().isBlank() ? 0 : wrappedHeight(section.text(), Math.max(16, width - 12)) + 4;
        // At least 40 pixels: a 24 pixel header, the pill rows at 14 each, and optional detail
        // text with a 4 pixel gap.
        int desiredHeight = Math.max(40, 24 + pillsHeight + detailHeight);
        int renderedHeight = WikiReaderScreenViewport.clampCardHeight(y, desiredHeight, viewportBottom);
        if (renderedHeight > 0) {
            drawStructuredSectionSurface(
                    guiGraphics,
                    x,
                    y,
                    width,
                    renderedHeight,
                    SECTION_CARD_SOFT,
                    HEADER_ACCENT
            );
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RELATIONS)),
                    x + 8,
                    y + 6,
                    HEADER_ACCENT,
                    false
            );
            // Content starts 22 pixels below the card top, under the "Relations" label at y + 6.
            int nextY = y + 22;
            if (!section.text().isBlank()) {
                nextY = drawWrapped(guiGraphics, section.text(), x + 6, nextY, width - 12, TEXT_SECONDARY, viewportTop, viewportBottom) + 4;
            }
            // With no usable references, a muted empty message stands in for the pills.
            if (references.isEmpty()) {
                drawWrapped(
                        guiGraphics,
                        WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RELATED_ENTRIES_EMPTY),
                        x + 6,
                        nextY,
                        width - 12,
                        TEXT_MUTED,
                        viewportTop,
                        viewportBottom
                );
            } else {
                renderRelationPills(guiGraphics, references, x + 6, nextY, width - 12, interactiveTargets);
            }
        }
        // The return is the planned height plus 6, not the drawn end, so this section's advance
        // matches the RELATIONS case in measureSectionHeight.
        return y + desiredHeight + 6;
    }

    /**
     * Draws a quest card with an optional trigger pill and wrapped detail text.
     */
    private int renderQuestSection(
            GuiGraphics guiGraphics,
            WikiReaderBodySectionViewModel section,
            int x,
            int y,
            int width,
            int viewportTop,
            int viewportBottom
    ) {
        // The trigger id is payload[0]. With no payload the pill is left out.
        String triggerId = section.payload().isEmpty() ? "" : section.payload().get(0);
        int detailHeight = section.text().isBlank() ? 0 : wrappedHeight(section.text(), Math.max(16, width - 12)) + 4;
        // At least 40 pixels: 28 for the header and pill row, plus detail text with a 4 pixel gap.
        int desiredHeight = Math.max(40, 28 + detailHeight);
        int renderedHeight = WikiReaderScreenViewport.clampCardHeight(y, desiredHeight, viewportBottom);
        if (renderedHeight > 0) {
            drawStructuredSectionSurface(
                    guiGraphics,
                    x,
                    y,
                    width,
                    renderedHeight,
                    SECTION_CARD_RICH,
                    HEADER_ACCENT
            );
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_QUEST)),
                    x + 8,
                    y + 6,
                    HEADER_ACCENT,
                    false
            );
            if (!triggerId.isBlank()) {
                String triggerLabel = WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_TRIGGER) + ": " + triggerId;
                drawPill(guiGraphics, x + 8, y + 18, trimToWidth(triggerLabel, Math.max(24, width - 20)), ROW_ACTIVE_TRAIL, TEXT_PRIMARY);
            }
        }
        // Detail text starts at y + 34, under the trigger pill at y + 18, whose height is 10.
        int nextY = drawWrapped(guiGraphics, section.text(), x + 6, y + 34, width - 12, TEXT_SECONDARY, viewportTop, viewportBottom);
        return Math.max(y + desiredHeight, nextY) + 6;
    }

    /**
     * Draws the resolved stacks of an item section as a slot gallery with a count badge and a
     * description. Recipe sections leave at the first check.
     */
    private int renderStackSection(
            GuiGraphics guiGraphics,
            WikiReaderBodySectionViewModel section,
            int x,
            int y,
            int width,
            int viewportTop,
            int viewportBottom,
            List<BodyHitTarget> interactiveTargets,
            String label
    ) {
        if (section.kind() == WikiReaderBodySectionViewModel.Kind.RECIPE) {
            return renderRecipeCard(guiGraphics, section, x, y, width, viewportTop, viewportBottom, interactiveTargets);
        }
        // Only ids that resolve to non-empty stacks are kept, so the badge count and the gallery
        // both ignore unknown ids.
        List<ItemStack> stacks = resolveSectionStacks(section);
        // Up to 8 stacks in rows of 4. Example: 5 stacks give 2 rows and a gallery height of 2 *
        // 20 - 2 = 38. No stacks still reserves one SLOT_SIZE row.
        int stackRows = stackRows(stacks.size(), 4, 8);
        int stackHeight = stackRows == 0 ? SLOT_SIZE : stackRows * (SLOT_SIZE + 2) - 2;
        String detail = detailText(section, stacks);
        // At least ICON_CARD_HEIGHT: 36 pixels of header and padding, the gallery, and the wrapped
        // detail text.
        int desiredHeight = Math.max(ICON_CARD_HEIGHT, 36 + stackHeight + wrappedHeight(detail, Math.max(16, width - 12)));
        int renderedHeight = WikiReaderScreenViewport.clampCardHeight(y, desiredHeight, viewportBottom);
        if (renderedHeight > 0) {
            drawStructuredSectionSurface(
                    guiGraphics,
                    x,
                    y,
                    width,
                    renderedHeight,
                    SECTION_CARD_SOFT,
                    HEADER_ACCENT
            );
            guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(label), x + 8, y + 6, HEADER_ACCENT, false);
            if (!stacks.isEmpty()) {
                // The count pill is right-aligned 6 pixels from the card's edge. Its text is built
                // twice, once for its width and once to draw it.
                drawPill(guiGraphics, x + width - pillWidth(stackBadgeText(stacks)) - 6, y + 5, stackBadgeText(stacks), ROW_ACTIVE_TRAIL, TEXT_SECONDARY);
                renderStackGallery(guiGraphics, stacks, x + 8, y + 22, 4, 8, interactiveTargets);
            }
        }
        // Detail text starts 2 pixels below the gallery's top-based end (y + 22 + stackHeight) and
        // wraps within the card's 6 pixel side insets.
        int nextY = drawWrapped(guiGraphics, detail, x + 6, y + 24 + stackHeight, width - 12, TEXT_SECONDARY, viewportTop, viewportBottom);
        return Math.max(y + desiredHeight, nextY) + 6;
    }

    /**
     * Draws a recipe card from the first recipe id that resolves in the client level, with a type
     * pill, a headline, the slot flow and a detail line.
     */
    private int renderRecipeCard(
            GuiGraphics guiGraphics,
            WikiReaderBodySectionViewModel section,
            int x,
            int y,
            int width,
            int viewportTop,
            int viewportBottom,
            List<BodyHitTarget> interactiveTargets
    ) {
        WikiReaderRecipeRenderData recipe = resolveRecipeRenderData(section.payload());
        int visualHeight = recipeVisualHeight(recipe);
        String headline = recipeHeadline(section, recipe);
        String detail = recipeDetailText(section, recipe);
        // A resolved recipe gets the taller RECIPE_CARD_HEIGHT minimum. An unresolved one gets
        // ICON_CARD_HEIGHT + 2, leaving room for the explanation text.
        int minimumHeight = recipe.resolved() ? RECIPE_CARD_HEIGHT : ICON_CARD_HEIGHT + 2;
        int desiredHeight = Math.max(minimumHeight, 30 + visualHeight + wrappedHeight(detail, Math.max(16, width - 12)));
        int renderedHeight = WikiReaderScreenViewport.clampCardHeight(y, desiredHeight, viewportBottom);
        if (renderedHeight > 0) {
            drawStructuredSectionSurface(
                    guiGraphics,
                    x,
                    y,
                    width,
                    renderedHeight,
                    SECTION_CARD_SOFT,
                    HEADER_ACCENT
            );
            String typeText = recipeTypeText(recipe.typeLabel());
            int typePillWidth = pillWidth(typeText);
            int typePillLeft = x + width - typePillWidth - 6;
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(trimToWidth(headline, Math.max(24, typePillLeft - (x + 48) - 4))),
                    x + 48,
                    y + 6,
                    TEXT_PRIMARY,
                    false
            );
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237113_(WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE)),
                    x + 8,
                    y + 6,
                    HEADER_ACCENT,
                    false
            );
            drawPill(
                    guiGraphics,
                    typePillLeft,
                    y + 5,
                    typeText,
                    ROW_ACTIVE_TRAIL,
                    TEXT_SECONDARY
            );
            // The flow starts 24 pixels below the card top. An unresolved recipe draws nothing
            // here, and recipeVisualHeight gives it 0.
            renderRecipeFlow(guiGraphics, recipe, x + 8, y + 24, width - 16, interactiveTargets);
        }
        // Detail text follows the flow at y + 28 + visualHeight, using the height
        // recipeVisualHeight predicts and not the value renderRecipeFlow returns.
        int nextY = drawWrapped(
                guiGraphics,
                detail,
                x + 6,
                y + 28 + visualHeight,
                width - 12,
                TEXT_SECONDARY,
                viewportTop,
                viewportBottom
        );
        return Math.max(y + desiredHeight, nextY) + 6;
    }

    /**
     * Draws one image id as a texture at the tile size. It returns false only when m_135820_
     * yields null for the id, and the caller then draws the placeholder text.
     */
    private boolean renderImageResource(GuiGraphics guiGraphics, String imageId, int x, int y, int width, int height) {
        ResourceLocation resourceLocation = ResourceLocation.m_135820_(imageId);
        if (resourceLocation == null) {
            return false;
        }
        // The same width and height are passed as the draw size and the texture size, so the whole
        // texture is fitted to the tile.
        guiGraphics.m_280163_(resourceLocation, x, y, 0.0f, 0.0f, width, height, width, height);
        return true;
    }

    private void renderImageGallery(
            GuiGraphics guiGraphics,
            List<String> imageIds,
            int x,
            int y,
            int width,
            int galleryHeight,
            int viewportTop,
            int viewportBottom
    ) {
        // Null and blank ids are dropped and at most four images are kept, the same filtering
        // imageGalleryHeight applies, so drawn and measured layouts agree.
        List<String> images = imageIds == null
                ? List.of()
                : imageIds.stream()
                .filter(image -> image != null && !image.isBlank())
                .limit(4)
                .toList();
        // With no usable ids, a single placeholder line is drawn in the space imageGalleryHeight
        // reserves as lineHeight + 2.
        if (images.isEmpty()) {
            if (y + this.f_96547_.f_92714_ > viewportTop && y < viewportBottom) {
                guiGraphics.m_280614_(
                        this.f_96547_,
                        WikiReaderScreenText.component(WikiReaderScreenText.IMAGE_PLACEHOLDER),
                        x,
                        y,
                        HEADER_ACCENT,
                        false
                );
            }
            return;
        }
        // One image uses one column up to 180 pixels wide. Two or more use two columns of (width -
        // 6) / 2, at least 48 each. Three or four images make two rows.
        int columns = Math.min(2, images.size());
        int rows = ((images.size() - 1) / columns) + 1;
        int gap = 6;
        int tileWidth = columns == 1 ? Math.min(width, 180) : Math.max(48, (width - gap) / 2);
        // With more than one row, the tile height is recovered from the measured gallery height.
        // Example: width 266 gives tiles 130 wide, imageGalleryHeight gives 2 * 97 + 6 = 200, and
        // (200 - 6) / 2 = 97 here.
        int tileHeight = rows == 1 ? 108 : Math.max(48, (galleryHeight - gap) / rows);
        for (int index = 0; index < images.size(); index++) {
            int tileX = x + (index % columns) * (tileWidth + gap);
            int tileY = y + (index / columns) * (tileHeight + gap);
            // Tiles starting at or below the viewport bottom end the loop. Tiles above the
            // viewport are still drawn.
            if (tileY >= viewportBottom) {
                break;
            }
            // The tile fill is drawn first, and the image is inset 1 pixel inside it, so the fill
            // shows as a border.
            guiGraphics.m_280509_(tileX, tileY, tileX + tileWidth, tileY + tileHeight, SECTION_CARD);
            if (!renderImageResource(guiGraphics, images.get(index), tileX + 1, tileY + 1, tileWidth - 2, tileHeight - 2)) {
                guiGraphics.m_280614_(
                        this.f_96547_,
                        WikiReaderScreenText.component(WikiReaderScreenText.IMAGE_PLACEHOLDER),
                        tileX + 6,
                        tileY + 6,
                        HEADER_ACCENT,
                        false
                );
            }
        }
    }

    /**
     * Predicts the gallery height without drawing. It must stay in step with renderImageGallery,
     * which derives multi-row tile heights from this value.
     */
    private int imageGalleryHeight(List<String> imageIds, int width) {
        List<String> images = imageIds == null
                ? List.of()
                : imageIds.stream()
                .filter(image -> image != null && !image.isBlank())
                .limit(4)
                .toList();
        if (images.isEmpty()) {
            return fontLineHeight() + 2;
        }
        int columns = Math.min(2, images.size());
        int rows = ((images.size() - 1) / columns) + 1;
        int gap = 6;
        int tileWidth = columns == 1 ? Math.min(width, 180) : Math.max(48, (width - gap) / 2);
        // One row is a fixed 108 pixels tall. Multiple rows use tiles three quarters as tall as
        // they are wide, but at least 48.
        int tileHeight = rows == 1 ? 108 : Math.max(48, (tileWidth * 3) / 4);
        return rows * tileHeight + (rows - 1) * gap;
    }

    /**
     * Lays stacks out left to right in rows of maxColumns and stops after maxStacks drawn slots.
     * It returns the height used.
     */
    private int renderStackGallery(
            GuiGraphics guiGraphics,
            List<ItemStack> stacks,
            int x,
            int y,
            int maxColumns,
            int maxStacks,
            List<BodyHitTarget> interactiveTargets
    ) {
        int rendered = 0;
        for (ItemStack stack : stacks) {
            // Empty stacks are skipped without taking a slot, so the grid stays packed.
            if (stack.m_41619_()) {
                continue;
            }
            int slotX = x + (rendered % maxColumns) * (SLOT_SIZE + 2);
            int slotY = y + (rendered / maxColumns) * (SLOT_SIZE + 2);
            drawStackSlot(guiGraphics, stack, slotX, slotY, interactiveTargets);
            rendered++;
            if (rendered >= maxStacks) {
                break;
            }
        }
        // Example: 5 drawn slots in rows of 4 give 2 rows, 2 * 20 - 2 = 38 pixels. Nothing drawn
        // gives 0.
        return rendered == 0 ? 0 : ((rendered - 1) / maxColumns + 1) * (SLOT_SIZE + 2) - 2;
    }

    private int renderRecipeFlow(
            GuiGraphics guiGraphics,
            WikiReaderRecipeRenderData recipe,
            int x,
            int y,
            int width,
            List<BodyHitTarget> interactiveTargets
    ) {
        // Only GENERIC_GRID recipes are drawn. UNRESOLVED draws nothing and reports 0 height, in
        // step with recipeVisualHeight.
        return switch (recipe.kind()) {
            case GENERIC_GRID -> renderGenericRecipeFlow(guiGraphics, recipe, x, y, interactiveTargets);
            case UNRESOLVED -> 0;
        };
    }

    private int renderGenericRecipeFlow(
            GuiGraphics guiGraphics,
            WikiReaderRecipeRenderData recipe,
            int x,
            int y,
            List<BodyHitTarget> interactiveTargets
    ) {
        // At least one slot is drawn and at most nine. The column count comes from the recipe
        // data, and 0 is raised to 1.
        int ingredientsToRender = Math.max(1, Math.min(MAX_RECIPE_INPUT_SLOTS, recipe.inputSlots().size()));
        int columns = Math.max(1, recipe.inputColumns());
        int slotRows = ((ingredientsToRender - 1) / columns) + 1;
        // Example: 9 inputs in 3 columns give 3 rows, a grid 58 pixels wide and a gridHeight of
        // 60.
        int gridWidth = columns * (SLOT_SIZE + 2) - 2;
        for (int index = 0; index < ingredientsToRender; index++) {
            int slotX = x + (index % columns) * (SLOT_SIZE + 2);
            int slotY = y + (index / columns) * (SLOT_SIZE + 2);
            drawStackSlot(guiGraphics, recipe.inputSlots().get(index), slotX, slotY, interactiveTargets);
        }
        int gridHeight = Math.max(slotRows * (SLOT_SIZE + 2), SLOT_SIZE + 2);
        // With no result, only the input grid takes space. The arrow, the output slot and the name
        // line are left out.
        if (recipe.result().m_41619_()) {
            return gridHeight;
        }
        // The output sits at least 70 pixels right of the grid start, or 22 past the grid. For the
        // 3 by 3 example that is x + 80.
        int resultX = x + Math.max(70, gridWidth + 22);
        // Centers the output on the grid: 3 rows give resultY = y + 20, so the slot center at 29
        // matches the 60 pixel grid's center.
        int resultY = y + Math.max(0, (slotRows - 1) * 10);
        drawRecipeConnector(guiGraphics, resultX - 18, resultY + 9, resultX - 2);
        drawStackSlot(guiGraphics, recipe.result(), resultX, resultY, interactiveTargets, SLOT_BORDER_OUTPUT);
        // The result name goes under the grid, trimmed to 160 pixels. recipeVisualHeight adds the
        // same lineHeight + 4 for it.
        guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237113_(trimToWidth(recipe.result().m_41786_().getString(), 160)),
                x,
                y + gridHeight + 4,
                TEXT_PRIMARY,
                false
        );
        return gridHeight + this.f_96547_.f_92714_ + 4;
    }

    /**
     * Draws an orbit-style recipe: inputs and catalysts in a ring around a center point, an
     * optional station slot below the center, reagents rotated around the same center, and the
     * result to the upper right.
     */
    private int renderBotaniaRecipeFlow(
            GuiGraphics guiGraphics,
            WikiReaderRecipeRenderData recipe,
            int x,
            int y,
            int width,
            List<BodyHitTarget> interactiveTargets
    ) {
        int canvasWidth = 114;
        int canvasLeft = x + Math.max(0, (width - canvasWidth) / 2);
        int canvasTop = y + 2;
        // The ring center is 48 pixels right of and 45 pixels below the canvas's top-left corner,
        // and the first input starts 32 pixels straight above it.
        int centerX = canvasLeft + 48;
        int centerY = canvasTop + 45;
        guiGraphics.m_280509_(canvasLeft + 8, canvasTop + 8, canvasLeft + 86, canvasTop + 78, RECIPE_ORBIT_SURFACE);

        renderOrbitStacks(
                guiGraphics,
                visibleStacks(recipe.inputSlots()),
                visibleStacks(recipe.catalystSlots()),
                canvasLeft + 48,
                canvasTop + 13,
                centerX,
                centerY,
                interactiveTargets
        );
        if (!recipe.station().m_41619_()) {
            drawStackSlot(guiGraphics, recipe.station(), canvasLeft + 48, canvasTop + 55, interactiveTargets, HEADER_ACCENT);
        }

        List<ItemStack> reagents = visibleStacks(recipe.reagentSlots());
        if (!reagents.isEmpty()) {
            int reagentX = canvasLeft + 48;
            int reagentY = canvasTop + 55;
            // Reagents start from the station slot and rotate before each one is drawn, with a
            // step of 360 / (count + 1) degrees. Example: 2 reagents step 120 degrees, so none
            // lands on the station itself.
            double angleBetweenReagents = 360.0 / (reagents.size() + 1);
            for (ItemStack reagent : reagents) {
                int[] rotated = rotatePointAbout(reagentX, reagentY, centerX, centerY, angleBetweenReagents);
                reagentX = rotated[0];
                reagentY = rotated[1];
                drawStackSlot(guiGraphics, reagent, reagentX, reagentY, interactiveTargets, SLOT_BORDER_REAGENT);
            }
        }

        if (!recipe.result().m_41619_()) {
            drawRecipeConnector(guiGraphics, canvasLeft + 74, canvasTop + 19, canvasLeft + 84);
            drawStackSlot(guiGraphics, recipe.result(), canvasLeft + 86, canvasTop + 10, interactiveTargets, SLOT_BORDER_OUTPUT);
        }
        // A positive mana cost adds a centered pill under the ring and 14 pixels to the reported
        // height.
        if (recipe.manaCost() > 0) {
            String manaText = WikiReaderScreenText.format(WikiReaderScreenText.BODY_SECTION_RECIPE_MANA, recipe.manaCost());
            int pillLeft = canvasLeft + Math.max(0, (canvasWidth - pillWidth(manaText)) / 2);
            drawPill(guiGraphics, pillLeft, canvasTop + 80, manaText, ROW_ACTIVE_TRAIL, TEXT_SECONDARY);
            return RECIPE_CARD_HEIGHT + 14;
        }
        return RECIPE_CARD_HEIGHT;
    }

    /**
     * Places inputs and then catalysts around one ring, with each stack's position made by
     * rotating the previous position 360 / total degrees about the center.
     */
    private void renderOrbitStacks(
            GuiGraphics guiGraphics,
            List<ItemStack> inputs,
            List<ItemStack> catalysts,
            int startX,
            int startY,
            int centerX,
            int centerY,
            List<BodyHitTarget> interactiveTargets
    ) {
        int totalStacks = inputs.size() + catalysts.size();
        // With nothing to place, the method returns before dividing by zero.
        if (totalStacks <= 0) {
            return;
        }
        // Example: 4 stacks starting 32 pixels above the center step 90 degrees, so the second
        // stack lands 32 pixels to the right of the center.
        double angleBetweenEach = 360.0 / totalStacks;
        int currentX = startX;
        int currentY = startY;
        for (ItemStack stack : inputs) {
            drawStackSlot(guiGraphics, stack, currentX, currentY, interactiveTargets);
            int[] rotated = rotatePointAbout(currentX, currentY, centerX, centerY, angleBetweenEach);
            currentX = rotated[0];
            currentY = rotated[1];
        }
        // Catalysts continue from where the inputs stopped and share the same angle step, so the
        // two groups form one even ring.
        for (ItemStack catalyst : catalysts) {
            drawStackSlot(guiGraphics, catalyst, currentX, currentY, interactiveTargets, SLOT_BORDER_CATALYST);
            int[] rotated = rotatePointAbout(currentX, currentY, centerX, centerY, angleBetweenEach);
            currentX = rotated[0];
            currentY = rotated[1];
        }
    }

    /**
     * A 1 pixel line from left to right ending in two stacked rectangles, 4 and 6 pixels tall,
     * that form the arrowhead at the right end.
     */
    private void drawRecipeConnector(GuiGraphics guiGraphics, int left, int centerY, int right) {
        guiGraphics.m_280509_(left, centerY, right, centerY + 1, HEADER_ACCENT);
        guiGraphics.m_280509_(right - 4, centerY - 2, right - 1, centerY + 2, HEADER_ACCENT);
        guiGraphics.m_280509_(right - 2, centerY - 3, right, centerY + 3, HEADER_ACCENT);
    }

    /**
     * Drops null and empty stacks and returns an unmodifiable list. A null or empty input gives an
     * empty list.
     */
    private List<ItemStack> visibleStacks(List<ItemStack> stacks) {
        if (stacks == null || stacks.isEmpty()) {
            return List.of();
        }
        List<ItemStack> visible = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack != null && !stack.m_41619_()) {
                visible.add(stack);
            }
        }
        return List.copyOf(visible);
    }

    /**
     * Rotates (x, y) about the center by the given degrees. Because screen y grows downward,
     * positive angles turn clockwise on screen. Example: (48, 13) about (48, 45) by 90 degrees
     * gives (80, 45).
     */
    private int[] rotatePointAbout(int x, int y, int centerX, int centerY, double degrees) {
        double radians = degrees * Math.PI / 180.0;
        double rotatedX = Math.cos(radians) * (x - centerX) - Math.sin(radians) * (y - centerY) + centerX;
        double rotatedY = Math.sin(radians) * (x - centerX) + Math.cos(radians) * (y - centerY) + centerY;
        // Results are rounded to whole pixels. Callers rotate the previously rounded point, so
        // rounding errors can build up around a ring.
        return new int[] {(int) Math.round(rotatedX), (int) Math.round(rotatedY)};
    }

    /**
     * Uses PANEL_BORDER as the frame color for plain slots.
     */
    private void drawStackSlot(GuiGraphics guiGraphics, ItemStack stack, int x, int y, List<BodyHitTarget> interactiveTargets) {
        drawStackSlot(guiGraphics, stack, x, y, interactiveTargets, PANEL_BORDER);
    }

    private void drawStackSlot(GuiGraphics guiGraphics, ItemStack stack, int x, int y, List<BodyHitTarget> interactiveTargets, int borderColor) {
        drawSlotFrame(guiGraphics, x, y, SLOT_SIZE, SLOT_SIZE, borderColor);
        // Empty stacks leave an empty frame and add no tooltip target.
        if (!stack.m_41619_()) {
            guiGraphics.m_280203_(stack, x + 1, y + 1);
            guiGraphics.m_280370_(this.f_96547_, stack, x + 1, y + 1);
            // Each drawn item adds a tooltip-only target over its 18 pixel square, which
            // renderBodyTooltip later checks.
            interactiveTargets.add(BodyHitTarget.tooltip(stack, x, y, x + SLOT_SIZE, y + SLOT_SIZE));
        }
    }

    /**
     * Two nested fills, the second inset 1 pixel, then an outline of the full frame in the border
     * color.
     */
    private void drawSlotFrame(GuiGraphics guiGraphics, int x, int y, int width, int height, int borderColor) {
        guiGraphics.m_280509_(x, y, x + width, y + height, 605162762);
        guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 303764753);
        guiGraphics.m_280637_(x, y, width, height, borderColor);
    }

    /**
     * Callers still compute card heights and pass them in, so layout and hit targets do not depend
     * on anything being drawn here.
     */
    private void drawStructuredSectionSurface(
            GuiGraphics guiGraphics,
            int x,
            int y,
            int width,
            int height,
            int fillColor,
            int accentColor
    ) {
        // Intentionally draws nothing.
    }

    private void drawNativePageSurface(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        // Intentionally draws nothing.
    }

    /**
     * Drops null and blank references and keeps order and duplicates. Null or empty input gives an
     * empty list.
     */
    private List<String> relationEntries(List<String> references) {
        if (references == null || references.isEmpty()) {
            return List.of();
        }
        return references.stream()
                .filter(reference -> reference != null && !reference.isBlank())
                .toList();
    }

    /**
     * Predicts pill rows in 14 pixel steps. Example: width 100 and three 40 pixel pills give 40,
     * then 40 + 4 + 40 = 84, then 128 > 100 wraps, so 2 rows and 28 pixels.
     */
    private int relationPillsHeight(List<String> references, int width) {
        if (references.isEmpty()) {
            // No references still reserves one text line for the empty message.
            return fontLineHeight();
        }
        int lineWidth = 0;
        int lineCount = 1;
        for (String reference : references) {
            String label = trimToWidth(resolveNodeLabel(reference), Math.max(24, width - 8));
            int pillWidth = pillWidth(label);
            // A pill wraps only when the line already holds one, so a pill wider than the line
            // stays on its own row.
            if (lineWidth > 0 && lineWidth + pillWidth + 4 > width) {
                lineCount += 1;
                lineWidth = 0;
            }
            lineWidth += (lineWidth == 0 ? 0 : 4) + pillWidth;
        }
        return lineCount * 14;
    }

    /**
     * Lays pills out with the same wrapping rule as relationPillsHeight: currentX - x equals the
     * measured lineWidth + 4.
     */
    private void renderRelationPills(
            GuiGraphics guiGraphics,
            List<String> references,
            int x,
            int y,
            int width,
            List<BodyHitTarget> interactiveTargets
    ) {
        int currentX = x;
        int currentY = y;
        for (String reference : references) {
            String label = trimToWidth(resolveNodeLabel(reference), Math.max(24, width - 8));
            int pillWidth = pillWidth(label);
            if (currentX > x && currentX + pillWidth > x + width) {
                currentX = x;
                currentY += 14;
            }
            // Only references the current book has a body for are highlighted and clickable. The
            // others are drawn muted with no target.
            boolean available = hasNode(reference);
            int fillColor = available ? ROW_ACTIVE_TRAIL : SECTION_CARD;
            int textColor = available ? TEXT_PRIMARY : TEXT_MUTED;
            drawPill(guiGraphics, currentX, currentY, label, fillColor, textColor);
            if (available) {
                interactiveTargets.add(BodyHitTarget.action(
                        BodyAction.GO_TO_NODE,
                        reference,
                        currentX,
                        currentY,
                        currentX + pillWidth,
                        currentY + 10
                ));
            }
            currentX += pillWidth + 4;
        }
    }

    /**
     * Pills are 10 pixels tall and their text width plus 8 wide, with the text inset 4 by 2 and an
     * accent outline.
     */
    private void drawPill(GuiGraphics guiGraphics, int x, int y, String text, int fillColor, int textColor) {
        int pillWidth = pillWidth(text);
        guiGraphics.m_280509_(x, y, x + pillWidth, y + 10, fillColor);
        guiGraphics.m_280637_(x, y, pillWidth, 10, HEADER_ACCENT);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(text), x + 4, y + 2, textColor, false);
    }

    /**
     * Tries to draw the entity as a small live model. Returns false when f_96541_ or its f_91073_
     * is null, when the id names no entity type, or when the created entity is not a LivingEntity.
     */
    private boolean renderEntityPreview(GuiGraphics guiGraphics, String entityId, int centerX, int centerY) {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return false;
        }
        return EntityType.m_20632_(entityId)
                .flatMap(type -> {
                    Entity entity = type.m_20615_(this.f_96541_.f_91073_);
                    if (entity instanceof LivingEntity livingEntity) {
                        // The model is drawn at size 18 with both angles 0, so it faces a fixed
                        // direction and does not follow the mouse.
                        InventoryScreen.renderEntityInInventoryFollowsAngle(
                                guiGraphics,
                                centerX,
                                centerY,
                                18,
                                0.0f,
                                0.0f,
                                livingEntity
                        );
                        return Optional.of(Boolean.TRUE);
                    }
                    return Optional.<Boolean>empty();
                })
                .orElse(false);
    }

    /**
     * Blank ids give the translated unknown-entity text. Unknown ids and blank display names fall
     * back to the id.
     */
    private String resolveEntityLabel(String entityId) {
        if (entityId == null || entityId.isBlank()) {
            return WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_UNKNOWN_ENTITY);
        }
        return EntityType.m_20632_(entityId)
                .map(type -> type.m_20676_().getString())
                .filter(name -> !name.isBlank())
                .orElse(entityId);
    }

    /**
     * Returns the current book's label for a node, or the node id itself when there is no book, no
     * label or a blank label. Blank ids give "".
     */
    private String resolveNodeLabel(String nodeId) {
        if (nodeId == null || nodeId.isBlank()) {
            return "";
        }
        if (this.controller.state() == null || !this.controller.state().hasCurrentBook()) {
            return nodeId;
        }
        String label = this.controller.state().currentBook().labelForNode(nodeId);
        return label == null || label.isBlank() ? nodeId : label;
    }

    /**
     * Matches the two ways handleLinkTarget can act: a node the controller resolves, or a URL
     * prefix openExternalLink accepts.
     */
    private boolean isActionableLinkTarget(String target) {
        return target != null
                && !target.isBlank()
                && (looksExternalLink(target) || !this.controller.resolveLinkedBodyNodeId(target).isBlank());
    }

    /**
     * The link target is payload[0]. Null sections and sections without a payload give "".
     */
    private String linkTarget(WikiReaderBodySectionViewModel section) {
        if (section == null || section.payload().isEmpty()) {
            return "";
        }
        return section.payload().get(0);
    }

    /**
     * False without controller state or a current book, so relation pills then show as
     * unavailable.
     */
    private boolean hasNode(String nodeId) {
        return this.controller.state() != null
                && this.controller.state().hasCurrentBook()
                && this.controller.state().currentBook().hasBody(nodeId);
    }

    /**
     * Draws one spread of an embedded Patchouli entry, scaled to the body width, and records its
     * click target.
     */
    private int renderNativeSpreadSection(
            GuiGraphics guiGraphics,
            WikiReaderBodySectionViewModel section,
            int x,
            int y,
            int width,
            int viewportTop,
            int viewportBottom,
            List<NativePageHitTarget> nativeTargets,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        // payload[0] and payload[1] select the entry through the resolver, and payload[2] is the
        // spread index. A missing entry gives a warning card as tall as
        // measureNativeSpreadSectionHeight predicts.
        Optional<PatchouliNativeEntry> nativeEntry = resolveNativeEntry(section);
        if (nativeEntry.isEmpty()) {
            int nextY = drawWrappedCard(
                    guiGraphics,
                    WikiReaderScreenText.format(WikiReaderScreenText.BODY_UNSUPPORTED_PAGE, "Patchouli"),
                    x,
                    y,
                    width,
                    STATUS_WARNING,
                    viewportTop,
                    viewportBottom
            );
            return nextY + 6;
        }

        String entryKey = nativeEntryKey(section);
        List<EmbeddedPatchouliSpreadState> spreadStates = nativePageStates(entryKey, nativeEntry.get());
        int spreadIndex = nativeSpreadIndex(section);
        // An index out of range for the entry's spreads, including -1 from an unparsable payload,
        // gives the same warning card.
        if (spreadIndex < 0 || spreadIndex >= spreadStates.size()) {
            int nextY = drawWrappedCard(
                    guiGraphics,
                    WikiReaderScreenText.format(WikiReaderScreenText.BODY_UNSUPPORTED_PAGE, "Patchouli"),
                    x,
                    y,
                    width,
                    STATUS_WARNING,
                    viewportTop,
                    viewportBottom
            );
            return nextY + 6;
        }

        float scale = nativePageScale(width);
        int pageWidth = nativePageWidth(scale);
        int pageHeight = nativePageHeight(scale);
        // The page is centered in the content width. At full scale on narrow widths the left
        // margin clamps at 0.
        int pageX = x + Math.max(0, (width - pageWidth) / 2);
        int pageTop = y;
        int pageBottom = pageTop + pageHeight;
        // The target is recorded before the visibility test, so spreads just outside the viewport
        // still have targets. The click handler only accepts points inside the body panel.
        nativeTargets.add(new NativePageHitTarget(entryKey, spreadIndex, scale, pageX, pageTop, pageX + pageWidth, pageBottom));
        if (pageBottom > viewportTop && pageTop < viewportBottom) {
            drawNativePageSurface(guiGraphics, pageX - 12, pageTop - 6, pageWidth + 24, pageHeight + 12);
            NativeTooltip tooltip = renderEmbeddedPatchouliSpread(
                    guiGraphics,
                    spreadStates.get(spreadIndex),
                    pageX,
                    pageTop,
                    scale,
                    mouseX,
                    mouseY,
                    partialTick
            );
            // Only a spread that reports a tooltip replaces the frame's tooltip, so a later spread
            // without hover does not clear an earlier spread's tooltip in the same frame.
            if (tooltip.hasItemStack() || tooltip.hasComponents()) {
                this.nativeTooltip = tooltip;
            }
        }

        // The advance is the page height plus 6 whether drawn or not, matching
        // measureNativeSpreadSectionHeight.
        return y + pageHeight + 6;
    }

    /**
     * Draws one cached spread at (x, y) and returns the tooltip it set during this draw.
     */
    private NativeTooltip renderEmbeddedPatchouliSpread(
            GuiGraphics guiGraphics,
            EmbeddedPatchouliSpreadState spreadState,
            int x,
            int y,
            float scale,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        EmbeddedPatchouliSpreadContext context = spreadState.context();
        // Maps the mouse into the book's own coordinates. Example: scale 0.5, x 100, bookLeft 50
        // and mouseX 140 give 50 + 40 / 0.5 = 130.
        int localMouseX = Math.round(context.bookLeft + (mouseX - x) / scale);
        int localMouseY = Math.round(context.bookTop + (mouseY - y) / scale);
        // The tooltip is cleared so only this frame's hover is reported. The spread's tick count
        // advances per game tick, in m_86600_.
        context.clearTooltip();
        guiGraphics.m_280168_().m_85836_();
        // After the scale, the book point (bookLeft, bookTop) lands on (x, y): x - bookLeft *
        // scale + bookLeft * scale = x.
        guiGraphics.m_280168_().m_252880_(x - context.bookLeft * scale, y - context.bookTop * scale, 0.0f);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);
        renderEmbeddedPatchouliScreen(context, guiGraphics, localMouseX, localMouseY, partialTick);
        guiGraphics.m_280168_().m_85849_();
        return context.tooltip();
    }

    private void renderEmbeddedPatchouliScreen(
            EmbeddedPatchouliSpreadContext context,
            GuiGraphics guiGraphics,
            int localMouseX,
            int localMouseY,
            float partialTick
    ) {
        // Runs the spread's own draw with the mapped mouse, nested inside the three
        // PatchouliEmbeddedRenderBridge wrappers in the order shown.
        PatchouliEmbeddedRenderBridge.withEmbeddedRender(() ->
                PatchouliEmbeddedRenderBridge.withSuppressedPageFiller(() ->
                        PatchouliEmbeddedRenderBridge.withSuppressedBackgroundElements(() ->
                                context.m_88315_(guiGraphics, localMouseX, localMouseY, partialTick)
                        )
                )
        );
    }

    /**
     * Predicts the body height of a NATIVE_SPREAD section without creating cached spread states.
     * Spreads are counted straight from the entry's pages.
     */
    private int measureNativeSpreadSectionHeight(WikiReaderBodySectionViewModel section, int maxWidth) {
        Optional<PatchouliNativeEntry> nativeEntry = resolveNativeEntry(section);
        if (nativeEntry.isEmpty()) {
            // Matches drawWrappedCard: at least 22, or the lines at lineHeight + 1 plus 10, then
            // the 6 pixel gap the renderer adds.
            return Math.max(
                    22,
                    wrappedHeight(
                            WikiReaderScreenText.format(WikiReaderScreenText.BODY_UNSUPPORTED_PAGE, "Patchouli"),
                            Math.max(16, maxWidth - 12)
                    ) + 10
            ) + 6;
        }
        int pageHeight = nativePageHeight(nativePageScale(maxWidth));
        int spreadIndex = nativeSpreadIndex(section);
        if (spreadIndex < 0 || spreadIndex >= nativeSpreadCount(nativeEntry.get())) {
            return Math.max(
                    22,
                    wrappedHeight(
                            WikiReaderScreenText.format(WikiReaderScreenText.BODY_UNSUPPORTED_PAGE, "Patchouli"),
                            Math.max(16, maxWidth - 12)
                    ) + 10
            ) + 6;
        }
        return pageHeight + 6;
    }

    /**
     * Fits the 272 pixel wide base book to the body. Example: width 200 leaves 194, a scale of
     * about 0.713; width 400 caps at 1.0; the 96 pixel floor already gives about 0.353.
     */
    private float nativePageScale(int width) {
        float availableWidth = Math.max(96, width - 6);
        return Math.max(0.35f, Math.min(1.0f, availableWidth / 272.0f));
    }

    private int nativePageWidth(float scale) {
        // Example: scale 0.713 gives round(193.9) = 194 pixels wide. The result is at least 1
        // pixel.
        return Math.max(1, Math.round(272.0f * scale));
    }

    private int nativePageHeight(float scale) {
        // Example: scale 0.713 gives round(128.3) = 128 pixels tall, from the 180 pixel base
        // height.
        return Math.max(1, Math.round(180.0f * scale));
    }

    /**
     * Needs the NATIVE_SPREAD kind and at least two payload values. Otherwise the section resolves
     * to empty without asking the resolver.
     */
    private Optional<PatchouliNativeEntry> resolveNativeEntry(WikiReaderBodySectionViewModel section) {
        if (section == null
                || section.kind() != WikiReaderBodySectionViewModel.Kind.NATIVE_SPREAD
                || section.payload().size() < 2) {
            return Optional.empty();
        }
        return this.nativePageResolver.resolve(section.payload().get(0), section.payload().get(1));
    }

    /**
     * Joins the first two payload values with "#". Short payloads give "", so they share a single
     * cache key.
     */
    private String nativeEntryKey(WikiReaderBodySectionViewModel section) {
        if (section == null || section.payload().size() < 2) {
            return "";
        }
        return section.payload().get(0) + "#" + section.payload().get(1);
    }

    /**
     * payload[2] as an int. A missing or non-numeric value gives -1, which the renderer shows as a
     * warning card.
     */
    private int nativeSpreadIndex(WikiReaderBodySectionViewModel section) {
        if (section == null || section.payload().size() < 3) {
            return -1;
        }
        try {
            return Integer.parseInt(section.payload().get(2));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Builds one context per spread the first time a key is seen. Later calls return the cached
     * list, even when the resolver gives a different entry object for the same key.
     */
    private List<EmbeddedPatchouliSpreadState> nativePageStates(String entryKey, PatchouliNativeEntry nativeEntry) {
        return this.nativePageStateCache.computeIfAbsent(entryKey, ignored -> {
            List<EmbeddedPatchouliSpreadState> states = new ArrayList<>();
            // Each context is a full GuiBookEntry opened at its spread index, so constructing one
            // runs its setup and drops its book buttons.
            for (int index = 0; index < nativeSpreadCount(nativeEntry); index++) {
                EmbeddedPatchouliSpreadContext context = new EmbeddedPatchouliSpreadContext(this, nativeEntry, index);
                states.add(new EmbeddedPatchouliSpreadState(nativeEntry, context));
            }
            return List.copyOf(states);
        });
    }

    /**
     * Replays a click into the spread that was drawn at this target. Without cached states, which
     * exist once the spread has rendered, the click is not handled.
     */
    private boolean handleNativePageTarget(NativePageHitTarget target, double mouseX, double mouseY, int button) {
        List<EmbeddedPatchouliSpreadState> states = this.nativePageStateCache.get(target.entryKey());
        if (states == null || target.spreadIndex() < 0 || target.spreadIndex() >= states.size()) {
            return false;
        }
        EmbeddedPatchouliSpreadContext context = states.get(target.spreadIndex()).context();
        // The inverse of the drawing transform, kept in doubles so clicks are not rounded the way
        // the hover coordinates are.
        double localX = context.bookLeft + (mouseX - target.left()) / target.scale();
        double localY = context.bookTop + (mouseY - target.top()) / target.scale();
        return context.mouseClickedScaled(localX, localY, button);
    }

    /**
     * Draws a top-down checkerboard of up to 4 by 4 cells and, to its right, a stack of up to 5
     * layer bars.
     */
    private void renderMultiblockPreview(GuiGraphics guiGraphics, MultiblockRenderData multiblock, int x, int y, int width, int height) {
        int cellsX = Math.max(1, Math.min(4, multiblock.sizeX()));
        int cellsZ = Math.max(1, Math.min(4, multiblock.sizeZ()));
        // The cell size fits both width and height but is at least 6 pixels. Example: 52 by 18
        // with 3 by 3 cells gives min(52 / 4, 18 / 3) = 6, an 18 by 18 grid centered at x + 17.
        int cell = Math.max(6, Math.min(width / (cellsX + 1), height / Math.max(1, cellsZ)));
        int gridWidth = cellsX * cell;
        int gridHeight = cellsZ * cell;
        int gridX = x + Math.max(0, (width - gridWidth) / 2);
        int gridY = y + Math.max(0, (height - gridHeight) / 2);
        for (int row = 0; row < cellsZ; row++) {
            for (int column = 0; column < cellsX; column++) {
                int shade = (((row + column) % 2) == 0) ? -1439413451 : -1437964724;
                // Unregistered multiblocks add a fixed offset to each cell's shade, which sets
                // them apart from registered ones.
                shade += multiblock.available() ? 0 : 0x00101010;
                guiGraphics.m_280509_(
                        gridX + column * cell,
                        gridY + row * cell,
                        gridX + column * cell + cell - 1,
                        gridY + row * cell + cell - 1,
                        shade
                );
                guiGraphics.m_280637_(gridX + column * cell, gridY + row * cell, cell - 1, cell - 1, HEADER_ACCENT);
            }
        }
        int layerBarLeft = x + width + 4;
        // One 2 pixel bar per layer, up to 5, stacked upward every 4 pixels from the bottom of the
        // area.
        for (int layer = 0; layer < Math.max(1, Math.min(5, multiblock.sizeY())); layer++) {
            guiGraphics.m_280509_(layerBarLeft, y + height - 4 - layer * 4, layerBarLeft + 6, y + height - 2 - layer * 4, HEADER_ACCENT);
        }
    }

    /**
     * Builds the card data for an id. Inline ids are parsed, registry ids are looked up, and
     * anything else becomes a 1 by 1 by 1 entry with neither visualize nor preview.
     */
    private MultiblockRenderData resolveMultiblockRenderData(String multiblockId) {
        if (multiblockId != null && multiblockId.startsWith(INLINE_MULTIBLOCK_PREFIX)) {
            return parseInlineMultiblock(multiblockId);
        }
        ResourceLocation resourceLocation = ResourceLocation.m_135820_(multiblockId);
        if (resourceLocation == null) {
            return new MultiblockRenderData(multiblockId, 1, 1, 1, multiblockId, false, false);
        }
        IMultiblock multiblock = MultiblockRegistry.MULTIBLOCKS.get(resourceLocation);
        if (multiblock == null) {
            return new MultiblockRenderData(multiblockId, 1, 1, 1, multiblockId, false, false);
        }
        // Registered structures are both visualizable and previewable. Sizes are raised to at
        // least 1, while the dimension label shows the raw sizes.
        Vec3i size = multiblock.getSize();
        return new MultiblockRenderData(
                multiblockId,
                Math.max(1, size.m_123341_()),
                Math.max(1, size.m_123342_()),
                Math.max(1, size.m_123343_()),
                size.m_123341_() + "x" + size.m_123342_() + "x" + size.m_123343_(),
                true,
                true
        );
    }

    /**
     * Parses "inline:X:Y:Z". Example: "inline:2:3:4" gives sizes 2, 3 and 4, the label "2x3x4" and
     * a preview without visualize.
     */
    private MultiblockRenderData parseInlineMultiblock(String multiblockId) {
        String[] parts = multiblockId.split(":");
        // Any other part count, or a non-numeric part, gives 1 by 1 by 1 with no preview. Values
        // below 1 are raised, so "inline:0:2:2" becomes 1 by 2 by 2.
        if (parts.length != 4) {
            return new MultiblockRenderData(multiblockId, 1, 1, 1, "1x1x1", false, false);
        }
        try {
            int sizeX = Math.max(1, Integer.parseInt(parts[1]));
            int sizeY = Math.max(1, Integer.parseInt(parts[2]));
            int sizeZ = Math.max(1, Integer.parseInt(parts[3]));
            return new MultiblockRenderData(multiblockId, sizeX, sizeY, sizeZ, sizeX + "x" + sizeY + "x" + sizeZ, false, true);
        } catch (NumberFormatException exception) {
            return new MultiblockRenderData(multiblockId, 1, 1, 1, "1x1x1", false, false);
        }
    }

    /**
     * Section text wins. A valid inline multiblock gets no extra text, and every other case gets
     * the translated structure-id line.
     */
    private String multiblockDescription(WikiReaderBodySectionViewModel section, MultiblockRenderData multiblock, String multiblockId) {
        if (!section.text().isBlank()) {
            return section.text();
        }
        if (!multiblock.available() && multiblock.previewAvailable()) {
            return "";
        }
        return WikiReaderScreenText.format(WikiReaderScreenText.BODY_SECTION_STRUCTURE_ID, multiblockId);
    }

    /**
     * Looks the id up again in the Patchouli registry, hands it to MultiblockVisualizationHandler
     * with the id as its name, then calls m_7379_ on this screen. Unresolved ids do nothing and
     * return false.
     */
    private boolean visualizeMultiblock(String multiblockId) {
        ResourceLocation resourceLocation = ResourceLocation.m_135820_(multiblockId);
        if (resourceLocation == null) {
            return false;
        }
        IMultiblock multiblock = MultiblockRegistry.MULTIBLOCKS.get(resourceLocation);
        if (multiblock == null) {
            return false;
        }
        MultiblockVisualizationHandler.setMultiblock(multiblock, Component.m_237113_(multiblockId), null, true);
        m_7379_();
        return true;
    }

    /**
     * Returns data for the first id that parses and exists in the client level's recipes; later
     * ids are ignored. Without f_96541_ or its f_91073_ the result is unresolved.
     */
    private WikiReaderRecipeRenderData resolveRecipeRenderData(List<String> recipeIds) {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return WikiReaderRecipeRenderData.unresolved();
        }
        for (String recipeId : recipeIds) {
            ResourceLocation resourceLocation = ResourceLocation.m_135820_(recipeId);
            if (resourceLocation == null) {
                continue;
            }
            Recipe<?> recipe = this.f_96541_.f_91073_.m_7465_().m_44043_(resourceLocation).orElse(null);
            if (recipe == null) {
                continue;
            }
            return WikiReaderRecipeRenderData.fromRecipe(
                    recipe,
                    this.f_96541_.f_91073_.m_9598_(),
                    recipeTypeLabel(recipe.m_6671_())
            );
        }
        return WikiReaderRecipeRenderData.unresolved();
    }

    /**
     * Maps a recipe type to the short keys recipeTypeText translates. Types from other namespaces
     * keep their full registry key, and humanizeRecipeType formats them later.
     */
    private String recipeTypeLabel(RecipeType<?> recipeType) {
        ResourceLocation typeKey = recipeType == null ? null : BuiltInRegistries.f_256990_.m_7981_(recipeType);
        if (typeKey != null) {
            return switch (typeKey.toString()) {
                case "minecraft:crafting" -> "crafting";
                case "minecraft:smelting" -> "smelting";
                case "minecraft:blasting" -> "blasting";
                case "minecraft:smoking" -> "smoking";
                case "minecraft:campfire_cooking" -> "campfire";
                case "minecraft:stonecutting" -> "stonecutting";
                case "minecraft:smithing" -> "smithing";
                default -> typeKey.toString();
            };
        }
        // Used only when the type has no registry key. Identity checks against the built-in types,
        // with "recipe" as the generic fallback.
        if (recipeType == RecipeType.f_44107_) {
            return "crafting";
        }
        if (recipeType == RecipeType.f_44108_) {
            return "smelting";
        }
        if (recipeType == RecipeType.f_44109_) {
            return "blasting";
        }
        if (recipeType == RecipeType.f_44110_) {
            return "smoking";
        }
        if (recipeType == RecipeType.f_44111_) {
            return "campfire";
        }
        if (recipeType == RecipeType.f_44112_) {
            return "stonecutting";
        }
        if (recipeType == RecipeType.f_44113_) {
            return "smithing";
        }
        return "recipe";
    }

    /**
     * Unknown or unparsable ids give ItemStack.f_41583_, which resolveSectionStacks then drops.
     */
    private ItemStack resolveItemStack(String itemId) {
        ResourceLocation resourceLocation = ResourceLocation.m_135820_(itemId);
        if (resourceLocation == null) {
            return ItemStack.f_41583_;
        }
        return BuiltInRegistries.f_257033_.m_6612_(resourceLocation)
                .map(item -> item.m_7968_())
                .orElse(ItemStack.f_41583_);
    }

    /**
     * Yields the result stack of a recipe id in the client level. Missing client data, an
     * unparsable id or an unknown recipe each give ItemStack.f_41583_.
     */
    private ItemStack resolveRecipeResult(String recipeId) {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return ItemStack.f_41583_;
        }
        ResourceLocation resourceLocation = ResourceLocation.m_135820_(recipeId);
        if (resourceLocation == null) {
            return ItemStack.f_41583_;
        }
        Recipe<?> recipe = this.f_96541_.f_91073_.m_7465_().m_44043_(resourceLocation).orElse(null);
        return recipe == null ? ItemStack.f_41583_ : recipe.m_8043_(this.f_96541_.f_91073_.m_9598_()).m_41777_();
    }

    /**
     * Section text, or otherwise the raw payload ids joined with ", ", so something is shown even
     * when nothing resolves.
     */
    private String detailText(WikiReaderBodySectionViewModel section) {
        if (!section.text().isBlank()) {
            return section.text();
        }
        return String.join(", ", section.payload());
    }

    /**
     * Section text first, then the names of resolved stacks, then the raw payload ids.
     */
    private String detailText(WikiReaderBodySectionViewModel section, List<ItemStack> stacks) {
        if (!section.text().isBlank()) {
            return section.text();
        }
        String resolved = describeStacks(stacks);
        return resolved.isBlank() ? detailText(section) : resolved;
    }

    /**
     * Precedence: section text, then the unresolved message followed by the raw ids after a blank
     * line, then "creates <result>", then the raw ids.
     */
    private String recipeDetailText(WikiReaderBodySectionViewModel section, WikiReaderRecipeRenderData recipe) {
        if (!section.text().isBlank()) {
            return section.text();
        }
        if (!recipe.hasRenderableContent()) {
            String references = detailText(section);
            String unavailable = WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_UNRESOLVED);
            return references.isBlank() ? unavailable : unavailable + "\n\n" + references;
        }
        if (!recipe.result().m_41619_()) {
            return WikiReaderScreenText.format(
                    WikiReaderScreenText.BODY_SECTION_RECIPE_CREATES,
                    recipe.result().m_41786_().getString()
            );
        }
        return detailText(section);
    }

    /**
     * The result's name wins over section text here, unlike the detail line, so a resolved recipe
     * always shows its output as the headline.
     */
    private String recipeHeadline(WikiReaderBodySectionViewModel section, WikiReaderRecipeRenderData recipe) {
        if (!recipe.result().m_41619_()) {
            return recipe.result().m_41786_().getString();
        }
        if (!section.text().isBlank()) {
            return section.text();
        }
        return recipe.hasRenderableContent()
                ? WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_OUTPUT)
                : WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_UNRESOLVED);
    }

    /**
     * Resolves each payload id by section kind: items for ITEM and recipe results for RECIPE.
     * Empty results are dropped, so unresolved ids leave no gap.
     */
    private List<ItemStack> resolveSectionStacks(WikiReaderBodySectionViewModel section) {
        List<ItemStack> stacks = new ArrayList<>();
        for (String reference : section.payload()) {
            ItemStack stack = switch (section.kind()) {
                case ITEM -> resolveItemStack(reference);
                case RECIPE -> resolveRecipeResult(reference);
                default -> ItemStack.f_41583_;
            };
            if (!stack.m_41619_()) {
                stacks.add(stack);
            }
        }
        return List.copyOf(stacks);
    }

    /**
     * Names at most three stacks and adds a "more" entry for the rest. Example: 5 stacks give
     * three names and a "more" entry for 2.
     */
    private String describeStacks(List<ItemStack> stacks) {
        if (stacks.isEmpty()) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (!stack.m_41619_()) {
                names.add(stack.m_41786_().getString());
            }
            if (names.size() >= 3) {
                break;
            }
        }
        if (stacks.size() > names.size()) {
            names.add(WikiReaderScreenText.format(
                    WikiReaderScreenText.BODY_SECTION_STACK_MORE,
                    stacks.size() - names.size()
            ));
        }
        return String.join(", ", names);
    }

    /**
     * Picks the zero, one or many form. Only the many form carries the count.
     */
    private String stackBadgeText(List<ItemStack> stacks) {
        if (stacks.isEmpty()) {
            return WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_STACK_BADGE_ZERO);
        }
        return stacks.size() == 1
                ? WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_STACK_BADGE_ONE)
                : WikiReaderScreenText.format(WikiReaderScreenText.BODY_SECTION_STACK_BADGE_MANY, stacks.size());
    }

    /**
     * Example: 10 stacks, 4 columns, at most 8 shown gives 8 visible and 2 rows. Zero or negative
     * counts give 0.
     */
    private int stackRows(int count, int maxColumns, int maxStacks) {
        int visibleCount = Math.min(count, maxStacks);
        if (visibleCount <= 0) {
            return 0;
        }
        return ((visibleCount - 1) / maxColumns) + 1;
    }

    /**
     * Predicts the flow height renderGenericRecipeFlow reports, using the same slot cap, column
     * floor and result line, so the card's detail text lands under the flow.
     */
    private int recipeVisualHeight(WikiReaderRecipeRenderData recipe) {
        return switch (recipe.kind()) {
            case GENERIC_GRID -> {
                int ingredientCount = Math.max(1, Math.min(MAX_RECIPE_INPUT_SLOTS, recipe.inputSlots().size()));
                int columns = Math.max(1, recipe.inputColumns());
                int slotRows = ((ingredientCount - 1) / columns) + 1;
                int gridHeight = Math.max(slotRows * (SLOT_SIZE + 2), SLOT_SIZE + 2);
                yield gridHeight + (recipe.result().m_41619_() ? 0 : fontLineHeight() + 4);
            }
            case UNRESOLVED -> 0;
        };
    }

    private int pillWidth(String text) {
        return fontWidth(text) + 8;
    }

    /**
     * Shows at most one tooltip per frame: a spread's stack, then a spread's text lines, then an
     * item slot under the mouse.
     */
    private void renderBodyTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (this.nativeTooltip.hasItemStack()) {
            guiGraphics.m_280153_(this.f_96547_, this.nativeTooltip.stack(), mouseX, mouseY);
            return;
        }
        if (this.nativeTooltip.hasComponents()) {
            guiGraphics.m_280666_(this.f_96547_, this.nativeTooltip.components(), mouseX, mouseY);
            return;
        }
        // Searched from the last target added, so a slot recorded later wins where targets
        // overlap. Action targets carry an empty stack and are skipped.
        for (int index = this.bodyTargets.size() - 1; index >= 0; index--) {
            BodyHitTarget target = this.bodyTargets.get(index);
            if (target.contains(mouseX, mouseY) && !target.stack().m_41619_()) {
                guiGraphics.m_280153_(this.f_96547_, target.stack(), mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Draws only the wrapped lines inside the viewport, but returns y plus the height of every
     * line, so layout does not change with scrolling.
     */
    private int drawWrapped(
            GuiGraphics guiGraphics,
            String text,
            int x,
            int y,
            int width,
            int color,
            int viewportTop,
            int viewportBottom
    ) {
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(text == null ? "" : text), width);
        // Lines are one pixel taller than the line height, the same step wrappedHeight uses for
        // measuring.
        int lineHeight = this.f_96547_.f_92714_ + 1;
        WikiReaderScreenViewport.VisibleTextWindow window = WikiReaderScreenViewport.visibleTextWindow(
                y,
                viewportTop,
                viewportBottom,
                lineHeight,
                lines.size()
        );
        int currentY = window.firstLineY();
        for (int index = 0; index < window.visibleLineCount(); index++) {
            guiGraphics.m_280649_(this.f_96547_, lines.get(window.firstLineIndex() + index), x, currentY, color, false);
            currentY += lineHeight;
        }
        // Example: 3 lines with a 9 pixel line height return y + 30, however many of them were
        // visible.
        return y + lines.size() * lineHeight;
    }

    /**
     * A wrapped message card at least 22 pixels tall, with its text in the accent color, inset 8
     * from the left and 5 from the top and bottom.
     */
    private int drawWrappedCard(GuiGraphics guiGraphics, String text, int x, int y, int width, int accentColor, int viewportTop, int viewportBottom) {
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(text == null ? "" : text), Math.max(16, width - 12));
        int lineHeight = this.f_96547_.f_92714_ + 1;
        int desiredHeight = Math.max(22, lines.size() * lineHeight + 10);
        int renderedHeight = WikiReaderScreenViewport.clampCardHeight(y, desiredHeight, viewportBottom);
        if (renderedHeight > 0) {
            drawStructuredSectionSurface(
                    guiGraphics,
                    x,
                    y,
                    width,
                    renderedHeight,
                    SECTION_CARD,
                    accentColor
            );
            // The text window ends 5 pixels above the clamped card bottom, so text never runs past
            // the part of the card being drawn.
            WikiReaderScreenViewport.VisibleTextWindow window = WikiReaderScreenViewport.visibleTextWindow(
                    y + 5,
                    viewportTop,
                    y + renderedHeight - 5,
                    lineHeight,
                    lines.size()
            );
            int lineY = window.firstLineY();
            for (int index = 0; index < window.visibleLineCount(); index++) {
                guiGraphics.m_280649_(this.f_96547_, lines.get(window.firstLineIndex() + index), x + 8, lineY, accentColor, false);
                lineY += lineHeight;
            }
        }
        return y + desiredHeight;
    }

    /**
     * Same layout as the accent-colored card, with separate border, text and fill colors.
     */
    private int drawWrappedCard(GuiGraphics guiGraphics, String text, int x, int y, int width, int borderColor, int textColor, int fillColor, int viewportTop, int viewportBottom) {
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(text == null ? "" : text), Math.max(16, width - 12));
        int lineHeight = this.f_96547_.f_92714_ + 1;
        int desiredHeight = Math.max(22, lines.size() * lineHeight + 10);
        int renderedHeight = WikiReaderScreenViewport.clampCardHeight(y, desiredHeight, viewportBottom);
        if (renderedHeight > 0) {
            drawStructuredSectionSurface(
                    guiGraphics,
                    x,
                    y,
                    width,
                    renderedHeight,
                    fillColor,
                    borderColor
            );
            WikiReaderScreenViewport.VisibleTextWindow window = WikiReaderScreenViewport.visibleTextWindow(
                    y + 5,
                    viewportTop,
                    y + renderedHeight - 5,
                    lineHeight,
                    lines.size()
            );
            int lineY = window.firstLineY();
            for (int index = 0; index < window.visibleLineCount(); index++) {
                guiGraphics.m_280649_(this.f_96547_, lines.get(window.firstLineIndex() + index), x + 8, lineY, textColor, false);
                lineY += lineHeight;
            }
        }
        return y + desiredHeight;
    }

    /**
     * Layers, in order: a 1 pixel margin fill around the panel, the panel fill, a 3 pixel top
     * strip, an inset fill, then outer and inner outlines.
     */
    private void drawPanel(GuiGraphics guiGraphics, WikiReaderScreenLayout.Panel panel, int fillColor, int glowColor) {
        guiGraphics.m_280509_(panel.left() - 1, panel.top() - 1, panel.right() + 1, panel.bottom() + 1, 0x66000000);
        guiGraphics.m_280509_(panel.left(), panel.top(), panel.right(), panel.bottom(), fillColor);
        guiGraphics.m_280509_(panel.left(), panel.top(), panel.right(), panel.top() + 3, glowColor);
        guiGraphics.m_280509_(panel.left() + 1, panel.top() + 1, panel.right() - 1, panel.bottom() - 1, 0x12000000);
        guiGraphics.m_280637_(panel.left(), panel.top(), panel.width(), panel.height(), PANEL_BORDER);
        guiGraphics.m_280637_(panel.left() + 1, panel.top() + 1, panel.width() - 2, panel.height() - 2, PANEL_INNER_BORDER);
    }

    private void renderHeaderButton(GuiGraphics guiGraphics, HeaderHitTarget target, String label) {
        guiGraphics.m_280509_(target.left(), target.top(), target.right(), target.bottom(), ROW_ACTIVE_TRAIL);
        guiGraphics.m_280509_(target.left(), target.top(), target.right(), target.top() + 1, HEADER_PANEL_GLOW);
        guiGraphics.m_280637_(target.left(), target.top(), target.right() - target.left(), target.bottom() - target.top(), HEADER_ACCENT);
        // Centers the label, but with at least 3 pixels of left inset, so wide labels start near
        // the left edge.
        int textX = target.left() + Math.max(3, (target.right() - target.left() - fontWidth(label)) / 2);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(label), textX, target.top() + 2, TEXT_PRIMARY, false);
    }

    private void renderHeaderInput(
            GuiGraphics guiGraphics,
            HeaderHitTarget target,
            String value,
            String placeholder,
            boolean focused
    ) {
        // Focus changes the fill, the top line and the outline color.
        guiGraphics.m_280509_(target.left(), target.top(), target.right(), target.bottom(), focused ? ROW_SELECTED : ROW_ACTIVE_TRAIL);
        guiGraphics.m_280509_(target.left(), target.top(), target.right(), target.top() + 1, focused ? BODY_SCROLLBAR_THUMB_HOVER : HEADER_PANEL_GLOW);
        guiGraphics.m_280637_(target.left(), target.top(), target.right() - target.left(), target.bottom() - target.top(), focused ? TEXT_PRIMARY : HEADER_ACCENT);
        // Blank values show the placeholder in the muted color. The text is trimmed to the field
        // width minus 6.
        String text = value != null && !value.isBlank() ? value : placeholder;
        int color = value != null && !value.isBlank() ? TEXT_PRIMARY : TEXT_MUTED;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(trimToWidth(text, target.right() - target.left() - 6)),
                target.left() + 3, target.top() + 2, color, false);
    }

    private void renderPanelLabel(GuiGraphics guiGraphics, WikiReaderScreenLayout.Panel panel, String translationKey) {
        String label = Component.m_237115_(translationKey).getString();
        // The label box is at least 36 pixels wide, or the text plus 10.
        int labelWidth = Math.max(36, fontWidth(label) + 10);
        int labelLeft = panel.left() + PADDING - 2;
        int labelTop = panel.top() + 3;
        guiGraphics.m_280509_(labelLeft, labelTop, labelLeft + labelWidth, labelTop + SECTION_LABEL_HEIGHT, ROW_ACTIVE_TRAIL);
        guiGraphics.m_280637_(labelLeft, labelTop, labelWidth, SECTION_LABEL_HEIGHT, HEADER_ACCENT);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(label), labelLeft + 5, labelTop + 3, TEXT_MUTED, false);
    }

    /**
     * Draws a shadow band and a 1 pixel line at each edge the viewport helper reports as having
     * hidden content.
     */
    private void renderScrollFeedback(GuiGraphics guiGraphics, WikiReaderScreenLayout.Panel panel, WikiReaderScreenViewport.ScrollFeedback feedback) {
        if (feedback.showTopShadow()) {
            guiGraphics.m_280509_(panel.left() + 1, panel.top() + 1, panel.right() - 1, panel.top() + 7, SCROLL_SHADOW);
            guiGraphics.m_280509_(panel.left() + 1, panel.top() + 1, panel.right() - 1, panel.top() + 2, SCROLL_TRACK);
        }
        if (feedback.showBottomShadow()) {
            guiGraphics.m_280509_(panel.left() + 1, panel.bottom() - 7, panel.right() - 1, panel.bottom() - 1, SCROLL_SHADOW);
            guiGraphics.m_280509_(panel.left() + 1, panel.bottom() - 2, panel.right() - 1, panel.bottom() - 1, SCROLL_TRACK);
        }
    }

    /**
     * Draws the body track and thumb with the same geometry the click and drag handlers use.
     */
    private void renderBodyScrollbar(
            GuiGraphics guiGraphics,
            WikiReaderScreenLayout.Panel panel,
            WikiReaderScreenViewModel viewModel,
            int contentHeight,
            int mouseX,
            int mouseY
    ) {
        ScrollbarBounds scrollbar = bodyScrollbar(panel, viewModel);
        if (!scrollbar.visible()) {
            return;
        }
        guiGraphics.m_280509_(
                scrollbar.trackLeft(),
                scrollbar.trackTop(),
                scrollbar.trackRight(),
                scrollbar.trackBottom(),
                BODY_SCROLLBAR_TRACK
        );
        guiGraphics.m_280637_(
                scrollbar.trackLeft(),
                scrollbar.trackTop(),
                scrollbar.trackRight() - scrollbar.trackLeft(),
                scrollbar.trackBottom() - scrollbar.trackTop(),
                BODY_CANVAS_EDGE
        );
        // Color precedence: dragging, then hovering over the thumb, then the resting color.
        int thumbColor = this.draggingBodyScrollbar
                ? BODY_SCROLLBAR_THUMB_ACTIVE
                : (scrollbar.containsThumb(mouseX, mouseY) ? BODY_SCROLLBAR_THUMB_HOVER : BODY_SCROLLBAR_THUMB);
        guiGraphics.m_280509_(
                scrollbar.trackLeft(),
                scrollbar.thumbTop(),
                scrollbar.trackRight(),
                scrollbar.thumbBottom(),
                thumbColor
        );
        guiGraphics.m_280637_(
                scrollbar.trackLeft(),
                scrollbar.thumbTop(),
                scrollbar.trackRight() - scrollbar.trackLeft(),
                Math.max(1, scrollbar.thumbBottom() - scrollbar.thumbTop()),
                HEADER_ACCENT
        );
        if (contentHeight > panel.height()) {
            guiGraphics.m_280509_(
                    scrollbar.trackLeft(),
                    scrollbar.thumbTop() + 4,
                    scrollbar.trackRight(),
                    scrollbar.thumbTop() + 5,
                    1442838247
            );
        }
    }

    /**
     * The limit uses the full panel height against outlineContentHeight, whose padding and label
     * rows match renderOutline's content height.
     */
    private int outlineMaxScrollOffset(WikiReaderScreenLayout.Panel panel, WikiReaderScreenViewModel viewModel) {
        return WikiReaderScreenViewport.maxScrollOffset(panel.height(), outlineContentHeight(panel, viewModel));
    }

    /**
     * Example: 5 entries give 8 + 12 + (5 * 16 - 2) + 8 = 106. No entries reserve one line for the
     * empty message.
     */
    private int outlineContentHeight(WikiReaderScreenLayout.Panel panel, WikiReaderScreenViewModel viewModel) {
        int rowSpan = viewModel.outlineEntries().isEmpty()
                ? fontLineHeight()
                : viewModel.outlineEntries().size() * (ROW_HEIGHT + 2) - 2;
        return PADDING + SECTION_LABEL_HEIGHT + rowSpan + PADDING;
    }

    private int bodyMaxScrollOffset(WikiReaderScreenLayout.Panel panel, WikiReaderScreenViewModel viewModel) {
        return WikiReaderScreenViewport.maxScrollOffset(panel.height(), bodyContentHeight(panel, viewModel));
    }

    /**
     * Measures every section, including item and recipe lookups, on each call. It runs on render,
     * click, drag and scroll, and sets the body scroll limit.
     */
    private int bodyContentHeight(WikiReaderScreenLayout.Panel panel, WikiReaderScreenViewModel viewModel) {
        int maxWidth = bodyContentWidth(panel);
        int contentHeight = 0;
        for (WikiReaderBodySectionViewModel section : viewModel.bodySections()) {
            contentHeight += measureSectionHeight(section, maxWidth);
        }
        return PADDING + SECTION_LABEL_HEIGHT + Math.max(fontLineHeight(), contentHeight) + PADDING;
    }

    /**
     * Predicts the vertical advance of each section kind without drawing. Each case follows the
     * spacing of its renderer, so a change to a renderer's height needs the same change here.
     */
    private int measureSectionHeight(WikiReaderBodySectionViewModel section, int maxWidth) {
        return switch (section.kind()) {
            // renderSection gives TITLE lineHeight + 8 plus 10, which equals this lineHeight + 18.
            case TITLE -> fontLineHeight() + 18;
            case PARAGRAPH -> wrappedHeight(section.text(), Math.max(16, maxWidth)) + 8;
            case BULLET_LIST -> {
                int height = 0;
                for (String line : section.lines()) {
                    height += Math.max(fontLineHeight(), wrappedHeight(line, Math.max(16, maxWidth - 18))) + 4;
                }
                yield height + 8;
            }
            case BOOKMARK_LINK -> 16;
            case LINK -> {
                // 16 for a single-line link and 28 when a distinct target line is shown. A blank
                // text falls back to the target in the renderer, which also gives 16.
                yield (linkTarget(section).isBlank() || section.text().isBlank() || linkTarget(section).equals(section.text()) ? 16 : 28);
            }
            case IMAGE -> {
                String caption = imageCaption(section);
                yield imageGalleryHeight(section.payload(), maxWidth)
                        + (caption.isBlank() ? 0 : wrappedHeight(caption, Math.max(16, maxWidth)) + 4)
                        + 8;
            }
            case ITEM -> {
                List<ItemStack> stacks = resolveSectionStacks(section);
                int stackRows = stackRows(stacks.size(), 4, 8);
                int stackHeight = stackRows == 0 ? SLOT_SIZE : stackRows * (SLOT_SIZE + 2) - 2;
                // The same formula as renderStackSection: the card minimum, 36 plus the gallery
                // plus the detail text, then 6.
                yield Math.max(ICON_CARD_HEIGHT, 36 + stackHeight + wrappedHeight(detailText(section, stacks), Math.max(16, maxWidth - 12))) + 6;
            }
            case RECIPE -> {
                // Resolves the recipe again, as renderRecipeCard does, so the measured and drawn
                // minimum heights agree.
                WikiReaderRecipeRenderData recipe = resolveRecipeRenderData(section.payload());
                int minimumHeight = recipe.resolved() ? RECIPE_CARD_HEIGHT : ICON_CARD_HEIGHT + 2;
                yield Math.max(
                        minimumHeight,
                        30 + recipeVisualHeight(recipe) + wrappedHeight(recipeDetailText(section, recipe), Math.max(16, maxWidth - 12))
                ) + 6;
            }
            case ENTITY -> Math.max(
                    ENTITY_CARD_HEIGHT,
                    34 + wrappedHeight(detailText(section), Math.max(16, maxWidth - 70))
            ) + 6;
            case MULTIBLOCK -> Math.max(
                    MULTIBLOCK_CARD_HEIGHT,
                    68 + wrappedHeight(detailText(section), Math.max(16, maxWidth - 84))
            ) + 6;
            case RELATIONS -> {
                int pillsHeight = relationPillsHeight(relationEntries(section.payload()), maxWidth - 12);
                int details = section.text().isBlank()
                        ? 0
                        : wrappedHeight(section.text(), Math.max(16, maxWidth - 12)) + 4;
                yield Math.max(40, 24 + pillsHeight + details) + 6;
            }
            case QUEST -> {
                int details = section.text().isBlank()
                        ? 0
                        : wrappedHeight(section.text(), Math.max(16, maxWidth - 12)) + 4;
                yield Math.max(40, 28 + details) + 6;
            }
            case NATIVE_SPREAD -> measureNativeSpreadSectionHeight(section, maxWidth);
            // Matches drawWrappedCard's height rule, plus the 6 pixel gap renderSection adds for
            // message kinds.
            case UNSUPPORTED, ERROR, MISSING_RESOURCE, EMPTY_STATE -> Math.max(
                    22,
                    wrappedHeight(section.text(), Math.max(16, maxWidth - 12)) + 10
            ) + 6;
        };
    }

    /**
     * Lines at lineHeight + 1 each, the same step drawWrapped and drawWrappedCard draw with.
     */
    private int wrappedHeight(String text, int width) {
        return wrappedLineCount(text, width) * (fontLineHeight() + 1);
    }

    /**
     * Translates the short keys from recipeTypeLabel. Any other value is turned into words by
     * humanizeRecipeType.
     */
    private String recipeTypeText(String recipeTypeId) {
        if (recipeTypeId == null || recipeTypeId.isBlank()) {
            return WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_TYPE_DEFAULT);
        }
        return switch (recipeTypeId) {
            case "crafting" -> WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_TYPE_CRAFTING);
            case "smelting" -> WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_TYPE_SMELTING);
            case "blasting" -> WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_TYPE_BLASTING);
            case "smoking" -> WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_TYPE_SMOKING);
            case "campfire" -> WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_TYPE_CAMPFIRE);
            case "stonecutting" -> WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_TYPE_STONECUTTING);
            case "smithing" -> WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_TYPE_SMITHING);
            default -> humanizeRecipeType(recipeTypeId);
        };
    }

    /**
     * Drops the namespace and title-cases words split on underscores and hyphens. Example:
     * "example:alloy_smelting" gives "Alloy Smelting".
     */
    private String humanizeRecipeType(String recipeTypeId) {
        if (recipeTypeId == null || recipeTypeId.isBlank() || recipeTypeId.equals("recipe")) {
            return WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_TYPE_DEFAULT);
        }
        String raw = recipeTypeId;
        int separator = raw.indexOf(':');
        // A colon at the very end is kept, so "abc:" is split as is and not cut down to "".
        if (separator >= 0 && separator + 1 < raw.length()) {
            raw = raw.substring(separator + 1);
        }
        String[] parts = raw.split("[_\\-]+");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }
        // If nothing usable is left, for example "___", the default type text is returned.
        return builder.length() == 0
                ? WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_RECIPE_TYPE_DEFAULT)
                : builder.toString();
    }

    /**
     * Wraps with f_96547_ when it exists. Otherwise it estimates about 6 pixels per character for
     * each paragraph.
     */
    private int wrappedLineCount(String text, int width) {
        if (this.f_96547_ != null) {
            return this.f_96547_.m_92923_(Component.m_237113_(text == null ? "" : text), width).size();
        }
        String raw = text == null ? "" : text.strip();
        if (raw.isEmpty()) {
            return 0;
        }
        // Example: width 60 gives 10 characters per line, so a 25 character paragraph counts 3
        // lines. Blank text counts 0, and each line break starts a new paragraph of at least 1
        // line.
        int approximateCharsPerLine = Math.max(1, width / 6);
        int lineCount = 0;
        for (String paragraph : raw.split("\\R")) {
            lineCount += Math.max(1, (paragraph.length() + approximateCharsPerLine - 1) / approximateCharsPerLine);
        }
        return lineCount;
    }

    private int fontLineHeight() {
        // 9 stands in when f_96547_ is null, matching the fallback estimates in wrappedLineCount
        // and fontWidth.
        return this.f_96547_ == null ? 9 : this.f_96547_.f_92714_;
    }

    private static int statusColor(WikiReaderScreenViewModel.StatusTone tone) {
        return switch (tone) {
            case NORMAL -> TEXT_SECONDARY;
            case EMPTY -> STATUS_EMPTY;
            case WARNING -> STATUS_WARNING;
            case ERROR -> STATUS_ERROR;
        };
    }

    private static int messageColor(WikiReaderBodySectionViewModel.Kind kind) {
        return switch (kind) {
            case UNSUPPORTED, MISSING_RESOURCE -> STATUS_WARNING;
            case ERROR -> STATUS_ERROR;
            case EMPTY_STATE -> STATUS_EMPTY;
            default -> TEXT_SECONDARY;
        };
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
     */
    private static boolean contains(WikiReaderScreenLayout.Panel panel, double mouseX, double mouseY) {
        return mouseX >= panel.left()
                && mouseX < panel.right()
                && mouseY >= panel.top()
                && mouseY < panel.bottom();
    }

    /**
     * Lays out the book switcher and returns where the title starts. With the switcher hidden, the
     * title starts at the left padding and there are no targets.
     */
    private HeaderNavigation headerNavigation(WikiReaderScreenLayout.Panel panel, WikiReaderScreenViewModel viewModel) {
        if (!viewModel.bookSwitcherVisible()) {
            int titleX = panel.left() + PADDING;
            return new HeaderNavigation(titleX, panel.top() + 18, List.of());
        }
        int buttonTop = panel.top() + 18;
        int previousLeft = panel.left() + PADDING;
        int previousRight = previousLeft + HEADER_SWITCH_BUTTON_SIZE;
        int labelX = previousRight + HEADER_SWITCH_GAP;
        int labelWidth = fontWidth(viewModel.selectedBookOrdinal() + "/" + viewModel.totalBooks());
        // Example with an 18 pixel label: previous at 8 to 20, label at 24, next at 46 to 58, and
        // the title at 66, all measured from the panel's left edge.
        int nextLeft = labelX + labelWidth + HEADER_SWITCH_GAP;
        int nextRight = nextLeft + HEADER_SWITCH_BUTTON_SIZE;
        int titleX = nextRight + 8;
        return new HeaderNavigation(
                titleX,
                buttonTop,
                List.of(
                        new HeaderHitTarget(HeaderAction.PREVIOUS, "", previousLeft, buttonTop, previousRight, buttonTop + HEADER_SWITCH_BUTTON_SIZE),
                        new HeaderHitTarget(HeaderAction.NEXT, "", nextLeft, buttonTop, nextRight, buttonTop + HEADER_SWITCH_BUTTON_SIZE)
                )
        );
    }

    /**
     * Target order sets click priority, because the click loop takes the first hit: book switcher,
     * search, page, bookmark toggle, then bookmark chips.
     */
    private List<HeaderHitTarget> headerTargets(WikiReaderScreenLayout.Panel panel, WikiReaderScreenViewModel viewModel) {
        HeaderNavigation navigation = headerNavigation(panel, viewModel);
        HeaderWidgets widgets = headerWidgets(panel);
        HeaderBookmarksLayout bookmarksLayout = layoutHeaderBookmarks(panel, viewModel.bookmarks());
        List<HeaderHitTarget> targets = new ArrayList<>(navigation.targets());
        targets.add(widgets.search());
        targets.add(widgets.page());
        targets.add(widgets.bookmarkToggle());
        for (HeaderBookmarkChip bookmarkChip : bookmarksLayout.chips()) {
            targets.add(new HeaderHitTarget(
                    HeaderAction.BOOKMARK_NODE,
                    bookmarkChip.bookmark().nodeId(),
                    bookmarkChip.left(),
                    bookmarkChip.top() - 1,
                    bookmarkChip.right(),
                    bookmarkChip.top() + HEADER_BOOKMARK_HEIGHT
            ));
        }
        return List.copyOf(targets);
    }

    /**
     * Without f_96547_, 6 pixels per character, so layout still works before the screen has its
     * text renderer.
     */
    private int fontWidth(String text) {
        return this.f_96547_ == null ? (text == null ? 0 : text.length() * 6) : this.f_96547_.m_92895_(text == null ? "" : text);
    }

    /**
     * Keeps the longest prefix whose width with "..." fits. Example: if "Long Tit..." fits and
     * "Long Titl..." does not, "Long Tit..." is returned.
     */
    private String trimToWidth(String text, int width) {
        // Null, blank or zero-width requests give "", so empty fields draw nothing.
        if (text == null || text.isBlank() || width <= 0) {
            return "";
        }
        if (this.f_96547_ == null || fontWidth(text) <= width) {
            return text;
        }
        String ellipsis = "...";
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < text.length(); index++) {
            String candidate = builder + Character.toString(text.charAt(index)) + ellipsis;
            if (fontWidth(candidate) > width) {
                break;
            }
            builder.append(text.charAt(index));
        }
        // When not even one character fits with the ellipsis, "..." is returned alone, even if it
        // is wider than the limit.
        return builder.isEmpty() ? ellipsis : builder + ellipsis;
    }

    private OutlineControlTarget outlineAutoCollapseTarget(WikiReaderScreenLayout.Panel panel) {
        String label = WikiReaderScreenText.translate(
                this.controller.autoCollapseOutlineRoots()
                        ? WikiReaderScreenText.OUTLINE_AUTO_COLLAPSE_ON
                        : WikiReaderScreenText.OUTLINE_AUTO_COLLAPSE_OFF
        );
        // At least 52 pixels wide, right-aligned, and never left of left + 54, which clears the
        // outline label box that ends at left + 6 + 36 = 42 at its smallest.
        int width = Math.max(52, fontWidth(label) + 10);
        int left = Math.max(panel.left() + PADDING + 34 + 12, panel.right() - PADDING - width);
        int top = panel.top() + 3;
        return new OutlineControlTarget(OutlineControlAction.TOGGLE_AUTO_COLLAPSE, left, top, left + width, top + SECTION_LABEL_HEIGHT);
    }

    private void renderOutlineToggle(GuiGraphics guiGraphics, OutlineControlTarget target, boolean enabled) {
        String label = WikiReaderScreenText.translate(
                enabled
                        ? WikiReaderScreenText.OUTLINE_AUTO_COLLAPSE_ON
                        : WikiReaderScreenText.OUTLINE_AUTO_COLLAPSE_OFF
        );
        guiGraphics.m_280509_(target.left(), target.top(), target.right(), target.bottom(), enabled ? ROW_SELECTED : SECTION_CARD_SOFT);
        guiGraphics.m_280637_(target.left(), target.top(), target.right() - target.left(), target.bottom() - target.top(), HEADER_ACCENT);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(label), target.left() + 5, target.top() + 3, enabled ? TEXT_PRIMARY : TEXT_SECONDARY, false);
    }

    /**
     * Returns the Patchouli book item stack for the current book. The result is cached by book id,
     * so the registry scan runs only when the book changes.
     */
    private ItemStack currentBookStack() {
        if (this.controller.state() == null || !this.controller.state().hasCurrentBook()) {
            this.cachedHeaderBookId = "";
            this.cachedHeaderBookStack = ItemStack.f_41583_;
            return ItemStack.f_41583_;
        }
        String currentBookId = this.controller.state().currentBook().bookId();
        if (currentBookId.equals(this.cachedHeaderBookId)) {
            return this.cachedHeaderBookStack;
        }
        ResourceLocation bookId = ResourceLocation.m_135820_(currentBookId);
        if (bookId == null) {
            this.cachedHeaderBookId = currentBookId;
            this.cachedHeaderBookStack = ItemStack.f_41583_;
            return ItemStack.f_41583_;
        }
        // The scan only checks that some ItemModBook item is registered. The stack itself comes
        // from ItemModBook.forBook.
        Item patchouliBookItem = BuiltInRegistries.f_257033_.m_123024_()
                .filter(ItemModBook.class::isInstance)
                .findFirst()
                .orElse(null);
        if (patchouliBookItem == null) {
            this.cachedHeaderBookId = currentBookId;
            this.cachedHeaderBookStack = ItemStack.f_41583_;
            return ItemStack.f_41583_;
        }
        this.cachedHeaderBookId = currentBookId;
        this.cachedHeaderBookStack = ItemModBook.forBook(bookId);
        return this.cachedHeaderBookStack;
    }

    /**
     * Right-aligned input row 30 pixels below the header top. Example: a right edge of 400 gives
     * the bookmark toggle 374 to 392, page 326 to 370 and search 210 to 322.
     */
    private HeaderWidgets headerWidgets(WikiReaderScreenLayout.Panel panel) {
        int inputTop = panel.top() + 30;
        int bookmarkLeft = panel.right() - PADDING - HEADER_BOOKMARK_BUTTON_WIDTH;
        int pageLeft = bookmarkLeft - HEADER_INPUT_GAP - HEADER_PAGE_WIDTH;
        int searchLeft = pageLeft - HEADER_INPUT_GAP - HEADER_SEARCH_WIDTH;
        return new HeaderWidgets(
                new HeaderHitTarget(HeaderAction.FOCUS_SEARCH, "", searchLeft, inputTop, searchLeft + HEADER_SEARCH_WIDTH, inputTop + HEADER_INPUT_HEIGHT),
                new HeaderHitTarget(HeaderAction.FOCUS_PAGE, "", pageLeft, inputTop, pageLeft + HEADER_PAGE_WIDTH, inputTop + HEADER_INPUT_HEIGHT),
                new HeaderHitTarget(HeaderAction.TOGGLE_BOOKMARK, "", bookmarkLeft, inputTop, bookmarkLeft + HEADER_BOOKMARK_BUTTON_WIDTH, inputTop + HEADER_INPUT_HEIGHT)
        );
    }

    /**
     * Fits bookmark chips on one row after the "Bookmarks" label, and replaces the chips that do
     * not fit with a "+N" overflow chip.
     */
    private HeaderBookmarksLayout layoutHeaderBookmarks(WikiReaderScreenLayout.Panel panel, List<WikiReaderBookmarkViewModel> bookmarks) {
        int bookmarkY = panel.top() + 48;
        if (bookmarks == null || bookmarks.isEmpty()) {
            return new HeaderBookmarksLayout(bookmarkY, List.of(), null);
        }
        int startX = panel.left()
                + PADDING
                + fontWidth(WikiReaderScreenText.translate(WikiReaderScreenText.HEADER_BOOKMARKS))
                + HEADER_INPUT_GAP * 2;
        int maxRight = panel.right() - PADDING;
        List<HeaderBookmarkChip> chips = new ArrayList<>();
        int bookmarkX = startX;
        for (WikiReaderBookmarkViewModel bookmark : bookmarks) {
            // Each chip is placed only if an overflow chip for the bookmarks after it would still
            // fit, so the overflow chip always has room.
            int hiddenAfter = bookmarks.size() - (chips.size() + 1);
            int reservedWidth = hiddenAfter > 0 ? HEADER_INPUT_GAP + bookmarkOverflowWidth(hiddenAfter) : 0;
            int bookmarkWidth = bookmarkChipWidth(bookmark.label());
            if (bookmarkX + bookmarkWidth + reservedWidth > maxRight) {
                break;
            }
            chips.add(new HeaderBookmarkChip(bookmark, bookmarkX, bookmarkY, bookmarkWidth));
            bookmarkX += bookmarkWidth + HEADER_INPUT_GAP;
        }
        // Anything left out is counted. The loop can stop early, so the overflow chip is checked
        // again against the real hidden count.
        int hiddenCount = bookmarks.size() - chips.size();
        HeaderBookmarkOverflow overflow = null;
        if (hiddenCount > 0) {
            int overflowWidth = bookmarkOverflowWidth(hiddenCount);
            // Removes chips from the end until the overflow chip fits. Each removal increases the
            // hidden count, which can widen the overflow label.
            while (!chips.isEmpty() && chips.get(chips.size() - 1).right() + HEADER_INPUT_GAP + overflowWidth > maxRight) {
                chips.remove(chips.size() - 1);
                hiddenCount = bookmarks.size() - chips.size();
                overflowWidth = bookmarkOverflowWidth(hiddenCount);
            }
            // If the overflow chip cannot fit even right after the label, it is left out and the
            // hidden bookmarks get no marker.
            if (startX + overflowWidth <= maxRight) {
                int overflowLeft = chips.isEmpty() ? startX : chips.get(chips.size() - 1).right() + HEADER_INPUT_GAP;
                overflow = new HeaderBookmarkOverflow(overflowLeft, bookmarkY, overflowWidth, hiddenCount);
            }
        }
        return new HeaderBookmarksLayout(bookmarkY, List.copyOf(chips), overflow);
    }

    /**
     * At least 26 pixels, or the label width plus 10. Labels are trimmed to width - 6 when drawn.
     */
    private int bookmarkChipWidth(String label) {
        return Math.max(26, fontWidth(label) + 10);
    }

    /**
     * At least 22 pixels, or the width of "+N" plus 10. Counts below 1 are measured as 1.
     */
    private int bookmarkOverflowWidth(int hiddenCount) {
        return Math.max(22, fontWidth("+" + Math.max(1, hiddenCount)) + 10);
    }

    /**
     * Runs a header action. Focus actions always report handled, while book switching, bookmark
     * toggling and chip navigation report the controller's result.
     */
    private boolean handleHeaderTarget(HeaderHitTarget target) {
        return switch (target.action()) {
            case PREVIOUS -> this.controller.switchToPreviousBook();
            case NEXT -> this.controller.switchToNextBook();
            case FOCUS_SEARCH -> {
                this.focusedInput = HeaderInputFocus.SEARCH;
                yield true;
            }
            case FOCUS_PAGE -> {
                this.focusedInput = HeaderInputFocus.PAGE;
                yield true;
            }
            case TOGGLE_BOOKMARK -> this.controller.toggleBookmarkCurrentPage();
            case BOOKMARK_NODE -> this.controller.activateNode(target.payload());
        };
    }

    private boolean handleOutlineControlTarget(OutlineControlTarget target) {
        return switch (target.action()) {
            case TOGGLE_AUTO_COLLAPSE -> this.controller.toggleAutoCollapseOutlineRoots();
        };
    }

    private boolean handleBodyTarget(BodyHitTarget target) {
        return switch (target.action()) {
            case NONE -> false;
            case GO_TO_NODE -> {
                // A new node cancels any queued page jump, so an old jump cannot scroll the new
                // node's body.
                clearPendingNativePageFocus();
                yield this.controller.activateNode(target.payload());
            }
            case OPEN_LINK -> handleLinkTarget(target.payload());
            case VISUALIZE_MULTIBLOCK -> visualizeMultiblock(target.payload());
        };
    }

    /**
     * Internal navigation is tried before external opening, so a target that matches a node never
     * opens as a URL.
     */
    private boolean handleLinkTarget(String target) {
        String normalizedTarget = target == null ? "" : target.trim();
        if (normalizedTarget.isBlank()) {
            return false;
        }
        if (navigateToLinkedNode(normalizedTarget, -1)) {
            return true;
        }
        return openExternalLink(normalizedTarget);
    }

    /**
     * Activates the node a target resolves to and queues a page jump when pageIndex is above 0.
     * Any failure clears the pending jump.
     */
    private boolean navigateToLinkedNode(String targetId, int pageIndex) {
        String resolvedNodeId = this.controller.resolveLinkedBodyNodeId(targetId);
        if (resolvedNodeId.isBlank()) {
            clearPendingNativePageFocus();
            return false;
        }
        String currentNodeId = this.controller.state() == null ? "" : this.controller.state().currentBodyNodeId();
        // Already showing the node counts as handled without activating again, so a link to the
        // current entry can still jump to another page.
        boolean handled = resolvedNodeId.equals(currentNodeId) || this.controller.activateNode(resolvedNodeId);
        if (!handled) {
            clearPendingNativePageFocus();
            return false;
        }
        if (pageIndex > 0) {
            queueNativePageFocus(resolvedNodeId, pageIndex);
        } else {
            clearPendingNativePageFocus();
        }
        return true;
    }

    /**
     * Turns a Patchouli book GUI request from an embedded spread into navigation. Entry GUIs carry
     * their page, category GUIs go to the category node, and anything else is refused.
     */
    private boolean handleEmbeddedLexiconGui(GuiBook gui) {
        if (gui instanceof GuiBookEntry entryGui && entryGui.getEntry() != null && entryGui.getEntry().getId() != null) {
            return navigateToLinkedNode(entryGui.getEntry().getId().toString(), nativePageIndexForSpread(entryGui.getSpread()));
        }
        if (gui instanceof GuiBookCategory categoryGui) {
            BookCategory category = ((GuiBookCategoryAccessor) categoryGui).nomorebook$getCategory();
            if (category != null && category.getId() != null) {
                return navigateToLinkedNode(category.getId().toString(), -1);
            }
        }
        clearPendingNativePageFocus();
        return false;
    }

    /**
     * Example: spread 3 becomes page 6. Negative spreads become 0.
     */
    private int nativePageIndexForSpread(int spread) {
        return Math.max(0, spread) * 2;
    }

    /**
     * Example: pages 6 and 7 both map to spread 3, so the two pages of a spread scroll to the same
     * place.
     */
    private int nativeSpreadIndexForPage(int pageIndex) {
        return Math.max(0, pageIndex) / 2;
    }

    private int nativeSpreadCount(PatchouliNativeEntry nativeEntry) {
        return nativeEntry == null ? 0 : nativeSpreadCount(nativeEntry.pages().size());
    }

    /**
     * Example: 5 pages give 3 spreads, and 0 pages give 0.
     */
    private int nativeSpreadCount(int pageCount) {
        return Math.max(0, (Math.max(0, pageCount) + 1) / 2);
    }

    /**
     * The node id is trimmed and negative page indexes become 0. applyPendingNativePageFocus
     * ignores an index of 0.
     */
    private void queueNativePageFocus(String nodeId, int pageIndex) {
        this.pendingNativeEntryNodeId = nodeId == null ? "" : nodeId.trim();
        this.pendingNativePageIndex = Math.max(0, pageIndex);
    }

    private void clearPendingNativePageFocus() {
        this.pendingNativeEntryNodeId = "";
        this.pendingNativePageIndex = -1;
    }

    /**
     * Scrolls the body to the queued spread, 4 pixels above it. Offsets are summed from
     * measureSectionHeight. The jump is cleared whether or not a match is found, so it is tried
     * only once.
     */
    private void applyPendingNativePageFocus(WikiReaderScreenLayout.Panel panel, WikiReaderScreenViewModel viewModel) {
        if (this.pendingNativeEntryNodeId.isBlank() || this.pendingNativePageIndex <= 0) {
            return;
        }
        int maxWidth = bodyContentWidth(panel);
        int contentOffset = 0;
        for (WikiReaderBodySectionViewModel section : viewModel.bodySections()) {
            // A match needs a NATIVE_SPREAD section whose payload[1] equals the queued node id and
            // whose spread holds the queued page.
            if (section.kind() == WikiReaderBodySectionViewModel.Kind.NATIVE_SPREAD
                    && section.payload().size() >= 2
                    && this.pendingNativeEntryNodeId.equals(section.payload().get(1))
                    && nativeSpreadIndex(section) == nativeSpreadIndexForPage(this.pendingNativePageIndex)) {
                this.controller.scrollBodyTo(Math.max(0, contentOffset - 4), bodyMaxScrollOffset(panel, viewModel));
                clearPendingNativePageFocus();
                return;
            }
            contentOffset += measureSectionHeight(section, maxWidth);
        }
        clearPendingNativePageFocus();
    }

    /**
     * Opens only http, https and mailto targets through Util.m_137581_().m_137648_. A string that
     * URI.create rejects returns false.
     */
    private boolean openExternalLink(String target) {
        if (!looksExternalLink(target)) {
            return false;
        }
        try {
            Util.m_137581_().m_137648_(URI.create(target));
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    private boolean looksExternalLink(String target) {
        if (target == null || target.isBlank()) {
            return false;
        }
        // The prefix test ignores case and surrounding whitespace.
        String normalized = target.trim().toLowerCase(Locale.ROOT);
        return normalized.startsWith("http://")
                || normalized.startsWith("https://")
                || normalized.startsWith("mailto:");
    }

    /**
     * Submits the focused field. Focus and the buffer are cleared before the controller runs, so a
     * search or page number that finds nothing still empties the field.
     */
    private boolean applyFocusedInput() {
        return switch (this.focusedInput) {
            case NONE -> false;
            case SEARCH -> {
                this.focusedInput = HeaderInputFocus.NONE;
                String query = this.searchInput;
                this.searchInput = "";
                yield this.controller.selectFirstMatchingNode(query);
            }
            case PAGE -> {
                this.focusedInput = HeaderInputFocus.NONE;
                int pageNumber = parsePageInput(this.pageInput);
                this.pageInput = "";
                // Page numbers at or below 0 are refused without asking the controller.
                yield pageNumber > 0 && this.controller.selectPageNumber(pageNumber);
            }
        };
    }

    /**
     * Only digits are typed, but a number too large for an int, such as "99999999999", throws
     * NumberFormatException here and gives -1.
     */
    private static int parsePageInput(String value) {
        if (value == null || value.isBlank()) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * A clickable outline row for one node, using the half-open edge test.
     */
    private record OutlineHitTarget(String nodeId, int left, int top, int right, int bottom) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        }
    }

    private record OutlineRenderResult(List<OutlineHitTarget> targets, List<OutlineControlTarget> controlTargets, int contentHeight) {
    }

    private record BodyRenderResult(int contentHeight, List<BodyHitTarget> targets) {
    }

    /**
     * Header title position plus the switcher targets. previous() and next() assume both targets
     * exist, which holds only when the switcher is visible.
     */
    private record HeaderNavigation(int titleX, int labelY, List<HeaderHitTarget> targets) {
        private int labelX() {
            // Without both buttons, the label falls back to the title position.
            if (targets.size() < 2) {
                return titleX;
            }
            return targets.get(0).right() + HEADER_SWITCH_GAP;
        }

        private HeaderHitTarget previous() {
            return targets.get(0);
        }

        private HeaderHitTarget next() {
            return targets.get(1);
        }
    }

    private record HeaderWidgets(HeaderHitTarget search, HeaderHitTarget page, HeaderHitTarget bookmarkToggle) {
    }

    private record HeaderBookmarksLayout(int bookmarkY, List<HeaderBookmarkChip> chips, HeaderBookmarkOverflow overflow) {
    }

    /**
     * One bookmark chip placed in the header row. The right edge is left plus width.
     */
    private record HeaderBookmarkChip(WikiReaderBookmarkViewModel bookmark, int left, int top, int width) {
        private int right() {
            return left + width;
        }
    }

    private record HeaderBookmarkOverflow(int left, int top, int width, int hiddenCount) {
        private int right() {
            return left + width;
        }
    }

    /**
     * A header hit area with its action. The payload carries the node id for BOOKMARK_NODE and is
     * "" for the other actions.
     */
    private record HeaderHitTarget(HeaderAction action, String payload, int left, int top, int right, int bottom) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        }
    }

    private record OutlineControlTarget(OutlineControlAction action, int left, int top, int right, int bottom) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        }
    }

    /**
     * A body hit area that either runs an action with a payload or shows an item tooltip. The
     * tooltip form always uses NONE, so handleBodyTarget ignores it.
     */
    private record BodyHitTarget(BodyAction action, String payload, ItemStack stack, int left, int top, int right, int bottom) {
        /**
         * Nulls become NONE, "" or ItemStack.f_41583_, and the stack passes through m_41777_
         * before it is stored.
         */
        private BodyHitTarget {
            action = action == null ? BodyAction.NONE : action;
            payload = payload == null ? "" : payload;
            stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
        }

        private static BodyHitTarget tooltip(ItemStack stack, int left, int top, int right, int bottom) {
            return new BodyHitTarget(BodyAction.NONE, "", stack, left, top, right, bottom);
        }

        private static BodyHitTarget action(BodyAction action, String payload, int left, int top, int right, int bottom) {
            return new BodyHitTarget(action, payload, ItemStack.f_41583_, left, top, right, bottom);
        }

        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        }
    }

    /**
     * Scrollbar geometry in screen coordinates, paired with the metrics used to turn thumb
     * positions back into offsets.
     */
    private record ScrollbarBounds(
            int trackLeft,
            int trackTop,
            int trackRight,
            int trackBottom,
            int thumbTop,
            int thumbBottom,
            WikiReaderScreenViewport.ScrollbarMetrics metrics
    ) {
        private boolean visible() {
            // Needs metrics, their visible flag and a thumb of positive height. Any hidden case
            // stops clicks and drags.
            return metrics != null && metrics.visible() && thumbBottom > thumbTop;
        }

        private int maxOffset() {
            return metrics == null ? 0 : metrics.maxOffset();
        }

        private int thumbHeight() {
            return Math.max(0, thumbBottom - thumbTop);
        }

        private boolean containsTrack(double mouseX, double mouseY) {
            return mouseX >= trackLeft && mouseX < trackRight && mouseY >= trackTop && mouseY < trackBottom;
        }

        private boolean containsThumb(double mouseX, double mouseY) {
            return mouseX >= trackLeft && mouseX < trackRight && mouseY >= thumbTop && mouseY < thumbBottom;
        }

        /**
         * Tests y only. It is used after the track test has already placed the point inside the
         * track's columns.
         */
        private boolean containsThumb(double mouseY) {
            return mouseY >= thumbTop && mouseY < thumbBottom;
        }
    }

    /**
     * A drawn spread area. scale and the area's top-left corner let clicks be mapped back into
     * book coordinates.
     */
    private record NativePageHitTarget(String entryKey, int spreadIndex, float scale, int left, int top, int right, int bottom) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        }
    }

    private record EmbeddedPatchouliSpreadState(PatchouliNativeEntry nativeEntry, EmbeddedPatchouliSpreadContext context) {
    }

    /**
     * A tooltip captured from a spread, holding text lines and a stack. The constructor copies
     * both and turns nulls into empty values.
     */
    private record NativeTooltip(List<Component> components, ItemStack stack) {
        private NativeTooltip {
            components = components == null ? List.of() : List.copyOf(components);
            stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
        }

        private static NativeTooltip none() {
            return new NativeTooltip(List.of(), ItemStack.f_41583_);
        }

        private boolean hasComponents() {
            return !components.isEmpty();
        }

        private boolean hasItemStack() {
            return !stack.m_41619_();
        }
    }

    /**
     * A Patchouli entry GUI hosted inside this screen. Its navigation, tooltips and clicks are
     * sent back to the host instead of opening screens of its own.
     */
    private static final class EmbeddedPatchouliSpreadContext extends GuiBookEntry {
        private final WikiReaderScreen hostScreen;
        private List<Component> tooltipComponents = List.of();
        private ItemStack tooltipStack = ItemStack.f_41583_;

        private EmbeddedPatchouliSpreadContext(
                WikiReaderScreen hostScreen,
                PatchouliNativeEntry nativeEntry,
                int spreadIndex
        ) {
            // Negative spread indexes are raised to 0 before the entry GUI is built.
            super(nativeEntry.book(), nativeEntry.entry(), Math.max(0, spreadIndex));
            this.hostScreen = hostScreen;
            // Copies f_96541_, f_96547_ and the window sizes from the Minecraft instance into this
            // GUI, then runs m_7856_ on it.
            Minecraft minecraft = Minecraft.m_91087_();
            this.f_96541_ = minecraft;
            this.f_96547_ = minecraft.f_91062_;
            this.f_96543_ = minecraft.m_91268_().m_85445_();
            this.f_96544_ = minecraft.m_91268_().m_85446_();
            m_7856_();
            // scaleFactor is set to 1.0 by reflection. renderEmbeddedPatchouliSpread then applies
            // the on-screen scale itself through the pose transform.
            setEmbeddedScaleFactor(this, 1.0f);
        }

        @Override
        public void m_7856_() {
            // After the superclass builds its widgets, book buttons and arrows are removed, so the
            // spread shows no Patchouli controls of its own.
            super.m_7856_();
            removeDrawablesIf(renderable -> renderable instanceof GuiButtonBook || renderable instanceof GuiButtonBookArrow);
        }

        /**
         * Empty, so no bookmark buttons are added to the embedded spread.
         */
        public void addBookmarkButtons() {
        }

        public Screen getGui() {
            return hostScreen;
        }

        /**
         * The page argument is treated as a spread number and doubled into a page index before the
         * host navigates.
         */
        public boolean navigateToEntry(ResourceLocation entryId, int page, boolean addBookmark) {
            return hostScreen.navigateToLinkedNode(
                    entryId == null ? "" : entryId.toString(),
                    hostScreen.nativePageIndexForSpread(page)
            );
        }

        public void displayLexiconGui(GuiBook gui, boolean push) {
            // The flip sound plays only when the host actually navigated.
            if (hostScreen.handleEmbeddedLexiconGui(gui)) {
                GuiBook.playBookFlipSound(this.book);
            }
        }

        public void setHoverTooltipComponents(List<Component> tooltip) {
            setTooltip(tooltip);
        }

        /**
         * Setting text lines clears any stack, so each context holds only one kind of tooltip.
         */
        public void setTooltip(List<Component> tooltip) {
            this.tooltipComponents = tooltip == null ? List.of() : List.copyOf(tooltip);
            this.tooltipStack = ItemStack.f_41583_;
        }

        /**
         * Setting a stack clears the text lines. A null stack is stored as ItemStack.f_41583_.
         */
        public void setTooltipStack(ItemStack stack) {
            this.tooltipStack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
            this.tooltipComponents = List.of();
        }

        private void clearTooltip() {
            this.tooltipComponents = List.of();
            this.tooltipStack = ItemStack.f_41583_;
        }

        private NativeTooltip tooltip() {
            return new NativeTooltip(this.tooltipComponents, this.tooltipStack);
        }

        /**
         * Called from the host's m_86600_. While Screen.m_96638_() is true, nextEmbeddedPageTick
         * keeps the count unchanged.
         */
        private void advanceTick() {
            this.ticksInBook = nextEmbeddedPageTick(this.ticksInBook, Screen.m_96638_());
        }

        /**
         * Public so the host can forward clicks already mapped into book coordinates.
         */
        public boolean mouseClickedScaled(double mouseX, double mouseY, int button) {
            return super.mouseClickedScaled(mouseX, mouseY, button);
        }

    }

    /**
     * Writes the private scaleFactor field of GuiBook. An access failure is rethrown as
     * IllegalStateException.
     */
    private static void setEmbeddedScaleFactor(GuiBook gui, float scaleFactor) {
        try {
            GUI_BOOK_SCALE_FACTOR.setFloat(gui, scaleFactor);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to configure embedded Patchouli scale factor.", exception);
        }
    }

    /**
     * Looked up once when the class is initialized. A missing field throws
     * ExceptionInInitializerError, so the class fails to load instead of failing later on first
     * use.
     */
    private static final Field GUI_BOOK_SCALE_FACTOR = field(GuiBook.class, "scaleFactor");

    private static Field field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            // The field is not public, so it is made accessible once here before any write.
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    private enum HeaderAction {
        PREVIOUS,
        NEXT,
        FOCUS_SEARCH,
        FOCUS_PAGE,
        TOGGLE_BOOKMARK,
        BOOKMARK_NODE
    }

    private enum BodyAction {
        NONE,
        GO_TO_NODE,
        OPEN_LINK,
        VISUALIZE_MULTIBLOCK
    }

    private enum OutlineControlAction {
        TOGGLE_AUTO_COLLAPSE
    }

    private enum HeaderInputFocus {
        NONE,
        SEARCH,
        PAGE
    }

    /**
     * Everything a multiblock card needs: the id, the sizes used for the grid and layer bars, the
     * dimension label, and flags for the Visualize action and the preview text.
     */
    private record MultiblockRenderData(
            String id,
            int sizeX,
            int sizeY,
            int sizeZ,
            String dimensions,
            boolean available,
            boolean previewAvailable
    ) {
        /**
         * Nulls and sizes below 1 are normalized. A blank label is rebuilt from the clamped sizes,
         * such as "1x1x1".
         */
        private MultiblockRenderData {
            id = id == null ? "" : id;
            sizeX = Math.max(1, sizeX);
            sizeY = Math.max(1, sizeY);
            sizeZ = Math.max(1, sizeZ);
            dimensions = dimensions == null || dimensions.isBlank() ? sizeX + "x" + sizeY + "x" + sizeZ : dimensions;
        }

        private String previewLabel() {
            // The preview text is formatted with the sizes in X, Z, Y order.
            return previewAvailable
                    ? WikiReaderScreenText.format(
                    WikiReaderScreenText.BODY_SECTION_MULTIBLOCK_PREVIEW,
                    sizeX,
                    sizeZ,
                    sizeY
            )
                    : WikiReaderScreenText.translate(WikiReaderScreenText.BODY_SECTION_MULTIBLOCK_PREVIEW_UNAVAILABLE);
        }
    }

    /**
     * A paused animation keeps the tick count, and otherwise it grows by 1 per call. Example: 10
     * becomes 11, or stays 10 while paused.
     */
    static int nextEmbeddedPageTick(int currentTick, boolean animationPaused) {
        return animationPaused ? currentTick : currentTick + 1;
    }

}
