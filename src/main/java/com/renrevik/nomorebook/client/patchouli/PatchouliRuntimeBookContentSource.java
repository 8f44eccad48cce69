/*
 * Builds a wiki-reader view of a Patchouli book at runtime. findByBookId first checks that the
 * client library cache authorizes the book id, then looks the book up in Patchouli's book
 * registry, and then turns its categories, entries and pages into body nodes keyed by node id.
 * There are three outcomes: a missing-resource result when authorization or the runtime book is
 * absent, a content-error result when Patchouli reports errored contents, and otherwise a success
 * built by toContent. The nested RegistryRuntimeBookSource converts each page. It reads Patchouli
 * page, template and component objects through nomorebook$-prefixed public accessor methods when
 * they exist, or through reflected fields otherwise, and merges in values from each page's JSON
 * source object. A page whose reflection fails becomes a native-page or unsupported placeholder,
 * and the rest of the book still loads.
 */
package com.renrevik.nomorebook.client.patchouli;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrevik.nomorebook.book.domain.BookSource;
import com.renrevik.nomorebook.client.library.ClientBookLibraryCache;
import com.renrevik.nomorebook.client.screen.WikiReaderScreenText;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import vazkii.patchouli.api.IComponentProcessor;
import vazkii.patchouli.api.ICustomComponent;
import vazkii.patchouli.api.IVariable;
import vazkii.patchouli.client.book.BookCategory;
import vazkii.patchouli.client.book.BookContents;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.BookPage;
import vazkii.patchouli.client.book.page.PageEmpty;
import vazkii.patchouli.client.book.page.PageImage;
import vazkii.patchouli.client.book.page.PageLink;
import vazkii.patchouli.client.book.page.PageMultiblock;
import vazkii.patchouli.client.book.page.PageTemplate;
import vazkii.patchouli.client.book.page.PageText;
import vazkii.patchouli.client.book.page.abstr.PageWithText;
import vazkii.patchouli.client.book.template.BookTemplate;
import vazkii.patchouli.client.book.template.TemplateComponent;
import vazkii.patchouli.client.book.template.component.ComponentCustom;
import vazkii.patchouli.client.book.template.component.ComponentEntity;
import vazkii.patchouli.client.book.template.component.ComponentFrame;
import vazkii.patchouli.client.book.template.component.ComponentHeader;
import vazkii.patchouli.client.book.template.component.ComponentImage;
import vazkii.patchouli.client.book.template.component.ComponentItemStack;
import vazkii.patchouli.client.book.template.component.ComponentSeparator;
import vazkii.patchouli.client.book.template.component.ComponentText;
import vazkii.patchouli.client.book.template.component.ComponentTooltip;
import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;

/**
 * The only instance state is the five final collaborators set in the constructor. Everything else
 * is static: reflected Field constants and helpers that hold no state between calls, so one
 * instance can serve repeated lookups.
 */
public final class PatchouliRuntimeBookContentSource implements PatchouliBookContentSource {
    /**
     * Node id of the landing body. toContent puts it first in the body map.
     */
    private static final String LANDING_NODE_ID = "landing";
    /**
     * Sole body key in the content-error fallback, which has no outline entries pointing at it.
     */
    private static final String CONTENT_ERROR_NODE_ID = "content_error";
    /**
     * Sole body key in the missing-resource fallback, used both for an unauthorized book and for a
     * book absent from the registry.
     */
    private static final String MISSING_RESOURCE_NODE_ID = "missing_resource";
    /**
     * Names of public no-argument methods looked up on the runtime Patchouli object with
     * getMethod. When such a method exists and returns non-null, its value wins over the reflected
     * field paired with it in readAccessorValue.
     */
    private static final String ACCESSOR_TEXT = "nomorebook$getText";
    private static final String ACCESSOR_TITLE = "nomorebook$getTitle";
    private static final String ACCESSOR_IMAGES = "nomorebook$getImages";
    private static final String ACCESSOR_URL = "nomorebook$getUrl";
    private static final String ACCESSOR_LINK_TEXT = "nomorebook$getLinkText";
    private static final String ACCESSOR_NAME = "nomorebook$getName";
    private static final String ACCESSOR_MULTIBLOCK_ID = "nomorebook$getMultiblockId";
    private static final String ACCESSOR_SERIALIZED_MULTIBLOCK = "nomorebook$getSerializedMultiblock";
    private static final String ACCESSOR_MULTIBLOCK_OBJECT = "nomorebook$getMultiblockObj";
    private static final String ACCESSOR_TEMPLATE = "nomorebook$getTemplate";
    private static final String ACCESSOR_COMPONENTS = "nomorebook$getComponents";
    private static final String ACCESSOR_PROCESSOR = "nomorebook$getProcessor";
    private static final String ACCESSOR_COMPONENT_CLASS = "nomorebook$getClazz";
    private static final String ACCESSOR_COMPONENT_CALLBACKS = "nomorebook$getCallbacks";
    private static final String ACCESSOR_ACTUAL_TEXT = "nomorebook$getActualText";
    private static final String ACCESSOR_ITEMS = "nomorebook$getItems";

    /**
     * Resolved and made accessible once, during class initialization. If any field name is missing
     * on the Patchouli class, field() throws ExceptionInInitializerError and this class does not
     * load at all, so per-page code can assume every constant is non-null.
     */
    private static final Field PAGE_WITH_TEXT_TEXT = field(PageWithText.class, "text");
    private static final Field PAGE_TEXT_TITLE = field(PageText.class, "title");
    private static final Field PAGE_IMAGE_IMAGES = field(PageImage.class, "images");
    private static final Field PAGE_IMAGE_TITLE = field(PageImage.class, "title");
    private static final Field PAGE_LINK_URL = field(PageLink.class, "url");
    private static final Field PAGE_LINK_LINK_TEXT = field(PageLink.class, "linkText");
    private static final Field PAGE_MULTIBLOCK_NAME = field(PageMultiblock.class, "name");
    private static final Field PAGE_MULTIBLOCK_ID = field(PageMultiblock.class, "multiblockId");
    private static final Field PAGE_MULTIBLOCK_SERIALIZED_MULTIBLOCK = field(PageMultiblock.class, "serializedMultiblock");
    private static final Field PAGE_MULTIBLOCK_OBJECT = field(PageMultiblock.class, "multiblockObj");
    private static final Field PAGE_TEMPLATE_TEMPLATE = field(PageTemplate.class, "template");
    private static final Field BOOK_TEMPLATE_COMPONENTS = field(BookTemplate.class, "components");
    private static final Field BOOK_TEMPLATE_PROCESSOR = field(BookTemplate.class, "processor");
    private static final Field COMPONENT_CUSTOM_CLASS = field(ComponentCustom.class, "clazz");
    private static final Field COMPONENT_CUSTOM_CALLBACKS = field(ComponentCustom.class, "callbacks");
    private static final Field COMPONENT_TEXT_ACTUAL_TEXT = field(ComponentText.class, "actualText");
    private static final Field COMPONENT_HEADER_ACTUAL_TEXT = field(ComponentHeader.class, "actualText");
    private static final Field COMPONENT_ITEM_STACK_ITEMS = field(ComponentItemStack.class, "items");

    /**
     * Supplies authorization and display metadata. It is consulted before the registry, so an
     * unauthorized id never reaches runtimeBookSource.
     */
    private final PatchouliAuthorizedBookSource authorizedBookSource;
    private final PatchouliRuntimeBookSource runtimeBookSource;
    /**
     * One parser instance is shared between landing text and the page mapper. The nested reader
     * creates its own parsers because its methods are static.
     */
    private final PatchouliRichTextParser richTextParser;
    private final PatchouliOutlineBuilder outlineBuilder;
    private final PatchouliPageMapper pageMapper;

    /**
     * Uses the process-wide library cache and the registry-backed runtime source.
     */
    public PatchouliRuntimeBookContentSource() {
        this(ClientBookLibraryCache.global());
    }

    /**
     * Wraps the given cache as the authorization source and reads books from Patchouli's live
     * registry.
     */
    public PatchouliRuntimeBookContentSource(ClientBookLibraryCache cache) {
        this(new ClientLibraryAuthorizedBookSource(cache), new RegistryRuntimeBookSource());
    }

    /**
     * Both sources must be non-null and are checked here. The parser is built before the page
     * mapper because the mapper receives it.
     */
    public PatchouliRuntimeBookContentSource(PatchouliAuthorizedBookSource authorizedBookSource, PatchouliRuntimeBookSource runtimeBookSource) {
        this.authorizedBookSource = Objects.requireNonNull(authorizedBookSource, "authorizedBookSource");
        this.runtimeBookSource = Objects.requireNonNull(runtimeBookSource, "runtimeBookSource");
        this.richTextParser = new PatchouliRichTextParser();
        this.outlineBuilder = new PatchouliOutlineBuilder();
        this.pageMapper = new PatchouliPageMapper(richTextParser);
    }

    /**
     * The checks run in a fixed order: authorization, runtime presence, content errors. Only a
     * book that passes all three is converted, so the first failing step decides which message and
     * fallback body the reader shows.
     */
    @Override
    public PatchouliBookLoadResult findByBookId(String bookId) {
        Optional<PatchouliAuthorizedBook> authorized = authorizedBookSource.findAuthorized(bookId);
        if (authorized.isEmpty()) {
            // There is no authorized entry to take a name from, so the fallback uses the generic
            // unavailable-book title.
            return PatchouliBookLoadResult.missingResource(
                    WikiReaderScreenText.format(WikiReaderScreenText.MESSAGE_NOT_AUTHORIZED, bookId),
                    missingFallback(bookId, WikiReaderScreenText.translate(WikiReaderScreenText.TITLE_UNAVAILABLE_BOOK))
            );
        }

        PatchouliAuthorizedBook authorizedBook = authorized.get();
        Optional<PatchouliRuntimeBook> runtimeBook = runtimeBookSource.findBook(bookId);
        if (runtimeBook.isEmpty()) {
            // The runtime book is absent, so titleFor is given null and takes the title from the
            // authorized entry's display name or id.
            return PatchouliBookLoadResult.missingResource(
                    WikiReaderScreenText.format(WikiReaderScreenText.MESSAGE_RUNTIME_MISSING, bookId),
                    missingFallback(bookId, titleFor(null, authorizedBook))
            );
        }

        PatchouliRuntimeBook runtime = runtimeBook.get();
        // The title is computed before the error check so that an errored book still shows its own
        // name above the error body.
        String title = titleFor(runtime, authorizedBook);
        if (runtime.contentsErrored()) {
            return PatchouliBookLoadResult.contentErrored(
                    WikiReaderScreenText.format(WikiReaderScreenText.MESSAGE_CONTENT_ERROR_DETAIL, bookId),
                    erroredFallback(bookId, title)
            );
        }

        // Categories go to toContent unsorted. Sorting happens inside the outline builder and in
        // appendEntryBodies.
        return PatchouliBookLoadResult.success(toContent(title, runtime.landingText(), runtime.categories()));
    }

    /**
     * The body map is a LinkedHashMap, so iteration order is landing first and then entries in
     * depth-first category order. If two entries share a node id, the later put replaces the body
     * but keeps the first insertion position.
     */
    private PatchouliBookContent toContent(String title, String landingText, List<PatchouliRuntimeCategory> categories) {
        Map<String, List<PatchouliBodyNode>> bodyByNodeId = new LinkedHashMap<>();
        bodyByNodeId.put(LANDING_NODE_ID, landingNodes(title, landingText));
        appendEntryBodies(bodyByNodeId, outlineBuilder.sortedCategories(categories));
        // The outline builder sorts the categories itself, so outline and bodies share one
        // order.
        return new PatchouliBookContent(title, outlineBuilder.build(categories), bodyByNodeId);
    }

