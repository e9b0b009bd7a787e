/*
 * Draws and drives a pannable, zoomable skill-tree screen: a graph of skill nodes on the left and
 * a scrollable detail panel for the selected node on a right-hand panel. Node definitions arrive
 * as JSON through the static accept method and are shared by every instance; each instance
 * rebuilds its visible nodes, anchor nodes and laid-out positions whenever the page, branch
 * filter, revision or subclass ownership changes. Buttons and clicks send numbered requests
 * through SkillNetwork, and link rectangles collected during each render pass turn later clicks
 * into navigation through selectNode. Pan, zoom and selection are remembered per page-and-branch
 * key and restored only when the screen size is unchanged.
 */
package com.ralriren.client;

import com.ralriren.RalriRen;
import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.network.SkillNetwork;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.SkillPages;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;
import com.ralriren.treasure.SpawnTokens;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public final class SkillTreeScreen extends Screen {
    /**
     * Shared by all instances and replaced as a whole by accept; clear resets it to an empty map.
     */
    private static Map<String, SkillDefinitions.Node> definitions = Map.of();
    /**
     * Compared with each instance's cachedRevision in init and render, so a new definitions
     * payload triggers a rebuild on the next frame.
     */
    private static String revision = "";
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();
    /**
     * Index order matches the four branch buttons built in init, which updateButtons depends on;
     * the empty string means no focus, the overview of the whole page.
     */
    private static final String[] BRANCHES = {"", "Default", "Cloak", "Chains"};
    /**
     * Empty for the main tree; otherwise the id of a subclass node whose page lists that node plus
     * its subclass skills.
     */
    private final String pageId;
    private final SkillTreeScreen parent;
    /**
     * rootContext holds the id of an Origin root node shown only as context in a page-1 branch
     * view, or empty when there is none.
     */
    private String cachedRevision = "", focus = "", selected = "ralriren:spawn", rootContext = "";
    /**
     * viewInitialized keeps remember from saving a view before init has laid anything out.
     */
    private boolean cachedOwned, viewInitialized;
    /**
     * mainPage is kept within 1..2; layoutWidth and layoutHeight record the size at the last init
     * so a resize can be told apart from a plain re-init.
     */
    private int mainPage = 1, layoutWidth, layoutHeight;
    private List<SkillDefinitions.Node> visible = List.of();
    /**
     * actualIds are the nodes that belong to the current page, anchorIds the nodes from elsewhere
     * drawn as entry points, and visibleIds the union of both.
     */
    private Set<String> visibleIds = Set.of(), actualIds = Set.of(), anchorIds = Set.of();
    /**
     * Layout coordinates that override a node's own x and y; nodes missing here fall back to their
     * stored coordinates in nx and ny.
     */
    private Map<String, Position> positions = Map.of();
    /**
     * Maps an id on this page to the ids of non-exclusive children that sit on another page, for
     * the "Page N >" jump labels.
     */
    private Map<String, List<String>> continuations = Map.of();
    private final Map<String, View> rememberedViews = new HashMap<>();
    private final List<Button> views = new ArrayList<>(), pages = new ArrayList<>();
    /**
     * Both lists are refilled while drawing, so a click is tested against the rectangles of the
     * most recent frame.
     */
    private final List<Link> detailLinks = new ArrayList<>(), graphLinks = new ArrayList<>();
    /**
     * Insertion-ordered cache of wrapped text keyed by "width:text"; wrap empties it completely
     * once it grows past 512 entries.
     */
    private final Map<String, List<FormattedCharSequence>> textCache = new LinkedHashMap<>();
    private double panX, panY, zoom = .7;
    private ItemStack tokenIcon;
    /**
     * side is the width in pixels of the right-hand detail panel, fixed in init.
     */
    private int detailScroll, side;
    private Button purchase, equip;

    public SkillTreeScreen() { this("", null); }

    /**
     * A non-empty id opens a subclass page and preselects that subclass node instead of the spawn
     * node.
     */
    private SkillTreeScreen(String id, SkillTreeScreen parent) {
        super(Component.m_237113_("HELLSPAWN / SKILLS"));
        pageId = id;
        this.parent = parent;
        if (!id.isEmpty()) selected = id;
    }

    public String pageId() { return pageId; }

    public int mainPage() { return mainPage; }

    public String focusBranch() { return focus; }

    public String selectedId() { return selected; }

    public Set<String> visibleNodeIds() { return actualIds; }

    /**
     * In a branch view the root-context node is also an anchor, so it is filtered out here and
     * reported separately by contextAnchorIds.
     */
    public Set<String> pageAnchorIds() {
        return rootContext.isEmpty() ? anchorIds : anchorIds.stream().filter(id -> !id.equals(rootContext)).collect(java.util.stream.Collectors.toUnmodifiableSet());
    }

    public Set<String> contextAnchorIds() { return rootContext.isEmpty() ? Set.of() : Set.of(rootContext); }

    /**
     * Saves the current view first so returning to this screen restores the same pan, zoom and
     * selection.
     */
    public void openSubclass(String id) {
        remember();
        f_96541_.m_91152_(new SkillTreeScreen(id, this));
    }

    /**
     * A subclass page hands control back to the parent screen it was opened from rather than
     * deferring to the superclass.
     */
    @Override public void m_7379_() {
        if (parent != null) f_96541_.m_91152_(parent);
        else super.m_7379_();
    }

    /**
     * Definitions are passed to SkillDefinitions before the revision changes, so the render check
     * that compares revisions sees the new node map when it rebuilds.
     */
    public static void accept(String json) { definitions = SkillDefinitions.parse(json); SkillDefinitions.acceptClient(definitions); revision = SkillDefinitions.revision(json); }

    public static String revision() { return revision; }

    /**
     * Texture locations are also dropped so icons from a later payload are resolved afresh.
     */
    public static void clear() { definitions = Map.of(); SkillDefinitions.clearClient(); revision = ""; TEXTURES.clear(); }

    /**
     * The main tree reserves an extra row for the branch buttons at y 62, so its graph starts
     * lower than on a subclass page.
     */
    private int graphTop() { return pageId.isEmpty() ? 84 : 66; }
    /**
     * Uses the layout position when one exists; otherwise the page's own subclass node sits at the
     * origin and any other node at its stored x.
     */
    private int nx(SkillDefinitions.Node n) {
        Position p = positions.get(n.id());
        return p != null ? p.x() : (n.id().equals(pageId) ? 0 : n.x());
    }
    private int ny(SkillDefinitions.Node n) {
        Position p = positions.get(n.id());
        return p != null ? p.y() : (n.id().equals(pageId) ? 0 : n.y());
    }
    /**
     * Keys look like "1:Cloak" or "2:" for the overview; a subclass page never changes mainPage,
     * so its key is always "1:".
     */
    private String viewKey() { return mainPage + ":" + focus; }

    private void remember() {
        if (viewInitialized) rememberedViews.put(viewKey(), new View(panX, panY, zoom, selected, f_96543_, f_96544_));
    }

    /**
     * Turns off the one branch button and the one page button that already match the current
     * state, so they read as selected.
     */
    private void updateButtons() {
        for (int i = 0; i < views.size(); i++) views.get(i).f_93623_ = !focus.equals(BRANCHES[i]);
        for (int i = 0; i < pages.size(); i++) pages.get(i).f_93623_ = mainPage != i + 1;
    }

    /**
     * Recomputes page membership, anchors, layout positions and cross-page continuations; callers
     * must follow with chooseVisible or restoreView because the old selection may have left the
     * page.
     */
    private void rebuildView() {
        var actual = new ArrayList<SkillDefinitions.Node>();
        var anchors = new ArrayList<SkillDefinitions.Node>();
        rootContext = "";
        if (pageId.isEmpty()) {
            actual.addAll(SkillPages.nodes(definitions, mainPage, focus));
            anchors.addAll(SkillPages.entries(definitions, actual));
            // In a page-1 branch view, the first Origin root in the map's iteration order that
            // some visible node requires is shown as a context anchor.
            if (mainPage == 1 && !focus.isEmpty())
                for (var candidate : definitions.values())
                    if (candidate.page() == 1 && candidate.branch().equals("Origin") && candidate.prerequisites().isEmpty()
                            && actual.stream().anyMatch(n -> n.prerequisites().containsKey(candidate.id()))) {
                        rootContext = candidate.id();
                        anchors.add(candidate);
                        break;
                    }
        } else {
            definitions.forEach((id, n) -> {
                // Operator precedence makes this "is the subclass node itself, or belongs to the
                // subclass while it is owned", so an unowned subclass page shows only its own
                // node.
                if (n.id().equals(pageId) || n.subclass().equals(pageId) && Subclasses.owned(f_96541_.f_91074_, pageId))
                    actual.add(n);
            });
        }
        var coords = new HashMap<String, Position>();
        // Each anchor sits at the rounded mean x of its children on this page, 180 units above the
        // highest one; children at (100, 50) and (300, 80) give (200, -130). Anchors with no child
        // here keep their stored coordinates.
        for (var anchor : anchors) {
            // The root-context anchor is skipped because the branch layout below positions it
            // together with the other visible nodes.
            if (anchor.id().equals(rootContext)) continue;
            int total = 0, count = 0, top = Integer.MAX_VALUE;
            for (var child : actual)
                if (child.prerequisites().containsKey(anchor.id())) {
                    total += child.x();
                    count++;
                    top = Math.min(top, child.y());
                }
            if (count > 0) coords.put(anchor.id(), new Position(Math.round(total / (float) count), top - 180));
        }
        var list = new ArrayList<>(actual);
        list.addAll(anchors);
        visible = List.copyOf(list);
        actualIds = actual.stream().map(SkillDefinitions.Node::id)
                .collect(java.util.stream.Collectors.toUnmodifiableSet());
        anchorIds = anchors.stream().map(SkillDefinitions.Node::id)
                .collect(java.util.stream.Collectors.toUnmodifiableSet());
        visibleIds = visible.stream().map(SkillDefinitions.Node::id)
                .collect(java.util.stream.Collectors.toUnmodifiableSet());
        // Branch layout replaces stored coordinates for every visible node, so it also overwrites
        // the anchor positions just computed.
        if (pageId.isEmpty() && mainPage == 1 && !focus.isEmpty()) {
            // Branch view: columns by prerequisite depth, lanes by the perpendicular coordinate.
            var depths = new HashMap<String, Integer>();
            var layers = new TreeMap<Integer, List<SkillDefinitions.Node>>();
            // The TreeMap keeps depth layers in ascending order, making column 0 the nodes with no
            // visible prerequisite.
            for (var n : visible)
                layers.computeIfAbsent(branchDepth(n, visibleIds, depths), k -> new ArrayList<>()).add(n);
            for (var layer : layers.entrySet()) {
                var ordered = layer.getValue();
                // Cloak lays its lanes out by stored x, the other branches by stored y; ties are
                // broken by id so the order is stable between rebuilds.
                ordered.sort(Comparator.comparingInt((SkillDefinitions.Node n) -> focus.equals("Cloak") ? n.x() : n.y())
                        .thenComparing(SkillDefinitions.Node::id));
                int negative = (int) ordered.stream().filter(n -> (focus.equals("Cloak") ? n.x() : n.y()) < 0).count();
                int below = 0;
                var usedLanes = new HashSet<Integer>();
                for (var n : ordered) {
                    int perpendicular = focus.equals("Cloak") ? n.x() : n.y();
                    // Negatives take lanes -k..-1 in ascending order, zero takes lane 0, positives
                    // count up from 1; perpendiculars -40, -10, 0, 25 give lanes -2, -1, 0, 1.
                    int lane = perpendicular < 0 ? -(negative--) : perpendicular > 0 ? ++below : 0;
                    while (!usedLanes.add(lane)) lane++;
                    // Columns are 280 units apart and lanes 300, which graphLabelWidth also
                    // assumes when limiting label width.
                    coords.put(n.id(), new Position(layer.getKey() * 280, lane * 300));
                }
            }
        }
        positions = Map.copyOf(coords);
        var next = new HashMap<String, List<String>>();
        if (pageId.isEmpty()) definitions.values().forEach(child -> {
            // Only on the main tree: skips exclusive children, children on this same page, and
            // children outside the focused branch.
            if (child.exclusive() || child.page() == mainPage || !focus.isEmpty() && !focus.equals(SkillPages.branch(definitions, child))) return;
            child.prerequisites().keySet().forEach(prerequisite -> {
                if (actualIds.contains(prerequisite)) next.computeIfAbsent(prerequisite, id -> new ArrayList<>()).add(child.id());
            });
        });
        var immutable = new HashMap<String, List<String>>();
        next.forEach((id, children) -> immutable.put(id, List.copyOf(children)));
        continuations = Map.copyOf(immutable);
        // Link rectangles refer to the old layout, so they are dropped until the next frame
        // redraws them.
        detailLinks.clear();
        graphLinks.clear();
    }

    /**
     * Memoised longest chain of prerequisites inside the given id set; a node with prerequisites
     * only outside the set has depth 0.
     */
    private int branchDepth(SkillDefinitions.Node node, Set<String> ids, Map<String, Integer> depths) {
        Integer cached = depths.get(node.id());
        if (cached != null) return cached;
        int depth = 0;
        for (var id : node.prerequisites().keySet())
            if (ids.contains(id))
                depth = Math.max(depth, 1 + branchDepth(definitions.get(id), ids, depths));
        depths.put(node.id(), depth);
        return depth;
    }

    /**
     * Keeps a selection that is still on the page; otherwise prefers the spawn node, then the
     * topmost and leftmost node by laid-out position, or empty when the page has none.
     */
    private void chooseVisible() {
        if (actualIds.contains(selected)) return;
        selected = actualIds.contains("ralriren:spawn") ? "ralriren:spawn" : visible.stream()
                .filter(n -> actualIds.contains(n.id()))
                .min(Comparator.comparingInt(this::ny).thenComparingInt(this::nx)).map(SkillDefinitions.Node::id).orElse("");
        detailScroll = 0;
    }

    /**
     * Saved pan and zoom are reused only when the width and height match the saved ones, since
     * fit-based numbers would be wrong at another size; the saved selection is still revalidated.
     */
    private void restoreView() {
        View saved = rememberedViews.get(viewKey());
        if (saved != null) {
            selected = saved.selected();
            chooseVisible();
            if (saved.width() == f_96543_ && saved.height() == f_96544_) {
                panX = saved.x();
                panY = saved.y();
                zoom = saved.zoom();
            } else fit();
        } else {
            chooseVisible();
            fit();
        }
        updateButtons();
    }

    /**
     * Ignored on subclass pages, outside 1..2, or when already on that page, so no view is saved
     * needlessly.
     */
    public void mainPage(int value) {
        if (!pageId.isEmpty() || value < 1 || value > 2 || value == mainPage) return;
        remember();
        mainPage = value;
        detailScroll = 0;
        rebuildView();
        restoreView();
    }

    public void focusBranch(String value) {
        // Only values from BRANCHES are accepted, which keeps viewKey and updateButtons
        // consistent.
        if (!pageId.isEmpty() || !java.util.Arrays.asList(BRANCHES).contains(value)) return;
        remember();
        focus = value;
        detailScroll = 0;
        rebuildView();
        restoreView();
    }

    /**
     * On a subclass page a node is selected only when it belongs to that page; on the main tree
     * the view jumps to the node's page, dropping the branch filter when the node lies outside it.
     */
    public void selectNode(String id) {
        var node = definitions.get(id);
        if (node == null) return;
        if (!pageId.isEmpty()) {
            if (actualIds.contains(id)) {
                selected = id;
                detailScroll = 0;
            }
            return;
        }
        // The first remember saves the view being left; the second, after centring, stores the
        // centred view under the new page key.
        remember();
        mainPage = node.page();
        if (!focus.isEmpty() && !focus.equals(SkillPages.branch(definitions, node))) focus = "";
        rebuildView();
        restoreView();
        selected = id;
        detailScroll = 0;
        // Centres the node in the graph area: with width 640, side 210, node x 280 and zoom 0.5,
        // panX = 215 - 140 = 75.
        panX = (f_96543_ - side) * .5 - nx(node) * zoom;
        // The vertical centre lies between graphTop and the bottom hint bar, 22 pixels above the
        // bottom edge.
        panY = (graphTop() + f_96544_ - 22) * .5 - ny(node) * zoom;
        remember();
        updateButtons();
    }

    private List<FormattedCharSequence> wrap(String text, int width) {
        // Carriage returns are removed before keying, so text differing only in them shares one
        // cache entry.
        text = text.replace("\r", "");
        String key = width + ":" + text;
        var result = textCache.get(key);
        if (result != null) return result;
        if (textCache.size() > 512) textCache.clear();
        result = f_96547_.m_92923_(Component.m_237113_(text), Math.max(1, width));
        textCache.put(key, result);
        return result;
    }

    /**
     * Widgets are rebuilt on every call, including after a resize, so both button lists are
     * emptied first to keep their indices aligned with BRANCHES and pages.
     */
    @Override protected void m_7856_() {
        tokenIcon = new ItemStack(RalriRen.SPAWN_TOKEN.get());
        // A third of the width clamped to 150..210: width 480 gives 160, 900 gives 210 and 400
        // gives 150.
        side = Math.min(210, Math.max(150, f_96543_ / 3));
        views.clear();
        pages.clear();
        int graphWidth = f_96543_ - side;
        int inner = Math.max(120, graphWidth - 16);
        if (pageId.isEmpty()) {
            // Two page buttons share what is left after 66 pixels of the inner width, capped at 62
            // each; the Roadmap button follows them.
            int pageWidth = Math.min(62, (inner - 66) / 2);
            int roadmapX = 8 + 2 * (pageWidth + 3);
            for (int i = 1; i <= 2; i++) {
                int value = i;
                pages.add(m_142416_(Button.m_253074_(Component.m_237113_("Page " + i), b -> mainPage(value))
                        .m_252987_(8 + (i - 1) * (pageWidth + 3), 40, pageWidth, 18).m_253136_()));
            }
            m_142416_(Button.m_253074_(Component.m_237113_("Roadmap"),
                            b -> f_96541_.m_91152_(new ProgressionScreen(this)))
                    .m_252987_(roadmapX, 40, Math.min(72, graphWidth - roadmapX - 8), 18).m_253136_());
            int branchWidth = (inner - 9) / 4;
            // Below 53 pixels per button the shorter labels are used so the text still fits.
            var labels = branchWidth < 53 ? new String[]{"All", "Fists", "Cloak", "Chain"}
                    : new String[]{"Overview", "Unarmed", "Cloak", "Chains"};
            for (int i = 0; i < 4; i++) {
                String branch = BRANCHES[i];
                views.add(m_142416_(Button.m_253074_(Component.m_237113_(labels[i]), b -> focusBranch(branch))
                        .m_252987_(8 + i * (branchWidth + 3), 62, branchWidth, 18).m_253136_()));
            }
        } else {
            m_142416_(Button.m_253074_(Component.m_237113_("Roadmap"),
                            b -> f_96541_.m_91152_(new ProgressionScreen(this)))
                    .m_252987_(8, 40, 76, 18).m_253136_());
        }
        int controlsX = f_96543_ - side + 9, controlsWidth = side - 18;
        m_142416_(Button.m_253074_(Component.m_237113_("Loadouts"), b -> f_96541_.m_91152_(new AbilityScreen()))
                .m_252987_(controlsX, 40, controlsWidth - 46, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(pageId.isEmpty() ? "Close" : "Back"), b -> m_7379_())
                .m_252987_(f_96543_ - 51, 40, 42, 18).m_253136_());
        // Anchors cannot be bought here; a subclass node on the main tree opens its own page, and
        // anything else sends request 1 with the current rank and revision.
        purchase = m_142416_(Button.m_253074_(Component.m_237113_("Learn"), b -> {
            var n = definitions.get(selected);
            if (n == null || anchorIds.contains(n.id())) return;
            if (n.isSubclass() && pageId.isEmpty()) openSubclass(n.id());
            else SkillNetwork.request(1, n.id(), SkillProgress.rank(f_96541_.f_91074_, n.id()), revision);
        }).m_252987_(f_96543_ - side + 12, f_96544_ - 52, side - 24, 20).m_253136_());
        // Request 12 handles subclasses and sends an empty id when that subclass is already
        // equipped, toggling it off; other skills use request 4.
        equip = m_142416_(Button.m_253074_(Component.m_237113_("Equip transformation"), b -> {
            var n = definitions.get(selected);
            if (n != null)
                SkillNetwork.request(n.isSubclass() ? 12 : 4,
                        n.isSubclass() && Subclasses.equipped(f_96541_.f_91074_).equals(selected) ? "" : selected,
                        0,
                        revision);
        }).m_252987_(f_96543_ - side + 12, f_96544_ - 76, side - 24, 20).m_253136_());
        // fit runs only for a new revision, the first init or a size change, so returning from
        // another screen at the same size keeps the user's pan and zoom.
        boolean resized = layoutWidth != f_96543_ || layoutHeight != f_96544_;
        boolean changed = !cachedRevision.equals(revision) || !viewInitialized;
        rebuildView();
        chooseVisible();
        if (changed || resized) fit();
        cachedRevision = revision;
        cachedOwned = !pageId.isEmpty() && Subclasses.owned(f_96541_.f_91074_, pageId);
        viewInitialized = true;
        layoutWidth = f_96543_;
        layoutHeight = f_96544_;
        updateButtons();
        // Sends request 0 with empty arguments on every init.
        SkillNetwork.request(0, "", 0, "");
    }

    /**
     * Chooses zoom and pan so every visible node plus label room fits; an empty page gets zoom 0.5
     * centred on the origin.
     */
    private void fit() {
        if (visible.isEmpty()) {
            zoom = .5;
            panX = (f_96543_ - side) * .5;
            panY = (graphTop() + f_96544_ - 22) * .5;
            return;
        }
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (var n : visible) {
            // Padding is 100 units each side horizontally, 85 above and 145 below, leaving room
            // for names, tier pips and continuation labels under nodes.
            minX = Math.min(minX, nx(n) - 100);
            maxX = Math.max(maxX, nx(n) + 100);
            minY = Math.min(minY, ny(n) - 85);
            maxY = Math.max(maxY, ny(n) + 145);
        }
        // Zoom is the tighter of the two axis ratios, capped at 0.86; a graph 430 wide spanning
        // 760 units gives (430 - 32) / 760, about 0.52. Branch views keep a 60-pixel vertical
        // margin instead of 36.
        zoom = Math.min(.86, Math.min((f_96543_ - side - 32d) / (maxX - minX),
                (f_96544_ - graphTop() - (pageId.isEmpty() && mainPage == 1 && !focus.isEmpty() ? 60 : 36) - 0d) / (maxY - minY)));
        // Floored at 0.12, the same lower limit the scroll zoom uses.
        zoom = Math.max(.12, zoom);
        panX = (f_96543_ - side) * .5 - (minX + maxX) * .5 * zoom;
        panY = (graphTop() + f_96544_ - 22) * .5 - (minY + maxY) * .5 * zoom;
    }

    /**
     * World-to-screen mapping; mouse handlers invert it when zooming about the cursor.
     */
    private int sx(int x) { return (int) Math.round(panX + x * zoom); }
    private int sy(int y) { return (int) Math.round(panY + y * zoom); }
    /**
     * Root nodes start at 28 units and others at 22, scaled by zoom, with a minimum of 9 pixels in
     * the overview and 14 in a branch view; at zoom 0.5 a root gets 14 in both.
     */
    private int radius(SkillDefinitions.Node n) { return Math.max(focus.isEmpty() ? 9 : 14, (int) ((n.prerequisites().isEmpty() ? 28 : 22) * zoom)); }
    private static int color(String branch) { return switch (branch) {case "Default" -> -1853321; case "Cloak", "Cape combat" -> -3389352; case "Transformation" -> -5731386; case "Chains" -> -4995121; default -> -8993897; }; }

    /**
     * Hit test over a square of radius plus 3 pixels, limited to the graph area; the first match
     * in visible order wins, so page nodes take priority over anchors.
     */
    private SkillDefinitions.Node at(double x, double y) {
        if (x >= f_96543_ - side || y < graphTop() || y > f_96544_ - 22) return null;
        for (var n : visible)
            if (Math.abs(x - sx(nx(n))) <= radius(n) + 3 && Math.abs(y - sy(ny(n))) <= radius(n) + 3) return n;
        return null;
    }

    private int graphLabelWidth(float scale, int preferred) {
        // In a branch view a label may not be wider than one 280-unit column at the current zoom,
        // less 10 pixels, converted back through the text scale and kept at least 28.
        return pageId.isEmpty() && mainPage == 1 && !focus.isEmpty()
                ? Math.max(28, Math.min(preferred, (int) ((280d * zoom - 10) / scale))) : preferred;
    }

    /**
     * Draws up to maxLines wrapped lines centred on x, 10 pixels apart before scaling, inside its
     * own push and pop so the scale does not leak.
     */
    private void label(GuiGraphics g, String text, int x, int y, float scale, int maxWidth, int tint, int maxLines) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        var lines = wrap(text, maxWidth);
        for (int i = 0; i < Math.min(lines.size(), maxLines); i++) {
            var line = lines.get(i);
            g.m_280649_(f_96547_, line, -f_96547_.m_92724_(line) / 2, i * 10, tint, false);
        }
        g.m_280168_().m_85849_();
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // A new revision or a change in ownership of this subclass invalidates text, textures and
        // every remembered view, since node sets and layouts may differ.
        if (!cachedRevision.equals(revision) || !pageId.isEmpty()
                && cachedOwned != Subclasses.owned(f_96541_.f_91074_, pageId)) {
            cachedOwned = !pageId.isEmpty() && Subclasses.owned(f_96541_.f_91074_, pageId);
            cachedRevision = revision;
            textCache.clear();
            TEXTURES.clear();
            rememberedViews.clear();
            rebuildView();
            chooseVisible();
            fit();
        }
        // Cleared every frame because the graph and detail passes below add the rectangles for
        // what is currently shown.
        detailLinks.clear();
        graphLinks.clear();
        g.m_280024_(0, 0, f_96543_, f_96544_, -15723238, -16315890);
        // Graph drawing is clipped to the area between graphTop and the bottom bar until m_280618_
        // further down.
        g.m_280588_(0, graphTop(), f_96543_ - side, f_96544_ - 22);

        for (int i = 0; i < 105; i++) {
            // Fixed pseudo-random specks from modular arithmetic, identical every frame; Math.max
            // avoids a modulo by zero when the graph area has no width.
            int x = (i * 173 + 51) % Math.max(1, f_96543_ - side), y = (i * 97 + 13) % f_96544_;
            quad(g, x, y, x, y + 1, x + 1, y + 1, x + 1, y, -14142668);
        }
        // Edges are drawn before nodes so diamonds cover the line ends; anchors draw no edges of
        // their own, and edges from ancestors not on screen are skipped.
        for (var n : visible) {
            if (anchorIds.contains(n.id())) continue;
            n.prerequisites().forEach((id, required) -> {
                var ancestor = definitions.get(id);
                if (ancestor == null || !visibleIds.contains(id)) return;
                // An edge counts as unlocked once the ancestor's effective rank reaches the rank
                // this node requires of it.
                boolean unlocked = SkillProgress.effectiveRank(f_96541_.f_91074_, ancestor) >= required;
                int x = sx(nx(ancestor)), y = sy(ny(ancestor)), tx = sx(nx(n)), ty = sy(ny(n));
                // A 3-pixel dark underlay and then a 1-pixel coloured line give each edge an
                // outline.
                line(g, x, y, tx, ty, -16579322, 3);
                line(g, x, y, tx, ty, anchorIds.contains(id) ? -11174508 : unlocked ? color(n.branch()) : -13156282, 1);
                int midx = (x + tx) / 2, midy = (y + ty) / 2;
                quad(g, midx - 1, midy - 1, midx - 1, midy + 2, midx + 2, midy + 2, midx + 2, midy - 1, unlocked ? -4927808 : -12301747);
            });
        }
        // Nodes outside the graph area are skipped; each is drawn as nested diamonds from largest
        // to smallest so each layer rims the next.
        for (var n : visible) {
            int x = sx(nx(n)), y = sy(ny(n)), r = radius(n);
            if (x + r < 0 || x - r > f_96543_ - side || y + r < graphTop() || y - r > f_96544_ - 22) continue;
            int rank = SkillProgress.rank(f_96541_.f_91074_, n.id());
            boolean chosen = n.id().equals(selected), anchor = anchorIds.contains(n.id()),
                    usable = rank > 0 && SkillProgress.effectiveRank(f_96541_.f_91074_, n) > 0;
            int c = n.implemented() ? color(n.branch()) : -10461079;
            if (anchor) {
                diamond(g, x, y, r + 6, -11174508);
                diamond(g, x, y, r + 4, -15589589);
            } else {
                if (n.isSubclass()) {
                    diamond(g, x, y, r + 9, -13286096);
                    diamond(g, x, y, r + 7, -5121145);
                }
                diamond(g, x, y, r + 5, -16645116);
                // Fill priority: selected, then usable with an effective rank, then bought but
                // inactive, then not bought.
                diamond(g, x, y, r + 3, chosen ? -2558241 : usable ? c : rank > 0 ? -5603247 : -11314850);
            }
            diamond(g, x, y, r + 1, -16249583);
        }
        g.m_280262_();
        for (var n : visible) {
            int x = sx(nx(n)), y = sy(ny(n)), r = radius(n);
            if (x + r < 0 || x - r > f_96543_ - side || y + r < graphTop() || y - r > f_96544_ - 22) continue;
            boolean anchor = anchorIds.contains(n.id());
            int rank = SkillProgress.rank(f_96541_.f_91074_, n.id());
            // Icons fill about 1.48 times the radius, fitting inside the inner diamond.
            int size = (int) (r * 1.48);
            icon(g, n.icon(), x - size / 2, y - size / 2, size);
            if (!n.implemented()) g.m_280509_(x - size / 2, y - size / 2, x + (size + 1) / 2, y + (size + 1) / 2, 1997015568);
            // Anchors show a page or root marker above and the name below, and skip tier pips,
            // continuations and the purchase marker.
            if (anchor) {
                label(g, n.id().equals(rootContext) ? "ROOT >" : "PAGE " + n.page() + " >", x, y - r - 14, .7f, 100, -5777678, 1);
                if (zoom >= .16)
                    label(g, n.name(), x, y + r + 7, .75f, graphLabelWidth(.75f, 96), -5781286, 2);
                continue;
            }
            // Pips are 6 pixels wide on an 8-pixel pitch, centred on x; three tiers at x 100 start
            // at 89, 97 and 105, and the first rank pips are filled.
            int count = n.tiers().size(), start = x - count * 4 + 1;
            for (int t = 0; t < count; t++)
                g.m_280509_(start + t * 8, y + r + 3, start + t * 8 + 6, y + r + 6, t < rank ? -6490960 : -12235438);
            if (zoom >= .16 || n.id().equals(selected)) {
                label(g, n.name(), x, y + r + 10, focus.isEmpty() ? .7f : .85f,
                        graphLabelWidth(focus.isEmpty() ? .7f : .85f, focus.isEmpty() ? 76 : 96),
                        n.implemented() ? -5390667 : -9406342, 2);
            }
            // Only the first cross-page child is labelled and linked under the node; the detail
            // panel lists all of them.
            if (continuations.containsKey(n.id()) && zoom >= .16) {
                int ly = y + r + 34;
                String next = "Page " + definitions.get(continuations.get(n.id()).get(0)).page() + " >";
                label(g, next, x, ly, .65f, 90, -7621168, 1);
                graphLinks.add(new Link(x - 26, ly - 1, 52, 9, continuations.get(n.id()).get(0)));
            }
            // A small "+" marks an unbought implemented node and "-" an unbought unimplemented
            // one.
            if (rank == 0) {
                g.m_280509_(x + r - 5, y + r - 7, x + r + 2, y + r, -15262688);
                g.m_280056_(f_96547_, n.implemented() ? "+" : "-", x + r - 4, y + r - 8, n.implemented() ? -4205884 : -8816512, false);
            }
        }
        if (visible.isEmpty()) {
            g.m_280137_(f_96547_, "No skills on Page " + mainPage + " in this branch.", (f_96543_ - side) / 2, (graphTop() + f_96544_ - 22) / 2 - 8, -4535099);
            g.m_280137_(f_96547_, "Choose Overview or another branch.", (f_96543_ - side) / 2, (graphTop() + f_96544_ - 22) / 2 + 7, -7689576);
        }
        if (!pageId.isEmpty()) {
            String state = Subclasses.equipped(f_96541_.f_91074_).equals(pageId) ? "CURRENTLY EQUIPPED"
                    : Subclasses.owned(f_96541_.f_91074_, pageId) ? "UNLOCKED / NOT EQUIPPED" : "SUBCLASS LOCKED";
            g.m_280137_(f_96547_, state, (f_96543_ - side) / 2, 80, -6234699);
            // With ownership and a single visible node, the page shows only the subclass itself,
            // so a placeholder line is added.
            if (Subclasses.owned(f_96541_.f_91074_, pageId) && visible.size() == 1)
                g.m_280137_(f_96547_, "Exclusive skills will appear here.", (f_96543_ - side) / 2, f_96544_ - 65, -7689576);
        }
        g.m_280618_();

        // Header and toolbar backgrounds are drawn after the clip ends, covering any graph drawing
        // above graphTop.
        g.m_280509_(0, 36, f_96543_ - side, graphTop() - 3, -16051946);
        g.m_280509_(0, 0, f_96543_, 36, -301462512);
        g.m_280509_(0, 35, f_96543_, 36, -11456455);
        g.m_280056_(f_96547_, "HELLSPAWN", 14, 10, -2102305, false);
        g.m_280056_(f_96547_, pageId.isEmpty() ? "SKILL TREE / PAGE " + mainPage : definitions.containsKey(pageId) ? definitions.get(pageId).name().toUpperCase(java.util.Locale.ROOT) : "SUBCLASS", 14, 23, -7689576, false);

        // Shorter wording below 500 pixels of width; the text is right-aligned 10 pixels from the
        // edge with the token icon 21 pixels to its left.
        String tokens = (f_96543_ < 500 ? "Tokens: " : "Spawn Tokens: ") + SpawnTokens.balance(f_96541_.f_91074_);
        int tx = f_96543_ - 10 - f_96547_.m_92895_(tokens);
        g.m_280480_(tokenIcon, tx - 21, 7);
        g.m_280056_(f_96547_, tokens, tx, 11, -5442430, false);

        String xp = "Lv. " + f_96541_.f_91074_.f_36078_;
        g.m_280056_(f_96547_, xp, f_96543_ - side - 14 - f_96547_.m_92895_(xp), 15, -5246316, false);

        g.m_280509_(f_96543_ - side, 36, f_96543_, f_96544_, -233826789);
        g.m_280509_(f_96543_ - side, 36, f_96543_ - side + 1, f_96544_, -13286593);
        g.m_280509_(0, f_96544_ - 22, f_96543_ - side, f_96544_, -16249840);
        // The hint depends on zoom, since labels are hidden below 0.16, and on whether the graph
        // is narrower than 300 pixels.
        String hint = zoom < .16
                ? f_96543_ - side < 300 ? "Branch / zoom for names" : "Choose a branch or zoom for names"
                : f_96543_ - side < 300 ? "Drag / Scroll zoom / F fit" : "Drag / Scroll to zoom / F to fit / K to close";
        g.m_280056_(f_96547_, hint, 9, f_96544_ - 15, -7558496, false);
        renderDetails(g);
        super.m_88315_(g, mx, my, partial);
        // The tooltip comes after super rendering so it draws over the widgets.
        var hovered = at(mx, my);
        if (hovered != null)
            g.m_280557_(f_96547_, Component.m_237113_(anchorIds.contains(hovered.id())
                    ? hovered.id().equals(rootContext) ? "Root: " + hovered.name() + " - open Overview"
                    : "Page " + hovered.page() + ": " + hovered.name() + " - click to jump" : hovered.name()), mx, my);
    }

    /**
     * The purchase button is disabled and equip hidden before anything else, so an early return
     * for no valid selection leaves both unusable.
     */
    private void renderDetails(GuiGraphics g) {
        var n = definitions.get(selected);
        purchase.f_93623_ = false;
        equip.f_93624_ = false;
        if (n == null || !actualIds.contains(n.id())) {
            int center = f_96543_ - side / 2;
            g.m_280137_(f_96547_, "Select a skill", center, 78, -5390667);
            return;
        }
        int clipTop = 66;
        // Clipped from y 66 to 82 pixels above the bottom, leaving space for the equip and
        // purchase buttons placed at 76 and 52 from the bottom.
        g.m_280588_(f_96543_ - side + 2, clipTop, f_96543_ - 2, f_96544_ - 82);
        // detailScroll shifts the whole column up; every block below advances y by its own line
        // height.
        int x = f_96543_ - side + 12, y = 72 - detailScroll, w = side - 24;
        int rank = SkillProgress.rank(f_96541_.f_91074_, n.id());
        icon(g, n.icon(), x, y, 34);
        g.m_280056_(f_96547_, n.branch().toUpperCase(java.util.Locale.ROOT), x + 42, y + 3, color(n.branch()), false);
        g.m_280056_(f_96547_, "Rank " + rank + " / " + n.tiers().size(), x + 42, y + 17, -4667966, false);
        y += 45;
        for (var line : wrap(n.name(), w)) {
            g.m_280649_(f_96547_, line, x, y, -920083, false);
            y += 11;
        }
        y += 7;
        for (var line : wrap(n.description(), w)) {
            g.m_280649_(f_96547_, line, x, y, -5325639, false);
            y += 10;
        }
        y += 12;
        if (n.isSubclass()) {
            for (var line : wrap("Unlock: " + n.tiers().get(0).costLabel(), w)) {
                g.m_280649_(f_96547_, line, x, y, -4790383, false);
                y += 10;
            }
            y += 8;
        }
        if (n.exclusive() && !Subclasses.active(f_96541_.f_91074_, n.subclass())) {
            var owner = definitions.get(n.subclass());
            for (var line : wrap("Equip " + owner.name() + " to use this skill.", w)) {
                g.m_280649_(f_96547_, line, x, y, -2574728, false);
                y += 10;
            }
            y += 8;
        }
        if (n.active() != null && !n.active().hint().isBlank()) {
            for (var line : wrap(n.active().hint(), w)) {
                g.m_280649_(f_96547_, line, x, y, -7617376, false);
                y += 10;
            }
            y += 9;
        }
        for (var req : n.prerequisites().entrySet()) {
            var prerequisite = definitions.get(req.getKey());
            if (prerequisite == null) continue;
            // A prerequisite is met by its learned rank, not its effective rank.
            boolean met = SkillProgress.learnedRank(f_96541_.f_91074_, prerequisite, definitions) >= req.getValue();
            boolean otherPage = pageId.isEmpty() && prerequisite.page() != mainPage;
            String text = (otherPage ? "> Page " + prerequisite.page() + ": " : met ? "+ " : "- ") + prerequisite.name() + " " + req.getValue();
            int top = y;
            for (var line : wrap(text, w)) {
                g.m_280649_(f_96547_, line, x, y, otherPage ? -6500889 : met ? -7677013 : -5734266, false);
                y += 10;
            }
            // The clickable rectangle is clipped to the detail viewport, so a line scrolled out of
            // view gets height 0 and cannot be clicked.
            if (otherPage) detailLinks.add(new Link(x, Math.max(top, clipTop), w, Math.max(0, Math.min(y, f_96544_ - 82) - Math.max(top, clipTop)), prerequisite.id()));
        }
        if (continuations.containsKey(n.id())) {
            y += 10;
            for (var id : continuations.get(n.id())) {
                var child = definitions.get(id);
                int top = y;
                for (var line : wrap("> Page " + child.page() + ": " + child.name(), w)) {
                    g.m_280649_(f_96547_, line, x, y, -6500889, false);
                    y += 10;
                }
                detailLinks.add(new Link(x, Math.max(top, clipTop), w, Math.max(0, Math.min(y, f_96544_ - 82) - Math.max(top, clipTop)), id));
                y += 3;
            }
        }
        // A bought rank with no learned rank overrides the usual blocking message.
        String blocked = SkillProgress.blocked(f_96541_.f_91074_, n, definitions);
        if (rank > 0 && SkillProgress.learnedRank(f_96541_.f_91074_, n, definitions) == 0)
            blocked = "Purchased rank saved; complete its prerequisite path to activate.";
        if (!blocked.isEmpty()) {
            y += 9;
            for (var line : wrap(blocked, w)) {
                g.m_280649_(f_96547_, line, x, y, -7165025, false);
                y += 10;
            }
        }
        g.m_280618_();
        // Enabled only without a blocking message; the label then shows the cost of tier index
        // rank, the next tier, and otherwise explains why buying is not possible.
        purchase.f_93623_ = blocked.isEmpty();
        purchase.m_93666_(Component.m_237113_(purchase.f_93623_
                ? "Learn - " + (n.isSubclass() ? n.tiers().get(rank).levels() + " lv + " + n.tiers().get(rank).tokenCost() + " Token" : n.tiers().get(rank).costLabel())
                : rank >= n.tiers().size() ? SkillProgress.learnedRank(f_96541_.f_91074_, n, definitions) > 0 ? "Fully learned"
                : "Complete prerequisites" : n.implemented() ? "Locked" : "Coming later"));
        // Equip is shown for implemented skills that have a slot and at least one bought rank, and
        // enabled only while the effective rank is positive.
        equip.f_93624_ = !n.slot().isEmpty() && n.implemented() && rank > 0;
        equip.f_93623_ = SkillProgress.effectiveRank(f_96541_.f_91074_, n) > 0;
        equip.m_93666_(Component.m_237113_("Equip transformation"));
        // Subclass nodes override both buttons: on the main tree purchase just opens the subclass
        // page; on its own page equip needs a bought rank, an active bond, no change in progress
        // and no engaged battle mode.
        if (n.isSubclass()) {
            if (pageId.isEmpty()) {
                purchase.f_93623_ = true;
                purchase.m_93666_(Component.m_237113_("Open subclass page"));
            } else {
                equip.f_93624_ = rank > 0;
                equip.f_93623_ = rank > 0 && Bonding.active(f_96541_.f_91074_)
                        && !Subclasses.changing(f_96541_.f_91074_) && !BattleMode.engaged(f_96541_.f_91074_);
                equip.m_93666_(Component.m_237113_(Subclasses.changing(f_96541_.f_91074_)
                        ? "Reshaping suit..." : Subclasses.equipped(f_96541_.f_91074_).equals(n.id())
                        ? "Unequip subclass" : "Equip subclass"));
            }
        }
    }

    /**
     * Resource locations are cached per texture string in TEXTURES, which clear and revision
     * changes empty.
     */
    public static void icon(GuiGraphics g, SkillDefinitions.Icon icon, int x, int y, int size) {
        var uv = icon.uv();
        g.m_280411_(TEXTURES.computeIfAbsent(icon.texture(), ResourceLocation::new), x, y, size, size,
                uv[0], uv[1], uv[2], uv[3], icon.width(), icon.height());
    }

    /**
     * Unpacks an ARGB int into channels and emits four vertices through the current pose matrix,
     * so the caller's translation and scale apply.
     */
    private static void quad(GuiGraphics g, float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy, int color) {
        var out = g.m_280091_().m_6299_(RenderType.m_285907_());
        var m = g.m_280168_().m_85850_().m_252922_();
        int r = color >> 16 & 255, green = color >> 8 & 255, blue = color & 255, alpha = color >>> 24;
        out.m_252986_(m, ax, ay, 0).m_6122_(r, green, blue, alpha).m_5752_();
        out.m_252986_(m, bx, by, 0).m_6122_(r, green, blue, alpha).m_5752_();
        out.m_252986_(m, cx, cy, 0).m_6122_(r, green, blue, alpha).m_5752_();
        out.m_252986_(m, dx, dy, 0).m_6122_(r, green, blue, alpha).m_5752_();
    }

    /**
     * Vertices go top, left, bottom, right around the centre.
     */
    private static void diamond(GuiGraphics g, int x, int y, int r, int c) { quad(g, x, y - r, x - r, y, x, y + r, x + r, y, c); }

    /**
     * Lines wholly outside the drawable area, or above y 32, are skipped, as are zero-length ones
     * that would divide by zero.
     */
    private static void line(GuiGraphics g, int x, int y, int tx, int ty, int color, int size) {
        if (Math.max(x, tx) < -4 || Math.min(x, tx) > g.m_280182_() + 4 || Math.max(y, ty) < 32 || Math.min(y, ty) > g.m_280206_()) return;
        float dx = tx - x, dy = ty - y, length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length < .001f) return;
        // Offsets both ends by half the thickness along the unit normal; a horizontal line of size
        // 3 gains 1.5 pixels on each side.
        float nx = -dy / length * size * .5f, ny = dx / length * size * .5f;
        quad(g, x + nx, y + ny, tx + nx, ty + ny, tx - nx, ty - ny, x - nx, y - ny, color);
    }

    /**
     * Clicks are tried in order: detail-panel links, graph links inside the graph area, then a
     * node hit; anchors jump to their page, subclass nodes on the main tree open their page, other
     * nodes just get selected.
     */
    @Override public boolean m_6375_(double x, double y, int button) {
        if (button == 0) {
            for (var link : detailLinks)
                if (link.contains(x, y)) {
                    selectNode(link.target());
                    return true;
                }
            if (x < f_96543_ - side && y >= graphTop() && y < f_96544_ - 22) {
                for (var link : graphLinks)
                    if (link.contains(x, y)) {
                        selectNode(link.target());
                        return true;
                    }
            }
            var n = at(x, y);
            if (n != null) {
                if (anchorIds.contains(n.id())) selectNode(n.id());
                else if (n.isSubclass() && pageId.isEmpty()) openSubclass(n.id());
                else {
                    selected = n.id();
                    detailScroll = 0;
                    detailLinks.clear();
                }
                return true;
            }
        }
        return super.m_6375_(x, y, button);
    }

    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        // Dragging with the left button pans only when the press is over the graph area.
        if (button == 0 && x < f_96543_ - side && y >= graphTop()) {
            panX += dx;
            panY += dy;
            return true;
        }
        return super.m_7979_(x, y, button, dx, dy);
    }

    @Override public boolean m_6050_(double x, double y, double delta) {
        if (x < f_96543_ - side && y >= graphTop()) {
            // Each scroll notch scales zoom by 1.12, clamped to 0.12..1.8.
            double next = Mth.m_14008_(zoom * Math.pow(1.12, delta), .12, 1.8);
            // Keeps the world point under the cursor fixed: at cursor x 300, panX 100, zoom 0.5
            // going to 1.0, panX becomes 300 - 200 × 2 = -100.
            panX = x - (x - panX) * next / zoom;
            panY = y - (y - panY) * next / zoom;
            zoom = next;
            return true;
        }
        if (x >= f_96543_ - side && y >= 66) {
            // Over the detail panel, each notch scrolls 18 pixels, clamped to 0..520.
            detailScroll = Mth.m_14045_(detailScroll - (int) (delta * 18), 0, 520);
            return true;
        }
        return super.m_6050_(x, y, delta);
    }

    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == GLFW.GLFW_KEY_F) {
            fit();
            return true;
        }
        // The same key binding that opens the skills screen also closes it.
        if (ClientRegistration.SKILLS.m_90832_(key, scan)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override public boolean m_7043_() { return false; }

    private record Link(int x, int y, int width, int height, String target) {
        /**
         * Bounds are half-open, so adjacent links sharing an edge never both match a click.
         */
        boolean contains(double px, double py) { return px >= x && px < x + width && py >= y && py < y + height; }
    }

    private record Position(int x, int y) {}
    /**
     * width and height record the screen size when saved, which restoreView compares before
     * reusing pan and zoom.
     */
    private record View(double x, double y, double zoom, String selected, int width, int height) {}
}
