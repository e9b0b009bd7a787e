/*
 * Lists the skill nodes shown on one of the two pages, finds prerequisites that sit on another
 * page, and resolves the branch a node is grouped under. When a branch filter is given, nodes
 * calls branch for each candidate, so the branch rules decide which nodes appear under each
 * filter.
 */
package com.ralriren.skill;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public final class SkillPages {
    public static final int FIRST = 1;
    public static final int LAST = 2;

    private SkillPages() {}

    public static List<SkillDefinitions.Node> nodes(Map<String, SkillDefinitions.Node> definitions, int page,
            String branch) {
        // Pages outside FIRST..LAST are rejected. A null or empty branch disables the filter,
        // exclusive nodes are never listed, and results are ordered by id.
        if (page < FIRST || page > LAST)
            throw new IllegalArgumentException("Invalid skill page: " + page);
        String filter = branch == null ? "" : branch;
        return definitions.values().stream()
                .filter(n -> !n.exclusive() && n.page() == page)
                .filter(n -> filter.isEmpty() || filter.equals(branch(definitions, n)))
                .sorted(Comparator.comparing(SkillDefinitions.Node::id)).toList();
    }

    public static List<SkillDefinitions.Node> entries(Map<String, SkillDefinitions.Node> definitions,
            Collection<SkillDefinitions.Node> actual) {
        // Keying a TreeMap by parent id lists a parent needed by several children once, sorted by
        // id. Exclusive parents and unknown ids are skipped.
        Map<String, SkillDefinitions.Node> entries = new TreeMap<>();
        for (SkillDefinitions.Node child : actual)
            for (String id : child.prerequisites().keySet()) {
                SkillDefinitions.Node parent = definitions.get(id);
                if (parent != null && !parent.exclusive() && parent.page() != child.page())
                    entries.put(id, parent);
            }
        return List.copyOf(entries.values());
    }

    /**
     * Transformation and subclass nodes take the branch of their alphabetically first known
     * prerequisite, repeated up the chain. A node with no known prerequisite keeps its own branch,
     * and the seen set ends a cycle with an empty string.
     */
    public static String branch(Map<String, SkillDefinitions.Node> definitions, SkillDefinitions.Node node) {
        Set<String> seen = new HashSet<>();
        while (node != null && seen.add(node.id())) {
            if (!node.branch().equals("Transformation") && !node.isSubclass())
                return node.branch();
            SkillDefinitions.Node parent = node.prerequisites().keySet().stream().sorted()
                    .map(definitions::get).filter(Objects::nonNull).findFirst().orElse(null);
            if (parent == null)
                return node.branch();
            node = parent;
        }
        return "";
    }
}