    /**
     * The title node is always first, even when the landing text is empty and the parser returns
     * nothing. The returned list is immutable.
     */
    private List<PatchouliBodyNode> landingNodes(String title, String landingText) {
        List<PatchouliBodyNode> nodes = new ArrayList<>();
        nodes.add(new PatchouliBodyNode(PatchouliBodyNodeKind.TITLE, title));
        nodes.addAll(richTextParser.parseBody(landingText));
        return List.copyOf(nodes);
    }

    /**
     * Recursion visits child categories before the parent's own entries. For a root A with child
     * B, all of B's entry bodies are inserted before A's entries, so the map order follows this
     * walk.
     */
    private void appendEntryBodies(Map<String, List<PatchouliBodyNode>> bodyByNodeId, List<PatchouliRuntimeCategory> categories) {
        for (PatchouliRuntimeCategory category : categories) {
            appendEntryBodies(bodyByNodeId, outlineBuilder.sortedCategories(category.children()));
            for (PatchouliRuntimeEntry entry : outlineBuilder.sortedEntries(category.entries())) {
                bodyByNodeId.put(entry.nodeId(), pageMapper.mapEntry(entry));
            }
        }
    }

    /**
     * Gives an empty outline and one MISSING_RESOURCE body that names the book id, so the reader
     * has something to show under the fallback title.
     */
    private static PatchouliBookContent missingFallback(String bookId, String title) {
        return new PatchouliBookContent(
                title,
                List.of(),
                Map.of(
                        MISSING_RESOURCE_NODE_ID,
                        List.of(new PatchouliBodyNode(
                                PatchouliBodyNodeKind.MISSING_RESOURCE,
                                WikiReaderScreenText.format(WikiReaderScreenText.BODY_RESOURCE_MISSING_DETAIL, bookId)
                        ))
                )
        );
    }

    /**
     * Same shape as missingFallback but with an ERROR node and the content-error text.
     */
    private static PatchouliBookContent erroredFallback(String bookId, String title) {
        return new PatchouliBookContent(
                title,
                List.of(),
                Map.of(
                        CONTENT_ERROR_NODE_ID,
                        List.of(new PatchouliBodyNode(
                                PatchouliBodyNodeKind.ERROR,
                                WikiReaderScreenText.format(WikiReaderScreenText.BODY_CONTENT_ERROR_DETAIL, bookId)
                        ))
                )
        );
    }

    /**
     * The first non-blank source wins: the runtime title, then the authorized display name, then
     * the raw book id, then the translated unavailable title. For example, a blank runtime title
     * and display name "Field Guide" give the resolved "Field Guide". If both are blank and the id
     * is "mod:guide", the id is shown unresolved.
     */
    private static String titleFor(PatchouliRuntimeBook runtime, PatchouliAuthorizedBook authorizedBook) {
        if (runtime != null && !runtime.title().isBlank()) {
            return WikiReaderScreenText.resolveText(runtime.title());
        }
        if (authorizedBook != null && !authorizedBook.displayName().isBlank()) {
            return WikiReaderScreenText.resolveText(authorizedBook.displayName());
        }
        if (authorizedBook != null && !authorizedBook.bookId().isBlank()) {
            return authorizedBook.bookId();
        }
        return WikiReaderScreenText.translate(WikiReaderScreenText.TITLE_UNAVAILABLE_BOOK);
    }

    /**
     * Adapts the client library cache. Only entries recorded with the PATCHOULI source count, so
     * the same id registered under another source is treated as unauthorized.
     */
    private static final class ClientLibraryAuthorizedBookSource implements PatchouliAuthorizedBookSource {
        private final ClientBookLibraryCache cache;

        private ClientLibraryAuthorizedBookSource(ClientBookLibraryCache cache) {
            this.cache = Objects.requireNonNull(cache, "cache");
        }

        @Override
        public Optional<PatchouliAuthorizedBook> findAuthorized(String bookId) {
            return cache.findAuthorized(bookId, BookSource.PATCHOULI)
                    .map(entry -> new PatchouliAuthorizedBook(entry.bookId(), entry.displayName(), entry.versionTag()));
        }
    }

    /**
     * Reads books from Patchouli's global BookRegistry on each call. Nothing is cached here, so
     * every findByBookId rebuilds the whole category and page tree.
     */
    private static final class RegistryRuntimeBookSource implements PatchouliRuntimeBookSource {
        @Override
        public Optional<PatchouliRuntimeBook> findBook(String bookId) {
            // When this call gives null for the id, no registry lookup is made and the book is
            // reported absent.
            ResourceLocation bookLocation = ResourceLocation.m_135820_(bookId);
            if (bookLocation == null) {
                return Optional.empty();
            }

            Book book = BookRegistry.INSTANCE.books.get(bookLocation);
            if (book == null) {
                return Optional.empty();
            }

            // Null contents are treated as not errored and as having no categories, which still
            // gives a success result with only a landing body.
            BookContents contents = book.getContents();
            boolean contentsErrored = contents != null && contents.isErrored();
            // A missing book texture becomes an empty string rather than null.
            String coverTexture = book.bookTexture == null ? "" : book.bookTexture.toString();
            List<PatchouliRuntimeCategory> categories = contents == null ? List.of() : readCategories(contents);
            return Optional.of(new PatchouliRuntimeBook(
                    bookId,
                    WikiReaderScreenText.resolveText(book.name),
                    coverTexture,
                    book.landingText,
                    categories,
                    contentsErrored
            ));
        }

        /**
         * Only root categories start the tree, sorted by their natural order. The position in that
         * sorted list becomes the category's order value, starting at 0.
         */
        private static List<PatchouliRuntimeCategory> readCategories(BookContents contents) {
            List<BookCategory> roots = contents.categories.values().stream()
                    .filter(Objects::nonNull)
                    .filter(BookCategory::isRootCategory)
                    .sorted()
                    .toList();
            List<PatchouliRuntimeCategory> categories = new ArrayList<>();
            for (int index = 0; index < roots.size(); index++) {
                categories.add(toRuntimeCategory(roots.get(index), contents, index));
            }
            return List.copyOf(categories);
        }

        /**
         * Children are found by scanning every category for one whose parent equals this category,
         * then recursing into each. Order restarts at 0 for every sibling list, so order values
         * are only meaningful among siblings.
         */
        private static PatchouliRuntimeCategory toRuntimeCategory(BookCategory category, BookContents contents, int order) {
            List<BookCategory> childCategories = contents.categories.values().stream()
                    .filter(Objects::nonNull)
                    .filter(candidate -> category.equals(candidate.getParentCategory()))
                    .sorted()
                    .toList();
            List<PatchouliRuntimeCategory> children = new ArrayList<>();
            for (int index = 0; index < childCategories.size(); index++) {
                children.add(toRuntimeCategory(childCategories.get(index), contents, index));
            }

            // Entries use their natural order, and the index after sorting becomes the entry's
            // order.
            List<BookEntry> sortedEntries = category.getEntries().stream()
                    .sorted()
                    .toList();
            List<PatchouliRuntimeEntry> entries = new ArrayList<>();
            for (int index = 0; index < sortedEntries.size(); index++) {
                entries.add(toRuntimeEntry(sortedEntries.get(index), index));
            }

            return new PatchouliRuntimeCategory(
                    category.getId().toString(),
                    WikiReaderScreenText.resolveText(category.getName().getString()),
                    order,
                    children,
                    entries
            );
        }

        /**
         * The page index is the page's position in the entry's own list. Native-page fallbacks
         * later use it to point back at the original Patchouli page.
         */
        private static PatchouliRuntimeEntry toRuntimeEntry(BookEntry entry, int order) {
            List<BookPage> entryPages = entry.getPages();
            List<PatchouliRuntimePage> pages = new ArrayList<>(entryPages.size());
            for (int index = 0; index < entryPages.size(); index++) {
                pages.add(toRuntimePage(entryPages.get(index), index));
            }
            return new PatchouliRuntimeEntry(
                    entry.getId().toString(),
                    WikiReaderScreenText.resolveText(entry.getName().getString()),
                    order,
                    pages
            );
        }

        /**
         * A page index of -1 marks a page with no position. With it, the paths that would return a
         * native page return an unsupported page or keep structured data instead.
         */
        private static PatchouliRuntimePage toRuntimePage(BookPage page) {
            return toRuntimePage(page, -1);
        }

        /**
         * The order of these tests matters. Links are tested before the PageText branch below, so
         * a link page that is also a PageText keeps its URL. Templates and structured data are
         * tried before plain text, so a text page carrying an item or recipe id becomes a
         * structured page rather than plain text.
         */
        private static PatchouliRuntimePage toRuntimePage(BookPage page, int pageIndex) {
            try {
                // The link text falls back to the page's ordinary text when the dedicated link
                // text is blank.
                if (page instanceof PageLink pageLink) {
                    return PatchouliRuntimePage.link(
                            pageIndex,
                            readPageTextTitle(pageLink),
                            firstNonBlank(readLinkText(pageLink), readPageText(pageLink)),
                            readLinkUrl(pageLink)
                    );
                }
                if (page instanceof PageImage pageImage) {
                    return PatchouliRuntimePage.image(
                            pageIndex,
                            readImageTitle(pageImage),
                            readPageText(pageImage),
                            readImages(pageImage)
                    );
                }
                // A null result means the template gave nothing usable, and control falls through
                // to the generic structured check below.
                if (page instanceof PageTemplate pageTemplate) {
                    PatchouliRuntimePage templatePage = toTemplatePage(pageTemplate, pageIndex);
                    if (templatePage != null) {
                        return templatePage;
                    }
                }
                PatchouliRuntimePage structuredPage = structuredPage(page, pageIndex);
                if (structuredPage != null) {
                    return structuredPage;
                }
                if (page instanceof PageText pageText) {
                    // Uses the raw text with its markup kept, unlike the other branches, which
                    // read resolved display text.
                    return PatchouliRuntimePage.text(pageIndex, readPageTextTitle(pageText), readRawPageText(pageText));
                }
                if (page instanceof PageWithText pageWithText) {
                    // Covers PageWithText subclasses that are not PageText. Their text is combined
                    // with detail lines drawn from their fields.
                    return toComponentTextPage(page, pageWithText, pageIndex);
                }
                // The exact-class test lets subclasses of PageEmpty reach the fallback page
                // instead.
                if (page.getClass() == PageEmpty.class) {
                    return PatchouliRuntimePage.empty(pageIndex);
                }
                return toComponentFallbackPage(page, pageIndex);
            } catch (ReflectiveOperationException ignored) {
                return pageIndex >= 0
                        ? PatchouliRuntimePage.nativePage(pageIndex)
                        : PatchouliRuntimePage.unsupported(page.getClass().getSimpleName());
            }
        }

        /**
         * Delegates with index -1, so the native-page shortcuts inside are skipped.
         */
        private static PatchouliRuntimePage toTemplatePage(PageTemplate page) throws ReflectiveOperationException {
            return toTemplatePage(page, -1);
        }

