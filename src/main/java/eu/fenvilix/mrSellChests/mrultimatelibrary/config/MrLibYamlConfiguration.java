/*
 * Extends YAML saving so that comments kept in memory, keyed by dotted path, are written above the
 * matching keys, with optional header lines at the top. save dumps the YAML with saveToString and
 * then scans it line by line. It rebuilds each key's dotted path from its indentation and inserts
 * any stored comment before that line. Loading does not read comments back, so they exist only for
 * what the code adds before saving.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.config;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

@SuppressWarnings("all")
public class MrLibYamlConfiguration extends YamlConfiguration {

    /**
     * One entry per path; adding again replaces the old text. The text is written as given, so
     * callers must include the "#" marker themselves.
     */
    private final Map<String, String> comments = new HashMap<>();
    /**
     * Kept in insertion order; addComment with the path "_HEADER_" appends here.
     */
    private final List<String> headerComments = new ArrayList<>();

    public void addComment(String path, String comment) {
        if (path.equals("_HEADER_")) {
            headerComments.add(comment);
        } else {
            comments.put(path, comment);
        }
    }

    public Map<String, String> getComments() {
        return comments;
    }

    /**
     * Joins the lines into one multi-line comment. trim strips whitespace only from the start and
     * end of the whole block, so only the first line loses its indentation. A "_HEADER_" call adds
     * a single header entry that spans several lines.
     */
    public void addComments(String path, String... commentLines) {
        StringBuilder sb = new StringBuilder();
        for (String line : commentLines) {
            sb.append(line).append(System.lineSeparator());
        }
        addComment(path, sb.toString().trim());
    }

    public void setHeaderComments(List<String> comments) {
        headerComments.clear();
        headerComments.addAll(comments);
    }

    @Override
    public void save(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null");
        }

        // A bare file name has no parent directory to create.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        
        String yaml = saveToString();
        String yamlWithComments = insertComments(yaml);
        
        // Overwrites the file, written as UTF-8.
        try (PrintWriter writer = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            writer.write(yamlWithComments);
        }
    }
    
    /**
     * With no comments stored the dump comes back unchanged. Otherwise the header lines are
     * written first, followed by one blank line.
     */
    private String insertComments(String yaml) {
        if (comments.isEmpty() && headerComments.isEmpty()) {
            return yaml;
        }
        
        StringBuilder result = new StringBuilder();
        
        if (!headerComments.isEmpty()) {
            for (String comment : headerComments) {
                result.append(comment).append(System.lineSeparator());
            }
            result.append(System.lineSeparator());
        }
        
        // The YAML is dumped with plain newlines whatever the platform separator.
        String[] lines = yaml.split("\r?\n");
        StringBuilder currentPath = new StringBuilder();
        int depth = 0;
        
        for (String line : lines) {
            // Blank lines are only skipped before any output has been written
            if (!line.trim().isEmpty() || result.length() != 0) {
                // Comment lines and list items never change the tracked path.
                if (isKeyLine(line)) {
                    int lineDepth = getDepth(line);
                    String key = extractKey(line);
                    
                    // A key is null when a colon starts the trimmed line, and such lines are
                    // copied without looking up a comment.
                    if (key != null && !key.isEmpty()) {
                        updatePath(currentPath, key, lineDepth, depth);
                        depth = lineDepth;

                        // For "a:" followed by "  b: 1", the path becomes "a" and then "a.b", so a
                        // comment stored under "a.b" is written with two spaces of indent.
                        String comment = comments.get(currentPath.toString());
                        if (comment != null && !comment.isEmpty()) {
                            String indent = getIndent(lineDepth);
                            String[] commentLines = comment.split("\r?\n");
                            for (String commentLine : commentLines) {
                                result.append(indent).append(commentLine).append(System.lineSeparator());
                            }
                        }
                    }
                }
                
                result.append(line).append(System.lineSeparator());
            }
        }
        
        return result.toString();
    }
    
    /**
     * A key line contains ": " or ends with ":", and comment lines and list items are excluded.
     */
    private boolean isKeyLine(String line) {
        String trimmed = line.trim();
        return !trimmed.isEmpty() && 
               !trimmed.startsWith("#") && 
               !trimmed.startsWith("-") &&
               (trimmed.contains(": ") || trimmed.endsWith(":"));
    }
    
    /**
     * Assumes two-space indentation: four leading spaces give depth 2, and three give depth 1.
     */
    private int getDepth(String line) {
        int spaces = 0;
        for (char c : line.toCharArray()) {
            if (c == ' ') spaces++;
            else break;
        }
        return spaces / 2;
    }
    
    /**
     * The key is the text before the first colon, with surrounding whitespace removed.
     */
    private String extractKey(String line) {
        String trimmed = line.trim();
        int colonIndex = trimmed.indexOf(':');
        if (colonIndex > 0) {
            return trimmed.substring(0, colonIndex).trim();
        }
        return null;
    }
    
    /**
     * Keeps the path in step with the key's depth. Depth 0 resets the path, a deeper key appends
     * one segment, and an equal depth replaces the last segment. For a shallower key, one segment
     * is dropped per level and then the last one is replaced: "a.b.c" at depth 2 followed by "d"
     * at depth 1 becomes "a.b", then "a.d".
     */
    private void updatePath(StringBuilder currentPath, String key, int newDepth, int oldDepth) {
        if (newDepth == 0) {
            currentPath.setLength(0);
            currentPath.append(key);
        } else if (newDepth > oldDepth) {
            currentPath.append(".").append(key);
        } else if (newDepth < oldDepth) {
            int levelsUp = oldDepth - newDepth;
            for (int i = 0; i < levelsUp; i++) {
                int lastDot = currentPath.lastIndexOf(".");
                // A dot at index 0 or no dot at all leaves the path unchanged, so a single-segment
                // path is never cut.
                if (lastDot > 0) {
                    currentPath.setLength(lastDot);
                }
            }
            int lastDot = currentPath.lastIndexOf(".");
            if (lastDot > 0) {
                currentPath.setLength(lastDot + 1);
                currentPath.append(key);
            } else {
                currentPath.setLength(0);
                currentPath.append(key);
            }
        } else {
            int lastDot = currentPath.lastIndexOf(".");
            if (lastDot > 0) {
                currentPath.setLength(lastDot + 1);
                currentPath.append(key);
            } else {
                currentPath.setLength(0);
                currentPath.append(key);
            }
        }
    }
    
    /**
     * Two spaces per level, the same ratio getDepth divides by.
     */
    private String getIndent(int depth) {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < depth * 2; i++) {
            indent.append(" ");
        }
        return indent.toString();
    }

    /**
     * Only loads the YAML; the comment map and header lines are left as they were.
     */
    public void loadWithComments(File file) throws Exception {
        load(file);
    }
}