        /**
         * Works in stages. A namespaced non-Patchouli type sends the page straight to native
         * rendering. Otherwise the template's components are extracted, and any component flagged
         * for native fallback makes the whole positioned page native. Finally the result is merged
         * with structured data read from the page itself.
         */
        private static PatchouliRuntimePage toTemplatePage(PageTemplate page, int pageIndex) throws ReflectiveOperationException {
            JsonObject sourceObject = readPageSourceObject(page);
            String sourceType = normalize(readSourceFieldText(sourceObject, "type"));
            // The type is read from the page's JSON "type" field and trimmed.
            if (shouldPreferNativeStructuredPage(sourceType, pageIndex)) {
                return PatchouliRuntimePage.nativePage(pageIndex);
            }

            TemplateNodeExtractionResult templateResult = readTemplateNodes(page);
            // A single unmapped component makes the whole page native, but only when the page has
            // an index to point back at. With -1, its placeholder nodes are kept.
            if (templateResult.requiresNativeFallback() && pageIndex >= 0) {
                return PatchouliRuntimePage.nativePage(pageIndex);
            }

            List<PatchouliBodyNode> templateNodes = templateResult.nodes();
            PatchouliRuntimePage sourceStructuredPage = structuredPage(page, pageIndex);
            if (sourceStructuredPage != null) {
                // structuredPage can itself return a native page, for example for multiblocks or
                // custom typed pages. That result is passed through unchanged rather than merged.
                if (sourceStructuredPage.kind() == PatchouliRuntimePageKind.NATIVE) {
                    return sourceStructuredPage;
                }
                // The structured page is converted back into nodes. Template nodes of the same
                // kind are then skipped by mergeTemplateNodes so the primary data is not shown
                // twice.
                List<PatchouliBodyNode> nodes = new ArrayList<>(mapStandaloneRuntimePage(sourceStructuredPage));
                mergeTemplateNodes(nodes, templateNodes, sourceStructuredPage.kind());
                if (!nodes.isEmpty()) {
                    return PatchouliRuntimePage.composite(pageIndex, nodes);
                }
            }

            // When the merge gave nothing and the template gave nothing, returning null lets
            // toRuntimePage call structuredPage again. If that call finds structured data, it is
            // used on its own.
            if (templateNodes.isEmpty()) {
                return null;
            }
            return PatchouliRuntimePage.composite(pageIndex, templateNodes);
        }

        /**
         * Collects body nodes from a template's visible components in reading order, then adds the
         * page title and body text only where the components did not already provide them. The
         * flag reports whether any component had to fall back to a native rendering.
         */
        private static TemplateNodeExtractionResult readTemplateNodes(PageTemplate page) throws ReflectiveOperationException {
            BookTemplate template = readPageTemplate(page);
            // A page with no template, or a template with no components, counts as structured with
            // no nodes, not as needing native fallback.
            if (template == null) {
                return TemplateNodeExtractionResult.structured(List.of());
            }

            // The component list is copied before sorting so that the template's own list is left
            // in its original order.
            List<TemplateComponent> components = new ArrayList<>(readTemplateComponents(template));
            if (components.isEmpty()) {
                return TemplateNodeExtractionResult.structured(List.of());
            }

            IComponentProcessor processor = readTemplateProcessor(template);
            // Sorts top to bottom by y, then left to right by x. The class name breaks ties, which
            // keeps the order fixed when components share a position.
            components.sort(Comparator
                    .<TemplateComponent>comparingInt(candidate -> candidate.y)
                    .thenComparingInt(candidate -> candidate.x)
                    .thenComparing(candidate -> candidate.getClass().getName()));

            List<PatchouliBodyNode> nodes = new ArrayList<>();
            boolean requiresNativeFallback = false;
            for (TemplateComponent component : components) {
                // Components whose visibility check fails against the template's processor are
                // left out entirely, including their fallback flag.
                if (component != null && component.getVisibleStatus(processor)) {
                    TemplateComponentMapping mapping = mapTemplateComponent(component);
                    nodes.addAll(mapping.nodes());
                    // The flag is OR-ed, so once any visible component needs native fallback it
                    // stays set for the page.
                    requiresNativeFallback |= mapping.requiresNativeFallback();
                }
            }
            String fallbackTitle = readPageTitle(page);
            // The page title is added only if no component produced a TITLE node.
            prependTemplateTitle(nodes, fallbackTitle);
            // The page body is appended only if no component produced non-blank paragraph or
            // bullet text.
            appendTemplateBody(nodes, readPageBodyText(page, readPageSourceObject(page)));
            return new TemplateNodeExtractionResult(List.copyOf(nodes), requiresNativeFallback);
        }

        /**
         * Maps one component to nodes. Known kinds are structured. Separators and frames produce
         * nothing. An unknown kind produces detail lines from its fields and is flagged for native
         * fallback.
         */
        private static TemplateComponentMapping mapTemplateComponent(TemplateComponent component) throws ReflectiveOperationException {
            if (component instanceof ComponentHeader header) {
                return TemplateComponentMapping.structured(headerNodes(header));
            }
            if (component instanceof ComponentText text) {
                return TemplateComponentMapping.structured(paragraphNodes(readTemplateText(text)));
            }
            // Item ids come first from the component's stacks and then from the JSON "item" field,
            // merged without duplicates into one ITEM node. The caption is the node's text.
            if (component instanceof ComponentItemStack itemStack) {
                return TemplateComponentMapping.structured(structuredTemplateNodes(
                        PatchouliBodyNodeKind.ITEM,
                        readTemplateComponentCaption(itemStack),
                        structuredValues(
                                readItemStackValues(readTemplateItemStacks(itemStack), new IdentityHashMap<>()),
                                readSourceFieldValues(itemStack.sourceObject, "item")
                        )
                ));
            }
            if (component instanceof ComponentImage image) {
                return TemplateComponentMapping.structured(structuredTemplateNodes(
                        PatchouliBodyNodeKind.IMAGE,
                        readTemplateComponentCaption(image),
                        structuredValues(
                                singleDisplayValue(image.image),
                                readSourceFieldValues(image.sourceObject, "image")
                        )
                ));
            }
            // The entity id field is read first, then the JSON "entity" and "entityId" keys. For
            // example, field "minecraft:pig" and JSON entity "minecraft:pig" give a single value.
            if (component instanceof ComponentEntity entity) {
                return TemplateComponentMapping.structured(structuredTemplateNodes(
                        PatchouliBodyNodeKind.ENTITY,
                        readTemplateComponentCaption(entity),
                        structuredValues(
                                readDisplayValues(entity.entityId),
                                readSourceFieldValues(entity.sourceObject, "entity"),
                                readSourceFieldValues(entity.sourceObject, "entityId")
                        )
                ));
            }
            if (component instanceof ComponentTooltip tooltip) {
                return TemplateComponentMapping.structured(paragraphNodes(readTemplateTooltipText(tooltip)));
            }
            if (component instanceof ComponentCustom custom) {
                return mapCustomComponent(custom);
            }
            // These components are purely visual, so they give no nodes, and they do not force
            // native fallback.
            if (component instanceof ComponentSeparator || component instanceof ComponentFrame) {
                return TemplateComponentMapping.structured(List.of());
            }

            // No field names are ignored here, so every non-static field with a displayable value
            // becomes a "Name: value" line.
            List<PatchouliBodyNode> fallbackNodes = paragraphNodes(readTemplateComponentDetails(component, Set.of()));
            // When no field has a value, a paragraph naming the component's class stands in, so
            // the flagged component is never silently empty.
            return TemplateComponentMapping.nativeFallback(fallbackNodes.isEmpty()
                    ? List.of(new PatchouliBodyNode(PatchouliBodyNodeKind.PARAGRAPH, componentFallback(component)))
                    : fallbackNodes);
        }

        /**
         * Gives at most one TITLE node. A blank header gives none, which lets a later title from
         * the page still be added.
         */
        private static List<PatchouliBodyNode> headerNodes(ComponentHeader header) throws ReflectiveOperationException {
            String text = readTemplateHeaderText(header);
            return text.isBlank() ? List.of() : List.of(new PatchouliBodyNode(PatchouliBodyNodeKind.TITLE, text));
        }

        /**
         * Builds nodes for a custom component from its callbacks object and its JSON source, with
         * callback values first in each group. Groups are added in this order: title, items,
         * recipes, entities, images, body, then leftover field details.
         */
        private static TemplateComponentMapping mapCustomComponent(ComponentCustom component) throws ReflectiveOperationException {
            JsonObject sourceObject = component.sourceObject;
            String componentClass = firstNonBlank(
                    readAccessorDisplayText(component, ACCESSOR_COMPONENT_CLASS, COMPONENT_CUSTOM_CLASS),
                    readSourceFieldText(sourceObject, "class")
            );
            // The callbacks object may be null. Each readCallback helper then returns empty, so
            // only JSON values are used.
            ICustomComponent callbacks = (ICustomComponent) readAccessorValue(component, ACCESSOR_COMPONENT_CALLBACKS, COMPONENT_CUSTOM_CALLBACKS);
            List<PatchouliBodyNode> nodes = new ArrayList<>();
            prependTemplateTitle(nodes, firstNonBlank(
                    readCallbackText(callbacks, "title", "heading", "name"),
                    readSourceFieldText(sourceObject, "title", "heading", "name")
            ));
            // Item, recipe, entity and image groups have empty captions, so each node's text is
            // blank and only its payload carries data.
            nodes.addAll(structuredTemplateNodes(
                    PatchouliBodyNodeKind.ITEM,
                    "",
                    structuredValues(
                            readCallbackItemValues(callbacks),
                            readSourceFieldValues(sourceObject, "item"),
                            readSourceFieldValues(sourceObject, "items")
                    )
            ));
            nodes.addAll(structuredTemplateNodes(
                    PatchouliBodyNodeKind.RECIPE,
                    "",
                    structuredValues(
                            readCallbackRecipeValues(callbacks),
                            readSourceRecipeFieldValues(sourceObject, "recipeId"),
                            readSourceRecipeFieldValues(sourceObject, "recipe"),
                            readSourceRecipeFieldValues(sourceObject, "recipe1"),
                            readSourceRecipeFieldValues(sourceObject, "recipe2"),
                            readSourceRecipeFieldValues(sourceObject, "recipes"),
                            readSourceRecipeFieldValues(sourceObject, "recipes2")
                    )
            ));
            nodes.addAll(structuredTemplateNodes(
                    PatchouliBodyNodeKind.ENTITY,
                    "",
                    structuredValues(
                            readCallbackEntityValues(callbacks),
                            readSourceFieldValues(sourceObject, "entity"),
                            readSourceFieldValues(sourceObject, "entityId")
                    )
            ));
            nodes.addAll(structuredTemplateNodes(
                    PatchouliBodyNodeKind.IMAGE,
                    "",
                    structuredValues(
                            readCallbackImageValues(callbacks),
                            readSourceFieldValues(sourceObject, "image"),
                            readSourceFieldValues(sourceObject, "images"),
                            readSourceFieldValues(sourceObject, "texture")
                    )
            ));
            // The first non-blank of the callback text fields or the JSON text keys becomes the
            // body.
            appendTemplateBody(nodes, firstNonBlank(
                    readCallbackText(callbacks, "text", "description", "label"),
                    readSourceFieldText(sourceObject, "text", "description", "label")
            ));
            // Field details go through appendTemplateBody too, so they are dropped whenever the
            // text step above already added paragraph text. The ignored names are fields already
            // read by the groups above.
            appendTemplateBody(nodes, readTemplateComponentDetails(callbacks, Set.of(
                    "x", "y", "text", "title", "heading", "name", "label", "description",
                    "item", "items", "stack", "stacks", "ingredient", "ingredients",
                    "entity", "entityId", "image", "images", "texture", "icon",
                    "recipe", "recipeId", "recipe1", "recipe2", "recipes", "recipes2"
            )));

            // Only a component that gave nothing at all is flagged for native fallback. Its
            // paragraph names the custom class when known, or else the component's own class.
            if (nodes.isEmpty()) {
                String fallback = componentClass.isBlank()
                        ? componentFallback(component)
                        : WikiReaderScreenText.format(WikiReaderScreenText.BODY_COMPONENT_PAGE, componentClass);
                return TemplateComponentMapping.nativeFallback(List.of(new PatchouliBodyNode(PatchouliBodyNodeKind.PARAGRAPH, fallback)));
            }
            return TemplateComponentMapping.structured(List.copyOf(nodes));
        }

        /**
         * Gives one node holding every payload value, or nothing when the payload is null or
         * empty. A caption with no payload never produces a node.
         */
        private static List<PatchouliBodyNode> structuredTemplateNodes(PatchouliBodyNodeKind kind, String text, List<String> payload) {
            if (payload == null || payload.isEmpty()) {
                return List.of();
            }
            return List.of(new PatchouliBodyNode(kind, normalize(text), payload));
        }

        /**
         * Blank or null text gives no nodes. Otherwise the trimmed text is parsed into rich-text
         * body nodes by a fresh parser.
         */
        private static List<PatchouliBodyNode> paragraphNodes(String text) {
            String normalized = normalize(text);
            if (normalized.isBlank()) {
                return List.of();
            }
            return new PatchouliRichTextParser().parseBody(normalized);
        }

        /**
         * Inserts the title at the front, but only when it is non-blank and no TITLE node exists
         * yet, so a header component's title is kept over the page title.
         */
        private static void prependTemplateTitle(List<PatchouliBodyNode> nodes, String title) {
            String normalized = normalize(title);
            if (normalized.isBlank()) {
                return;
            }
            for (PatchouliBodyNode node : nodes) {
                if (node.kind() == PatchouliBodyNodeKind.TITLE) {
                    return;
                }
            }
            nodes.add(0, new PatchouliBodyNode(PatchouliBodyNodeKind.TITLE, normalized));
        }

        /**
         * Adds the text as parsed paragraphs only when the list has no non-blank paragraph or
         * bullet text yet. The body therefore appears only when the components carried no prose of
         * their own.
         */
        private static void appendTemplateBody(List<PatchouliBodyNode> nodes, String text) {
            String normalized = normalize(text);
            if (normalized.isBlank()) {
                return;
            }
            // Any non-blank PARAGRAPH or BULLET_LIST blocks the body. A title does not.
            if (hasTemplateText(nodes)) {
                return;
            }
            for (PatchouliBodyNode node : nodes) {
                if (node.kind() == PatchouliBodyNodeKind.PARAGRAPH
                        && normalize(node.text()).equalsIgnoreCase(normalized)) {
                    return;
                }
            }
            nodes.addAll(paragraphNodes(normalized));
        }

        /**
         * Only PARAGRAPH and BULLET_LIST nodes with non-blank trimmed text count. Titles, items
         * and other structured kinds do not.
         */
        private static boolean hasTemplateText(List<PatchouliBodyNode> nodes) {
            for (PatchouliBodyNode node : nodes) {
                if ((node.kind() == PatchouliBodyNodeKind.PARAGRAPH
                        || node.kind() == PatchouliBodyNodeKind.BULLET_LIST)
                        && !normalize(node.text()).isBlank()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Appends template nodes after the structured page's nodes in template order, dropping
         * kinds the structured page already covers and any node already present.
         */
        private static void mergeTemplateNodes(List<PatchouliBodyNode> nodes, List<PatchouliBodyNode> templateNodes, PatchouliRuntimePageKind structuredKind) {
            for (PatchouliBodyNode node : templateNodes) {
                if (!shouldSkipTemplateNode(node, structuredKind) && !containsEquivalentNode(nodes, node)) {
                    nodes.add(node);
                }
            }
        }

        /**
         * A recipe page also drops ITEM nodes, because the recipe already shows its items. For
         * example, on an ITEM page a template ITEM node is skipped but a template IMAGE node is
         * kept. TEXT, IMAGE and other kinds skip nothing.
         */
        private static boolean shouldSkipTemplateNode(PatchouliBodyNode node, PatchouliRuntimePageKind structuredKind) {
            return switch (structuredKind) {
                case RECIPE -> node.kind() == PatchouliBodyNodeKind.ITEM || node.kind() == PatchouliBodyNodeKind.RECIPE;
                case ITEM -> node.kind() == PatchouliBodyNodeKind.ITEM;
                case ENTITY -> node.kind() == PatchouliBodyNodeKind.ENTITY;
                case MULTIBLOCK -> node.kind() == PatchouliBodyNodeKind.MULTIBLOCK;
                case RELATIONS -> node.kind() == PatchouliBodyNodeKind.RELATIONS;
                case QUEST -> node.kind() == PatchouliBodyNodeKind.QUEST;
                default -> false;
            };
        }

        /**
         * Two nodes match when kind, trimmed text ignoring case, and payload are all equal. Any
         * TITLE also matches any existing TITLE, so a merged page never gains a second title.
         */
        private static boolean containsEquivalentNode(List<PatchouliBodyNode> nodes, PatchouliBodyNode candidate) {
            for (PatchouliBodyNode node : nodes) {
                if (node.kind() == candidate.kind()
                        && normalize(node.text()).equalsIgnoreCase(normalize(candidate.text()))
                        && node.payload().equals(candidate.payload())) {
                    return true;
                }
                if (node.kind() == PatchouliBodyNodeKind.TITLE && candidate.kind() == PatchouliBodyNodeKind.TITLE) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Turns a runtime page back into body nodes so it can be merged with template nodes. A
         * LINK page's URL is appended to its text after a blank line. A NATIVE page becomes a
         * single node that carries the page index.
         */
        private static List<PatchouliBodyNode> mapStandaloneRuntimePage(PatchouliRuntimePage page) {
            PatchouliRichTextParser parser = new PatchouliRichTextParser();
            return switch (page.kind()) {
                case RECIPE -> mapStandaloneStructuredPage(page, PatchouliBodyNodeKind.RECIPE, parser);
                case ITEM -> mapStandaloneStructuredPage(page, PatchouliBodyNodeKind.ITEM, parser);
                case ENTITY -> mapStandaloneStructuredPage(page, PatchouliBodyNodeKind.ENTITY, parser);
                case MULTIBLOCK -> mapStandaloneStructuredPage(page, PatchouliBodyNodeKind.MULTIBLOCK, parser);
                case RELATIONS -> mapStandaloneStructuredPage(page, PatchouliBodyNodeKind.RELATIONS, parser);
                case QUEST -> mapStandaloneStructuredPage(page, PatchouliBodyNodeKind.QUEST, parser);
                case COMPOSITE -> page.nodes();
                case TEXT -> parser.parse(page.title(), page.text());
                // The IMAGE node holds the page text and image locations as payload, and the text
                // is also parsed as body when non-blank, so the caption can appear twice.
                case IMAGE -> {
                    List<PatchouliBodyNode> nodes = new ArrayList<>();
                    parser.appendTitle(nodes, page.title());
                    if (!page.payload().isEmpty()) {
                        nodes.add(new PatchouliBodyNode(PatchouliBodyNodeKind.IMAGE, page.text(), page.payload()));
                    }
                    if (!page.text().isBlank()) {
                        nodes.addAll(parser.parseBody(page.text()));
                    }
                    yield List.copyOf(nodes);
                }
                case EMPTY -> List.of();
                case LINK -> parser.parse(page.title(), mergeSections(page.text(), page.url()));
                case NATIVE -> List.of(new PatchouliBodyNode(PatchouliBodyNodeKind.NATIVE_PAGE, "", List.of(), page.pageIndex()));
                case UNSUPPORTED -> List.of(new PatchouliBodyNode(PatchouliBodyNodeKind.UNSUPPORTED_PAGE,
                        WikiReaderScreenText.format(WikiReaderScreenText.BODY_UNSUPPORTED_PAGE, page.unsupportedType())));
            };
        }

        /**
         * Records copy the node list so callers cannot change it afterwards. A null list becomes
         * empty.
         */
        private record TemplateNodeExtractionResult(List<PatchouliBodyNode> nodes, boolean requiresNativeFallback) {
            private TemplateNodeExtractionResult {
                nodes = nodes == null ? List.of() : List.copyOf(nodes);
            }

            private static TemplateNodeExtractionResult structured(List<PatchouliBodyNode> nodes) {
                return new TemplateNodeExtractionResult(nodes, false);
            }
        }

        private record TemplateComponentMapping(List<PatchouliBodyNode> nodes, boolean requiresNativeFallback) {
            private TemplateComponentMapping {
                nodes = nodes == null ? List.of() : List.copyOf(nodes);
            }

            private static TemplateComponentMapping structured(List<PatchouliBodyNode> nodes) {
                return new TemplateComponentMapping(nodes, false);
            }

            /**
             * Marks the component as needing the page to fall back to native rendering when the
             * page has an index.
             */
            private static TemplateComponentMapping nativeFallback(List<PatchouliBodyNode> nodes) {
                return new TemplateComponentMapping(nodes, true);
            }
        }

        /**
         * With a payload, the page becomes an optional title plus one node of the given kind that
         * uses the page's display text. The body text is parsed into paragraphs only when there is
         * no payload.
         */
        private static List<PatchouliBodyNode> mapStandaloneStructuredPage(PatchouliRuntimePage page, PatchouliBodyNodeKind kind, PatchouliRichTextParser parser) {
            List<PatchouliBodyNode> nodes = new ArrayList<>();
            parser.appendTitle(nodes, page.title());
            if (!page.payload().isEmpty()) {
                nodes.add(new PatchouliBodyNode(kind, page.displayText(), page.payload()));
            } else if (!page.text().isBlank()) {
                nodes.addAll(parser.parseBody(page.text()));
            }
            return List.copyOf(nodes);
        }

        /**
         * Delegates with index -1, so structured data is always returned rather than a native
         * page.
         */
        private static PatchouliRuntimePage structuredPage(BookPage page) throws ReflectiveOperationException {
            return structuredPage(page, -1);
        }

        /**
         * Reads the title, body and JSON type once, then returns the first group of ids found, or
         * null when the page carries none of them.
         */
        private static PatchouliRuntimePage structuredPage(BookPage page, int pageIndex) throws ReflectiveOperationException {
            JsonObject sourceObject = readPageSourceObject(page);
            String title = readPageTitle(page);
            String bodyText = readPageBodyText(page, sourceObject);
            String sourceType = normalize(readSourceFieldText(sourceObject, "type"));

            // The first non-empty group wins, checked in this order: item, recipe, entity,
            // multiblock id, inline multiblock, related entries, trigger. Each group but the two
            // multiblock ones merges the JSON source and the reflected field, with JSON values
            // first; those two are read from the fields alone.
            List<String> itemIds = structuredValues(
                    readSourceFieldValues(sourceObject, "item"),
                    readOptionalFieldValues(page, "item")
            );
            if (!itemIds.isEmpty()) {
                // A positioned page whose JSON type is namespaced outside Patchouli is rendered
                // natively even though its item id was found.
                if (shouldPreferNativeStructuredPage(sourceType, pageIndex)) {
                    return PatchouliRuntimePage.nativePage(pageIndex);
                }
                return PatchouliRuntimePage.item(pageIndex, title, bodyText, itemIds);
            }

            List<String> recipeIds = structuredValues(
                    readSourceRecipeFieldValues(sourceObject, "recipeId"),
                    readSourceRecipeFieldValues(sourceObject, "recipe"),
                    readSourceRecipeFieldValues(sourceObject, "recipe1"),
                    readSourceRecipeFieldValues(sourceObject, "recipe2Id"),
                    readSourceRecipeFieldValues(sourceObject, "recipe2"),
                    readSourceRecipeFieldValues(sourceObject, "recipes"),
                    readSourceRecipeFieldValues(sourceObject, "recipes2"),
                    readOptionalRecipeFieldValues(page, "recipeId"),
                    readOptionalRecipeFieldValues(page, "recipe"),
                    readOptionalRecipeFieldValues(page, "recipe1"),
                    readOptionalRecipeFieldValues(page, "recipe2Id"),
                    readOptionalRecipeFieldValues(page, "recipe2"),
                    readOptionalRecipeFieldValues(page, "recipes"),
                    readOptionalRecipeFieldValues(page, "recipes2")
            );
            if (!recipeIds.isEmpty()) {
                if (shouldPreferNativeStructuredPage(sourceType, pageIndex)) {
                    return PatchouliRuntimePage.nativePage(pageIndex);
                }
                return PatchouliRuntimePage.recipe(pageIndex, title, bodyText, recipeIds);
            }

            List<String> entityIds = structuredValues(
                    readSourceFieldValues(sourceObject, "entityId"),
                    readOptionalFieldValues(page, "entityId")
            );
            if (!entityIds.isEmpty()) {
                if (shouldPreferNativeStructuredPage(sourceType, pageIndex)) {
                    return PatchouliRuntimePage.nativePage(pageIndex);
                }
                String entityName = firstNonBlank(
                        readSourceFieldText(sourceObject, "name"),
                        readOptionalField(page, "name")
                );
                // The entity's display name is appended below the body as a "Name: value" line.
                // For example, body "Hostile" and name "Zombie" give "Hostile\n\nName: Zombie".
                String entityText = mergeSections(bodyText, detailLine("Name", entityName));
                return PatchouliRuntimePage.entity(pageIndex, title, entityText, entityIds);
            }

            List<String> multiblockIds = structuredValues(readMultiblockFieldValues(page));
            if (!multiblockIds.isEmpty()) {
                // Multiblocks with a page index are always rendered natively, whatever the JSON
                // type. Only unpositioned pages keep the multiblock id as data.
                if (pageIndex >= 0) {
                    return PatchouliRuntimePage.nativePage(pageIndex);
                }
                return PatchouliRuntimePage.multiblock(pageIndex, title, bodyText, multiblockIds);
            }

            // An inline multiblock has no id, so its encoded size string stands in as the single
            // payload value.
            String inlineMultiblock = readInlineMultiblockValue(page);
            if (!inlineMultiblock.isBlank()) {
                if (pageIndex >= 0) {
                    return PatchouliRuntimePage.nativePage(pageIndex);
                }
                return PatchouliRuntimePage.multiblock(pageIndex, title, bodyText, List.of(inlineMultiblock));
            }

            List<String> relatedEntryIds = structuredValues(
                    readSourceFieldValues(sourceObject, "entries"),
                    readOptionalFieldValues(page, "entries")
            );
            if (!relatedEntryIds.isEmpty()) {
                if (shouldPreferNativeStructuredPage(sourceType, pageIndex)) {
                    return PatchouliRuntimePage.nativePage(pageIndex);
                }
                return PatchouliRuntimePage.relations(pageIndex, title, bodyText, relatedEntryIds);
            }

            List<String> triggerIds = structuredValues(
                    readSourceFieldValues(sourceObject, "trigger"),
                    readOptionalFieldValues(page, "trigger")
            );
            if (!triggerIds.isEmpty()) {
                if (shouldPreferNativeStructuredPage(sourceType, pageIndex)) {
                    return PatchouliRuntimePage.nativePage(pageIndex);
                }
                return PatchouliRuntimePage.quest(pageIndex, title, bodyText, triggerIds);
            }

            // Null tells callers that no structured data exists and that they should try the text
            // and fallback paths.
            return null;
        }

        /**
         * Native rendering is preferred only for a positioned page whose type contains a colon and
         * is not in the patchouli namespace. For example, "examplemod:recipe" at index 2 gives
         * true, while "patchouli:spotlight", "text" or index -1 give false.
         */
        private static boolean shouldPreferNativeStructuredPage(String sourceType, int pageIndex) {
            return pageIndex >= 0
                    && !sourceType.isBlank()
                    && sourceType.contains(":")
                    && !sourceType.startsWith("patchouli:");
        }

        private static PatchouliRuntimePage toComponentTextPage(BookPage page, PageWithText pageWithText) throws ReflectiveOperationException {
            return toComponentTextPage(page, pageWithText, -1);
        }

        /**
         * Merges the body with detail lines built from the page's other fields. If both are blank,
         * a line naming the page class stands in, so the page never shows empty.
         */
        private static PatchouliRuntimePage toComponentTextPage(BookPage page, PageWithText pageWithText, int pageIndex) throws ReflectiveOperationException {
            JsonObject sourceObject = readPageSourceObject(page);
            String title = readPageTitle(page);
            String text = readPageBodyText(page, sourceObject);
            String details = readPageDetails(page, title, text);
            String mergedText = mergeSections(text, details);
            return PatchouliRuntimePage.text(pageIndex, title, firstNonBlank(mergedText, componentFallback(page)));
        }

        private static PatchouliRuntimePage toComponentFallbackPage(BookPage page) throws ReflectiveOperationException {
            return toComponentFallbackPage(page, -1);
        }

        /**
         * Always includes the class-naming line between the body and the details. A page with a
         * blank title and blank merged text becomes native or unsupported, depending on whether it
         * has an index.
         */
        private static PatchouliRuntimePage toComponentFallbackPage(BookPage page, int pageIndex) throws ReflectiveOperationException {
            JsonObject sourceObject = readPageSourceObject(page);
            String title = readPageTitle(page);
            String bodyText = readPageBodyText(page, sourceObject);
            String details = readPageDetails(page, title, bodyText);
            String text = mergeSections(bodyText, mergeSections(componentFallback(page), details));
            if (title.isBlank() && text.isBlank()) {
                return pageIndex >= 0
                        ? PatchouliRuntimePage.nativePage(pageIndex)
                        : PatchouliRuntimePage.unsupported(page.getClass().getSimpleName());
            }
            return PatchouliRuntimePage.text(pageIndex, title, text);
        }

        /**
         * Unlike structuredPage, each labelled line prefers the reflected field over the JSON
         * value. Any value equal to the title or body is skipped. Lines are joined with single
         * newlines.
         */
        private static String readPageDetails(BookPage page, String title, String bodyText) throws ReflectiveOperationException {
            JsonObject sourceObject = readPageSourceObject(page);
            List<String> lines = new ArrayList<>();
            appendDetail(lines, "Item", firstNonBlank(readOptionalField(page, "item"), readSourceFieldText(sourceObject, "item")), title, bodyText);
            appendDetail(lines, "Entity", firstNonBlank(readOptionalField(page, "entityId"), readSourceFieldText(sourceObject, "entityId")), title, bodyText);
            appendDetail(lines, "Trigger", firstNonBlank(readOptionalField(page, "trigger"), readSourceFieldText(sourceObject, "trigger")), title, bodyText);
            appendDetail(lines, "Related entries", firstNonBlank(readOptionalField(page, "entries"), readSourceFieldText(sourceObject, "entries")), title, bodyText);
            appendDetail(lines, "Multiblock", readOptionalField(page, "multiblockId"), title, bodyText);
            appendDetail(lines, "Name", firstNonBlank(readOptionalField(page, "name"), readSourceFieldText(sourceObject, "name")), title, bodyText);
            appendGenericFieldDetails(lines, page, title, bodyText);
            return String.join("\n", lines);
        }

        /**
         * Trims the value and skips it when blank or when it equals the title or body, ignoring
         * case. For example, label "Name" and value " Zombie " give "Name: Zombie", unless the
         * title is "zombie".
         */
        private static void appendDetail(List<String> lines, String label, String value, String title, String bodyText) {
            String normalized = normalize(value);
            if (normalized.isBlank()) {
                return;
            }
            if (normalized.equalsIgnoreCase(normalize(title)) || normalized.equalsIgnoreCase(normalize(bodyText))) {
                return;
            }
            lines.add(label + ": " + normalized);
        }

        /**
         * Lists the page's remaining instance fields as "Field Name: value" lines. A line already
         * present, or one whose value equals the title or body, is skipped.
         */
        private static void appendGenericFieldDetails(List<String> lines, BookPage page, String title, String bodyText) throws ReflectiveOperationException {
            Set<String> ignoredFieldNames = Set.of(
                    "title", "heading", "text", "name", "item", "entityId", "trigger",
                    "recipeId", "recipe", "recipe1", "recipe2", "recipe2Id", "recipes",
                    "recipes2", "entries",
                    "multiblockId", "multiblockObj", "showVisualizeButton", "serializedMultiblock"
            );
            // Seeded with the labelled lines so that a generic line identical to one of them is
            // not added twice.
            Set<String> existingLines = new LinkedHashSet<>(lines);
            // The walk stops before BookPage, so fields declared on BookPage or its supertypes are
            // never listed. The ignored names are values already read by readPageTitle,
            // readPageDetails or structuredPage, or never shown.
            for (Class<?> current = page.getClass(); current != null && current != Object.class && current != BookPage.class; current = current.getSuperclass()) {
                for (Field field : current.getDeclaredFields()) {
                    if (field.isSynthetic() || Modifier.isStatic(field.getModifiers()) || ignoredFieldNames.contains(field.getName())) {
                        continue;
                    }
                    // setAccessible can throw at runtime for fields it cannot open. That exception
                    // is not a ReflectiveOperationException, so toRuntimePage's catch does not
                    // cover it.
                    field.setAccessible(true);
                    String value = normalize(readDisplayText(field.get(page)));
                    if (value.isBlank() || value.equalsIgnoreCase(normalize(title)) || value.equalsIgnoreCase(normalize(bodyText))) {
                        continue;
                    }
                    String line = humanizeFieldName(field.getName()) + ": " + value;
                    if (existingLines.add(line)) {
                        lines.add(line);
                    }
                }
            }
        }

        /**
         * Joins two trimmed sections with a blank line, or returns whichever one is non-blank. For
         * example, "A" and "B" give "A\n\nB", while "" and " B " give "B".
         */
        private static String mergeSections(String primary, String secondary) {
            if (primary == null || primary.isBlank()) {
                return normalize(secondary);
            }
            if (secondary == null || secondary.isBlank()) {
                return normalize(primary);
            }
            return normalize(primary) + "\n\n" + normalize(secondary);
        }

        /**
         * The page class's simple name is formatted into the component-page message.
         */
        private static String componentFallback(BookPage page) {
            return WikiReaderScreenText.format(WikiReaderScreenText.BODY_COMPONENT_PAGE, page.getClass().getSimpleName());
        }

        /**
         * Flattens the groups in order, trims each value, drops blanks and removes exact
         * duplicates while keeping the first occurrence. For example, ["a:b", " a:b ", ""] and
         * ["c:d"] give ["a:b", "c:d"].
         */
        @SafeVarargs
        private static List<String> structuredValues(List<String>... valueGroups) {
            Set<String> resolved = new LinkedHashSet<>();
            for (List<String> valueGroup : valueGroups) {
                if (valueGroup == null || valueGroup.isEmpty()) {
                    continue;
                }
                for (String value : valueGroup) {
                    String normalized = normalize(value);
                    if (!normalized.isBlank()) {
                        resolved.add(normalized);
                    }
                }
            }
            return List.copyOf(resolved);
        }

        /**
         * Gives "Label: value", or an empty string when the value is blank, so mergeSections
         * leaves the body alone.
         */
        private static String detailLine(String label, String value) {
            String normalized = normalize(value);
            return normalized.isBlank() ? "" : label + ": " + normalized;
        }

        /**
         * For a PageMultiblock, the live multiblock object is tried first, then the serialized
         * form. Once a serialized value exists its encoding is returned even if blank. Other page
         * types look for fields with the same names through findField.
         */
        private static String readInlineMultiblockValue(BookPage page) throws ReflectiveOperationException {
            if (page instanceof PageMultiblock pageMultiblock) {
                String fromDirectObject = encodeInlineMultiblock(readPageMultiblockObject(pageMultiblock));
                if (!fromDirectObject.isBlank()) {
                    return fromDirectObject;
                }
                Object serializedMultiblock = readPageMultiblockSerializedMultiblock(pageMultiblock);
                if (serializedMultiblock != null) {
                    return encodeSerializedMultiblock(serializedMultiblock);
                }
            }
            String fromObject = encodeInlineMultiblock(readOptionalRawField(page, "multiblockObj"));
            if (!fromObject.isBlank()) {
                return fromObject;
            }
            Object serializedMultiblock = readOptionalRawField(page, "serializedMultiblock");
            return encodeSerializedMultiblock(serializedMultiblock);
        }

        /**
         * Converts through a public toMultiblock method. Any failure, including a missing method
         * or an exception in the conversion, gives an empty string.
         */
        private static String encodeSerializedMultiblock(Object serializedMultiblock) {
            if (serializedMultiblock == null) {
                return "";
            }
            try {
                Method toMultiblock = serializedMultiblock.getClass().getMethod("toMultiblock");
                return encodeInlineMultiblock(toMultiblock.invoke(serializedMultiblock));
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return "";
            }
        }

        private static String encodeInlineMultiblock(Object multiblock) throws ReflectiveOperationException {
            if (multiblock == null) {
                return "";
            }
            // Only public methods are found. A multiblock without public getSize, getX, getY or
            // getZ throws, and that failure reaches toRuntimePage's catch, or becomes "" when the
            // call comes through encodeSerializedMultiblock.
            Method getSize = multiblock.getClass().getMethod("getSize");
            Object size = getSize.invoke(multiblock);
            if (size == null) {
                return "";
            }
            int sizeX = readInt(size, "getX");
            int sizeY = readInt(size, "getY");
            int sizeZ = readInt(size, "getZ");
            // The encoded form keeps only the bounding size. For example, a 3 by 4 by 5 structure
            // gives "inline:3:4:5".
            return "inline:" + sizeX + ":" + sizeY + ":" + sizeZ;
        }

        /**
         * Calls a public no-argument method. A non-numeric result gives 1, and numbers below 1 are
         * raised to 1, so 0 or -2 become 1.
         */
        private static int readInt(Object target, String methodName) throws ReflectiveOperationException {
            Method method = target.getClass().getMethod(methodName);
            Object value = method.invoke(target);
            return value instanceof Number number ? Math.max(1, number.intValue()) : 1;
        }

        /**
         * These readers share one pattern: an accessor method if present, else the reflected
         * field, and the value is resolved to display text.
         */
        private static String readPageTextTitle(PageText pageText) throws ReflectiveOperationException {
            return readAccessorDisplayText(pageText, ACCESSOR_TITLE, PAGE_TEXT_TITLE);
        }

        private static String readImageTitle(PageImage pageImage) throws ReflectiveOperationException {
            return readAccessorDisplayText(pageImage, ACCESSOR_TITLE, PAGE_IMAGE_TITLE);
        }

        private static String readLinkText(PageLink pageLink) throws ReflectiveOperationException {
            return readAccessorDisplayText(pageLink, ACCESSOR_LINK_TEXT, PAGE_LINK_LINK_TEXT);
        }

        private static String readLinkUrl(PageLink pageLink) throws ReflectiveOperationException {
            return readAccessorDisplayText(pageLink, ACCESSOR_URL, PAGE_LINK_URL);
        }

        private static List<String> readImages(PageImage pageImage) throws ReflectiveOperationException {
            // A value that is not a ResourceLocation array makes this cast throw
            // ClassCastException, which is not caught by toRuntimePage's reflective catch.
            ResourceLocation[] images = (ResourceLocation[]) readAccessorValue(pageImage, ACCESSOR_IMAGES, PAGE_IMAGE_IMAGES);
            if (images == null || images.length == 0) {
                return List.of();
            }
            List<String> values = new ArrayList<>();
            for (ResourceLocation image : images) {
                // Null entries stay as empty strings, so the list keeps the same positions as the
                // array.
                values.add(image == null ? "" : image.toString());
            }
            return List.copyOf(values);
        }

        private static String readPageText(PageWithText page) throws ReflectiveOperationException {
            return readAccessorDisplayText(page, ACCESSOR_TEXT, PAGE_WITH_TEXT_TEXT);
        }

        /**
         * The text with its Patchouli markup kept, for the rich-text parser.
         */
        private static String readRawPageText(PageWithText page) throws ReflectiveOperationException {
            Object value = readAccessorValue(page, ACCESSOR_TEXT, PAGE_WITH_TEXT_TEXT);
            // A Patchouli variable gives its raw string with markup kept. Any other value goes
            // through the display reader, which resolves and trims it.
            return value instanceof IVariable variable ? variable.asString("") : readDisplayText(value);
        }

        /**
         * Reads a variable field and resolves its string. A null variable gives an empty string.
         */
        private static String readVariableString(Field field, Object target) throws ReflectiveOperationException {
            IVariable variable = (IVariable) field.get(target);
            return variable == null ? "" : WikiReaderScreenText.resolveText(variable.asString(""));
        }

        /**
         * Turns a null field value into an empty string and joins any collection with commas.
         */
        private static String readString(Field field, Object target) throws ReflectiveOperationException {
            Object value = field.get(target);
            return value == null ? "" : readDisplayText(value);
        }

        /**
         * The fallback is returned even when it is itself blank or null, so callers may still get
         * a blank result.
         */
        private static String firstNonBlank(String primary, String fallback) {
            return primary != null && !primary.isBlank() ? primary : fallback;
        }

        private static JsonObject readPageSourceObject(BookPage page) {
            return page == null ? null : page.sourceObject;
        }

        /**
         * A non-blank JSON "text" wins over the page's text field. Pages without a text field fall
         * back to an empty string.
         */
        private static String readPageBodyText(BookPage page, JsonObject sourceObject) throws ReflectiveOperationException {
            String sourceText = readSourceFieldText(sourceObject, "text");
            if (!sourceText.isBlank()) {
                return sourceText;
            }
            if (page instanceof PageWithText pageWithText) {
                return readPageText(pageWithText);
            }
            return "";
        }

        /**
         * Tries the known title fields of text, image and multiblock pages, then any field named
         * title, heading or name, then a public getTitle(boolean) method, and finally the JSON
         * title, heading or name keys.
         */
        private static String readPageTitle(BookPage page) throws ReflectiveOperationException {
            if (page instanceof PageText pageText) {
                String title = readPageTextTitle(pageText);
                if (!title.isBlank()) {
                    return title;
                }
            }
            if (page instanceof PageImage pageImage) {
                String title = readImageTitle(pageImage);
                if (!title.isBlank()) {
                    return title;
                }
            }
            if (page instanceof PageMultiblock pageMultiblock) {
                String title = readDisplayText(readAccessorValue(pageMultiblock, ACCESSOR_NAME, PAGE_MULTIBLOCK_NAME));
                if (!title.isBlank()) {
                    return title;
                }
            }
            String fieldValue = firstNonBlank(
                    readOptionalField(page, "title"),
                    firstNonBlank(readOptionalField(page, "heading"), readOptionalField(page, "name"))
            );
            if (!fieldValue.isBlank()) {
                return fieldValue;
            }

            try {
                // Only a missing method is caught. If the method exists but throws, the exception
                // reaches toRuntimePage's handler and the page becomes a placeholder.
                Method method = page.getClass().getMethod("getTitle", boolean.class);
                String resolved = readDisplayText(method.invoke(page, false));
                if (!resolved.isBlank()) {
                    return resolved;
                }
            } catch (NoSuchMethodException ignored) {
                // Fall back to JSON source when the renderer-specific method is absent.
            }

            return readSourceFieldText(readPageSourceObject(page), "title", "heading", "name");
        }

        /**
         * A PageMultiblock's id field gives a single value when set. Other pages, or a null id,
         * fall back to any field named multiblockId.
         */
        private static List<String> readMultiblockFieldValues(BookPage page) throws ReflectiveOperationException {
            if (page instanceof PageMultiblock pageMultiblock) {
                ResourceLocation multiblockId = (ResourceLocation) readAccessorValue(pageMultiblock, ACCESSOR_MULTIBLOCK_ID, PAGE_MULTIBLOCK_ID);
                if (multiblockId != null) {
                    return List.of(multiblockId.toString());
                }
            }
            return readOptionalFieldValues(page, "multiblockId");
        }

        private static Object readPageMultiblockObject(PageMultiblock pageMultiblock) throws ReflectiveOperationException {
            return readAccessorValue(pageMultiblock, ACCESSOR_MULTIBLOCK_OBJECT, PAGE_MULTIBLOCK_OBJECT);
        }

        private static Object readPageMultiblockSerializedMultiblock(PageMultiblock pageMultiblock) throws ReflectiveOperationException {
            return readAccessorValue(pageMultiblock, ACCESSOR_SERIALIZED_MULTIBLOCK, PAGE_MULTIBLOCK_SERIALIZED_MULTIBLOCK);
        }

        /**
         * Any value that is not a List gives no components, so a template whose components cannot
         * be read produces no template nodes.
         */
        private static List<TemplateComponent> readTemplateComponents(BookTemplate template) throws ReflectiveOperationException {
            Object value = readAccessorValue(template, ACCESSOR_COMPONENTS, BOOK_TEMPLATE_COMPONENTS);
            if (value instanceof List<?> components) {
                return (List<TemplateComponent>) components;
            }
            return List.of();
        }

        private static BookTemplate readPageTemplate(PageTemplate page) throws ReflectiveOperationException {
            return (BookTemplate) readAccessorValue(page, ACCESSOR_TEMPLATE, PAGE_TEMPLATE_TEMPLATE);
        }

        private static IComponentProcessor readTemplateProcessor(BookTemplate template) throws ReflectiveOperationException {
            return (IComponentProcessor) readAccessorValue(template, ACCESSOR_PROCESSOR, BOOK_TEMPLATE_PROCESSOR);
        }

        private static String readTemplateHeaderText(ComponentHeader component) throws ReflectiveOperationException {
            return firstNonBlank(
                    readAccessorDisplayText(component, ACCESSOR_ACTUAL_TEXT, COMPONENT_HEADER_ACTUAL_TEXT),
                    readSourceFieldText(component.sourceObject, "text", "title", "heading")
            );
        }

        private static String readTemplateText(ComponentText component) throws ReflectiveOperationException {
            return firstNonBlank(
                    readAccessorDisplayText(component, ACCESSOR_ACTUAL_TEXT, COMPONENT_TEXT_ACTUAL_TEXT),
                    readSourceFieldText(component.sourceObject, "text")
            );
        }

        /**
         * Anything other than an ItemStack array, including null, gives an empty array, so the
         * item reader sees no stacks.
         */
        private static ItemStack[] readTemplateItemStacks(ComponentItemStack component) throws ReflectiveOperationException {
            Object value = readAccessorValue(component, ACCESSOR_ITEMS, COMPONENT_ITEM_STACK_ITEMS);
            return value instanceof ItemStack[] items ? items : new ItemStack[0];
        }

        /**
         * Each tooltip variable can expand to several lines. With no variables, or all of them
         * blank, the JSON tooltip or text key is used instead.
         */
        private static String readTemplateTooltipText(ComponentTooltip component) {
            if (component.tooltipRaw == null || component.tooltipRaw.length == 0) {
                return readSourceFieldText(component.sourceObject, "tooltip", "text");
            }
            List<String> lines = new ArrayList<>();
            for (IVariable tooltip : component.tooltipRaw) {
                lines.addAll(readDisplayValues(tooltip));
            }
            return lines.isEmpty()
                    ? readSourceFieldText(component.sourceObject, "tooltip", "text")
                    : String.join("\n", lines);
        }

        /**
         * A caption comes from title-like keys first, then from text or description. Only the JSON
         * source is read, never fields.
         */
        private static String readTemplateComponentCaption(TemplateComponent component) {
            return firstNonBlank(
                    readSourceFieldText(component.sourceObject, "title", "heading", "name", "caption"),
                    readSourceFieldText(component.sourceObject, "text", "description")
            );
        }

        /**
         * Returns the first non-blank value among the named fields, searched through the
         * callback's class hierarchy. A null callback or no matching field gives an empty string.
         */
        private static String readCallbackText(Object callback, String... fieldNames) throws ReflectiveOperationException {
            if (callback == null) {
                return "";
            }
            for (String fieldName : fieldNames) {
                Field field = findField(callback.getClass(), fieldName);
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                String value = readDisplayText(field.get(callback));
                if (!value.isBlank()) {
                    return value;
                }
            }
            return "";
        }

        /**
         * Recipe fields are resolved to ids through readRecipeValues, which follows getters and id
         * fields on recipe objects.
         */
        private static List<String> readCallbackRecipeValues(Object callback) throws ReflectiveOperationException {
            if (callback == null) {
                return List.of();
            }
            return structuredValues(readObjectRecipeFieldValues(callback, "recipeId", "recipe", "recipe1", "recipe2", "recipes", "recipes2"));
        }

        private static List<String> readCallbackEntityValues(Object callback) throws ReflectiveOperationException {
            if (callback == null) {
                return List.of();
            }
            return structuredValues(readObjectDisplayFieldValues(callback, "entity", "entityId"));
        }

        private static List<String> readCallbackImageValues(Object callback) throws ReflectiveOperationException {
            if (callback == null) {
                return List.of();
            }
            return structuredValues(readObjectDisplayFieldValues(callback, "image", "images", "texture", "icon"));
        }

        /**
         * Item-like fields go through the stack reader, which converts stacks and ingredients to
         * registry ids. The itemId fields are read as plain display values. The set keeps the
         * first occurrence of each.
         */
        private static List<String> readCallbackItemValues(Object callback) throws ReflectiveOperationException {
            if (callback == null) {
                return List.of();
            }
            Set<String> values = new LinkedHashSet<>();
            values.addAll(readObjectItemFieldValues(callback, "item", "items", "stack", "stacks", "ingredient", "ingredients"));
            values.addAll(readObjectDisplayFieldValues(callback, "itemId", "itemIds"));
            return List.copyOf(values);
        }

        /**
         * Unlike appendGenericFieldDetails, this walks every superclass up to Object and does not
         * filter by title, body or duplicates. Each non-blank field gives a "Field Name: value"
         * line.
         */
        private static String readTemplateComponentDetails(Object target, Set<String> ignoredFieldNames) throws ReflectiveOperationException {
            if (target == null) {
                return "";
            }
            List<String> lines = new ArrayList<>();
            for (Class<?> current = target.getClass(); current != null && current != Object.class; current = current.getSuperclass()) {
                for (Field field : current.getDeclaredFields()) {
                    if (field.isSynthetic() || Modifier.isStatic(field.getModifiers()) || ignoredFieldNames.contains(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    String value = normalize(readDisplayText(field.get(target)));
                    if (!value.isBlank()) {
                        lines.add(humanizeFieldName(field.getName()) + ": " + value);
                    }
                }
            }
            return String.join("\n", lines);
        }

        /**
         * A field missing from the whole hierarchy gives an empty string. Access failures on a
         * field that exists still throw.
         */
        private static String readOptionalField(Object target, String fieldName) throws ReflectiveOperationException {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) {
                return "";
            }
            field.setAccessible(true);
            return readDisplayText(field.get(target));
        }

        /**
         * Same lookup as readOptionalField, but keeps each value separate instead of joining them
         * with commas.
         */
        private static List<String> readOptionalFieldValues(Object target, String fieldName) throws ReflectiveOperationException {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) {
                return List.of();
            }
            field.setAccessible(true);
            return readDisplayValues(field.get(target));
        }

        /**
         * Returns the values of the first key that has any, joined with ", ". For example,
         * {"title": "", "heading": "Ores"} gives "Ores", because the blank title yields no values.
         */
        private static String readSourceFieldText(JsonObject sourceObject, String... fieldNames) {
            for (String fieldName : fieldNames) {
                List<String> values = readSourceFieldValues(sourceObject, fieldName);
                if (!values.isEmpty()) {
                    return String.join(", ", values);
                }
            }
            return "";
        }

        /**
         * A null object, a blank name or an absent key gives an empty list. A JSON null value also
         * gives empty through readJsonDisplayValues.
         */
        private static List<String> readSourceFieldValues(JsonObject sourceObject, String fieldName) {
            if (sourceObject == null || fieldName == null || fieldName.isBlank() || !sourceObject.has(fieldName)) {
                return List.of();
            }
            return readJsonDisplayValues(sourceObject.get(fieldName));
        }

        /**
         * Like readSourceFieldValues, but object values give only their id-like keys, not names or
         * text.
         */
        private static List<String> readSourceRecipeFieldValues(JsonObject sourceObject, String fieldName) {
            if (sourceObject == null || fieldName == null || fieldName.isBlank() || !sourceObject.has(fieldName)) {
                return List.of();
            }
            return readJsonRecipeValues(sourceObject.get(fieldName));
        }

        /**
         * A fresh visited map is used for each field, so cycle tracking does not carry across
         * fields.
         */
        private static List<String> readOptionalRecipeFieldValues(Object target, String fieldName) throws ReflectiveOperationException {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) {
                return List.of();
            }
            field.setAccessible(true);
            return readRecipeValues(field.get(target), new IdentityHashMap<>());
        }

        /**
         * Returns the raw field value with no conversion, or null when no class in the hierarchy
         * declares the field.
         */
        private static Object readOptionalRawField(Object target, String fieldName) throws ReflectiveOperationException {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            return field.get(target);
        }

        /**
         * Checks declared fields class by class from the given type upward, excluding Object. The
         * nearest declaration wins, so a subclass field hides a superclass field of the same name.
         */
        private static Field findField(Class<?> type, String fieldName) {
            Class<?> current = type;
            while (current != null && current != Object.class) {
                try {
                    return current.getDeclaredField(fieldName);
                } catch (NoSuchFieldException ignored) {
                    current = current.getSuperclass();
                }
            }
            return null;
        }

        /**
         * Same nearest-first walk as findField, but for declared methods of any visibility that
         * match the parameter types.
         */
        private static Method findMethod(Class<?> type, String methodName, Class<?>... parameterTypes) {
            Class<?> current = type;
            while (current != null && current != Object.class) {
                try {
                    return current.getDeclaredMethod(methodName, parameterTypes);
                } catch (NoSuchMethodException ignored) {
                    current = current.getSuperclass();
                }
            }
            return null;
        }

        private static String readAccessorDisplayText(Object target, String accessorMethod, Field fallbackField) throws ReflectiveOperationException {
            return readDisplayText(readAccessorValue(target, accessorMethod, fallbackField));
        }

        /**
         * The accessor's value is used only when it is non-null. A null result falls back to the
         * field, which must belong to the target's class or a superclass of it.
         */
        private static Object readAccessorValue(Object target, String accessorMethod, Field fallbackField) throws ReflectiveOperationException {
            Object accessorValue = invokeAccessor(target, accessorMethod);
            return accessorValue != null ? accessorValue : fallbackField.get(target);
        }

        /**
         * getMethod finds public methods only. A missing method gives null, but an exception
         * thrown inside the accessor propagates as an InvocationTargetException.
         */
        private static Object invokeAccessor(Object target, String accessorMethod) throws ReflectiveOperationException {
            try {
                Method method = target.getClass().getMethod(accessorMethod);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {
                return null;
            }
        }

        private static Object invokeOptionalMethod(Object target, String methodName) {
            return invokeOptionalMethod(target, methodName, new Class<?>[0]);
        }

        /**
         * Any lookup or invocation failure, checked or runtime, gives null. An Optional result is
         * unwrapped to its value or null.
         */
        private static Object invokeOptionalMethod(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
            Method method = findMethod(target.getClass(), methodName, parameterTypes);
            if (method == null) {
                return null;
            }
            try {
                method.setAccessible(true);
                return unwrapOptional(method.invoke(target, args));
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return null;
            }
        }

        private static Object unwrapOptional(Object value) {
            if (value instanceof Optional<?> optional) {
                return optional.orElse(null);
            }
            return value;
        }

        /**
         * Multiple values are joined with ", ". For example, a list of two components reading
         * "Iron" and "Gold" gives "Iron, Gold".
         */
        private static String readDisplayText(Object value) {
            return String.join(", ", readDisplayValues(value));
        }

        /**
         * Checks the value in this order: Patchouli variable, text component, Iterable, array, and
         * finally toString. Collections and arrays are flattened recursively. Every leaf is
         * trimmed and resolved, and blank leaves are dropped.
         */
        private static List<String> readDisplayValues(Object value) {
            if (value == null) {
                return List.of();
            }
            if (value instanceof IVariable variable) {
                return readVariableDisplayValues(variable);
            }
            if (value instanceof Component component) {
                return singleDisplayValue(component.getString());
            }
            if (value instanceof Iterable<?> iterable) {
                List<String> values = new ArrayList<>();
                for (Object element : iterable) {
                    values.addAll(readDisplayValues(element));
                }
                return List.copyOf(values);
            }
            if (value.getClass().isArray()) {
                List<String> values = new ArrayList<>();
                for (int index = 0; index < Array.getLength(value); index++) {
                    values.addAll(readDisplayValues(Array.get(value, index)));
                }
                return List.copyOf(values);
            }
            return singleDisplayValue(value.toString());
        }

        /**
         * Tries the variable's JSON form, then a raw JSON element, then any other raw value, and
         * only then its string form. If asString throws a runtime exception, no values are
         * returned.
         */
        private static List<String> readVariableDisplayValues(IVariable variable) {
            JsonElement jsonValue = readVariableJsonValue(variable);
            if (jsonValue != null) {
                List<String> values = readJsonDisplayValues(jsonValue);
                if (!values.isEmpty()) {
                    return values;
                }
            }
            Object rawValue = readVariableRawValue(variable);
            if (rawValue instanceof JsonElement jsonElement) {
                List<String> values = readJsonDisplayValues(jsonElement);
                if (!values.isEmpty()) {
                    return values;
                }
            }
            // Skipping a raw value that is the variable itself stops readDisplayValues from
            // looping back into this method.
            if (rawValue != null && rawValue != variable) {
                List<String> values = readDisplayValues(rawValue);
                if (!values.isEmpty()) {
                    return values;
                }
            }
            try {
                return singleDisplayValue(variable.asString(""));
            } catch (RuntimeException ignored) {
                return List.of();
            }
        }

        /**
         * Tries a public or declared asJson method, then as(Class) with JsonElement, JsonObject
         * and Object in turn, and finally a raw value that is already a JsonElement.
         */
        private static JsonElement readVariableJsonValue(IVariable variable) {
            Object directJson = invokeOptionalMethod(variable, "asJson");
            if (directJson instanceof JsonElement jsonElement) {
                return jsonElement;
            }
            for (Class<?> requestedType : List.of(JsonElement.class, JsonObject.class, Object.class)) {
                Object value = invokeOptionalMethod(variable, "as", new Class<?>[] { Class.class }, requestedType);
                if (value instanceof JsonElement requestedJson) {
                    return requestedJson;
                }
            }
            Object rawValue = readVariableRawValue(variable);
            return rawValue instanceof JsonElement rawJson ? rawJson : null;
        }

        /**
         * Tries the methods unwrap, getRaw and raw in turn, then falls back to the first instance
         * field holding a simple value.
         */
        private static Object readVariableRawValue(IVariable variable) {
            Object rawValue = invokeOptionalMethod(variable, "unwrap");
            if (rawValue != null) {
                return rawValue;
            }
            rawValue = invokeOptionalMethod(variable, "getRaw");
            if (rawValue != null) {
                return rawValue;
            }
            rawValue = invokeOptionalMethod(variable, "raw");
            if (rawValue != null) {
                return rawValue;
            }
            return findReadableFieldValue(variable);
        }

        /**
         * Returns the first non-static field, subclass fields first, whose value is JSON, text, a
         * number, a boolean, a component or a resource location. Fields that cannot be read are
         * skipped.
         */
        private static Object findReadableFieldValue(Object target) {
            for (Class<?> current = target.getClass(); current != null && current != Object.class; current = current.getSuperclass()) {
                for (Field field : current.getDeclaredFields()) {
                    if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        Object value = unwrapOptional(field.get(target));
                        if (value != null
                                && value != target
                                && (value instanceof JsonElement
                                || value instanceof CharSequence
                                || value instanceof Number
                                || value instanceof Boolean
                                || value instanceof Component
                                || value instanceof ResourceLocation)) {
                            return value;
                        }
                    } catch (ReflectiveOperationException | RuntimeException ignored) {
                    }
                }
            }
            return null;
        }

        /**
         * Arrays are flattened and primitives are read as strings. For objects, the values of
         * every listed key are collected in key order, not just the first key found. For example,
         * {"item": "minecraft:stone", "name": "Stone"} gives both values. An object with none of
         * the keys gives its JSON text.
         */
        private static List<String> readJsonDisplayValues(JsonElement value) {
            if (value == null || value.isJsonNull()) {
                return List.of();
            }
            if (value.isJsonArray()) {
                List<String> values = new ArrayList<>();
                for (JsonElement element : value.getAsJsonArray()) {
                    values.addAll(readJsonDisplayValues(element));
                }
                return List.copyOf(values);
            }
            if (value.isJsonPrimitive()) {
                return singleDisplayValue(value.getAsString());
            }
            if (value.isJsonObject()) {
                JsonObject object = value.getAsJsonObject();
                List<String> preferredValues = structuredValues(
                        readSourceFieldValues(object, "id"),
                        readSourceFieldValues(object, "recipeId"),
                        readSourceFieldValues(object, "recipe"),
                        readSourceFieldValues(object, "item"),
                        readSourceFieldValues(object, "name"),
                        readSourceFieldValues(object, "title"),
                        readSourceFieldValues(object, "heading"),
                        readSourceFieldValues(object, "label"),
                        readSourceFieldValues(object, "description"),
                        readSourceFieldValues(object, "tooltip"),
                        readSourceFieldValues(object, "text")
                );
                if (!preferredValues.isEmpty()) {
                    return preferredValues;
                }
            }
            return singleDisplayValue(value.toString());
        }

        /**
         * Narrower than readJsonDisplayValues: only id-style keys are read, so a recipe object's
         * name or text never becomes a recipe id.
         */
        private static List<String> readJsonRecipeValues(JsonElement value) {
            if (value == null || value.isJsonNull()) {
                return List.of();
            }
            if (value.isJsonArray()) {
                List<String> values = new ArrayList<>();
                for (JsonElement element : value.getAsJsonArray()) {
                    values.addAll(readJsonRecipeValues(element));
                }
                return List.copyOf(values);
            }
            if (value.isJsonPrimitive()) {
                return singleDisplayValue(value.getAsString());
            }
            if (value.isJsonObject()) {
                JsonObject object = value.getAsJsonObject();
                List<String> preferredValues = structuredValues(
                        readSourceFieldValues(object, "id"),
                        readSourceFieldValues(object, "recipeId"),
                        readSourceFieldValues(object, "recipe"),
                        readSourceFieldValues(object, "registryName")
                );
                if (!preferredValues.isEmpty()) {
                    return preferredValues;
                }
            }
            return singleDisplayValue(value.toString());
        }

        /**
         * Strings, locations, variables and components are read directly. Other objects are first
         * marked in the identity map, so a cycle such as a recipe whose holder points back to it
         * ends with an empty result instead of endless recursion.
         */
        private static List<String> readRecipeValues(Object value, IdentityHashMap<Object, Boolean> visited) {
            if (value == null) {
                return List.of();
            }
            if (value instanceof Optional<?> optional) {
                return optional.map(entry -> readRecipeValues(entry, visited)).orElseGet(List::of);
            }
            if (value instanceof Iterable<?> iterable) {
                List<String> values = new ArrayList<>();
                for (Object element : iterable) {
                    values.addAll(readRecipeValues(element, visited));
                }
                return List.copyOf(values);
            }
            if (value.getClass().isArray()) {
                List<String> values = new ArrayList<>();
                for (int index = 0; index < Array.getLength(value); index++) {
                    values.addAll(readRecipeValues(Array.get(value, index), visited));
                }
                return List.copyOf(values);
            }
            if (value instanceof CharSequence || value instanceof ResourceLocation || value instanceof IVariable || value instanceof Component) {
                return readDisplayValues(value);
            }
            if (visited.put(value, Boolean.TRUE) != null) {
                return List.of();
            }

            // Getter methods are tried before fields, and the first one that gives values wins. An
            // object with neither falls back to its display text.
            List<String> idValues = referenceValues(value, visited, "getId", "id", "getRecipeId", "recipeId", "getRegistryName");
            if (!idValues.isEmpty()) {
                return idValues;
            }
            List<String> fieldValues = referenceFieldValues(value, visited, "id", "recipeId", "registryName");
            if (!fieldValues.isEmpty()) {
                return fieldValues;
            }
            return readDisplayValues(value);
        }

        /**
         * Only public methods are found. A method that returns its own receiver is skipped, and
         * any exception just moves on to the next name.
         */
        private static List<String> referenceValues(Object value, IdentityHashMap<Object, Boolean> visited, String... methodNames) {
            for (String methodName : methodNames) {
                try {
                    Method method = value.getClass().getMethod(methodName);
                    if (method.getParameterCount() != 0) {
                        continue;
                    }
                    Object resolved = method.invoke(value);
                    if (resolved == value) {
                        continue;
                    }
                    List<String> values = readRecipeValues(resolved, visited);
                    if (!values.isEmpty()) {
                        return values;
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
            return List.of();
        }

        /**
         * Works like referenceValues but reads fields found through findField. A field holding the
         * object itself is skipped, and access failures are ignored.
         */
        private static List<String> referenceFieldValues(Object value, IdentityHashMap<Object, Boolean> visited, String... fieldNames) {
            for (String fieldName : fieldNames) {
                Field field = findField(value.getClass(), fieldName);
                if (field == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object resolved = field.get(value);
                    if (resolved == value) {
                        continue;
                    }
                    List<String> values = readRecipeValues(resolved, visited);
                    if (!values.isEmpty()) {
                        return values;
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
            return List.of();
        }

        /**
         * Values from all named fields are combined in field order, with duplicates removed.
         * Missing fields are skipped.
         */
        private static List<String> readObjectDisplayFieldValues(Object target, String... fieldNames) throws ReflectiveOperationException {
            Set<String> values = new LinkedHashSet<>();
            for (String fieldName : fieldNames) {
                Field field = findField(target.getClass(), fieldName);
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                values.addAll(readDisplayValues(field.get(target)));
            }
            return List.copyOf(values);
        }

        private static List<String> readObjectRecipeFieldValues(Object target, String... fieldNames) throws ReflectiveOperationException {
            Set<String> values = new LinkedHashSet<>();
            for (String fieldName : fieldNames) {
                Field field = findField(target.getClass(), fieldName);
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                values.addAll(readRecipeValues(field.get(target), new IdentityHashMap<>()));
            }
            return List.copyOf(values);
        }

        private static List<String> readObjectItemFieldValues(Object target, String... fieldNames) throws ReflectiveOperationException {
            Set<String> values = new LinkedHashSet<>();
            for (String fieldName : fieldNames) {
                Field field = findField(target.getClass(), fieldName);
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                values.addAll(readItemStackValues(field.get(target), new IdentityHashMap<>()));
            }
            return List.copyOf(values);
        }

        /**
         * The trimmed value is resolved, and a blank result gives an empty list rather than a list
         * holding an empty string.
         */
        private static List<String> singleDisplayValue(String value) {
            String resolved = WikiReaderScreenText.resolveText(value == null ? "" : value.trim());
            return resolved.isBlank() ? List.of() : List.of(resolved);
        }

        /**
         * Stacks give their registry id, and ingredients are expanded through the call below and
         * read again. Collections and arrays are flattened. Other objects are probed through
         * item-like getters and then fields, guarded against cycles by the identity map.
         */
        private static List<String> readItemStackValues(Object value, IdentityHashMap<Object, Boolean> visited) {
            if (value == null) {
                return List.of();
            }
            if (value instanceof Optional<?> optional) {
                return optional.map(entry -> readItemStackValues(entry, visited)).orElseGet(List::of);
            }
            if (value instanceof ItemStack stack) {
                ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
                // When the registry lookup gives null, the stack contributes no value.
                return itemId == null ? List.of() : List.of(itemId.toString());
            }
            if (value instanceof Ingredient ingredient) {
                return readItemStackValues(ingredient.m_43908_(), visited);
            }
            if (value instanceof Iterable<?> iterable) {
                List<String> values = new ArrayList<>();
                for (Object entry : iterable) {
                    values.addAll(readItemStackValues(entry, visited));
                }
                return List.copyOf(values);
            }
            if (value.getClass().isArray()) {
                List<String> values = new ArrayList<>();
                for (int index = 0; index < Array.getLength(value); index++) {
                    values.addAll(readItemStackValues(Array.get(value, index), visited));
                }
                return List.copyOf(values);
            }
            if (value instanceof ResourceLocation || value instanceof CharSequence || value instanceof IVariable || value instanceof Component) {
                return readDisplayValues(value);
            }
            // Objects reached a second time give nothing, which ends recursion through objects
            // that refer back to themselves.
            if (visited.put(value, Boolean.TRUE) != null) {
                return List.of();
            }

            for (String methodName : List.of("getItem", "item", "getStack", "stack", "getIngredient")) {
                try {
                    Method method = value.getClass().getMethod(methodName);
                    if (method.getParameterCount() != 0) {
                        continue;
                    }
                    List<String> values = readItemStackValues(method.invoke(value), visited);
                    if (!values.isEmpty()) {
                        return values;
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }

            for (String fieldName : List.of("item", "stack", "ingredient")) {
                Field field = findField(value.getClass(), fieldName);
                if (field == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    List<String> values = readItemStackValues(field.get(value), visited);
                    if (!values.isEmpty()) {
                        return values;
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
            return List.of();
        }

        /**
         * Null becomes an empty string and other values are trimmed, so callers can compare and
         * test for blank without null checks.
         */
        private static String normalize(String value) {
            return value == null ? "" : value.trim();
        }

        /**
         * Upper-cases the first letter and puts a space before each later capital. For example,
         * "showVisualizeButton" gives "Show Visualize Button", and "URL" gives "U R L".
         */
        private static String humanizeFieldName(String fieldName) {
            if (fieldName == null || fieldName.isBlank()) {
                return "Detail";
            }
            StringBuilder builder = new StringBuilder();
            builder.append(Character.toUpperCase(fieldName.charAt(0)));
            for (int index = 1; index < fieldName.length(); index++) {
                char current = fieldName.charAt(index);
                if (Character.isUpperCase(current)) {
                    builder.append(' ');
                }
                builder.append(current);
            }
            return builder.toString();
        }

        /**
         * A null component is named "Component" in the message. Otherwise the runtime class's
         * simple name is used.
         */
        private static String componentFallback(Object component) {
            return WikiReaderScreenText.format(WikiReaderScreenText.BODY_COMPONENT_PAGE,
                    component == null ? "Component" : component.getClass().getSimpleName());
        }
    }

    /**
     * Used only by the static field constants. The field is made accessible once here, and a
     * missing field becomes an initializer error so the class fails to load.
     */
    private static Field field(Class<?> owner, String fieldName) {
        try {
            Field field = owner.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }
}
