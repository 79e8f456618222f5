/*
 * Builds and maintains named floating holograms out of Bukkit display entities. Each list of
 * strings becomes a vertical stack of TextDisplay lines, with ItemDisplay entities for "#ITEM:"
 * lines, spawned on the region scheduler at a base location. The name-to-Hologram map is the
 * shared state: createHologram fills it, updateHologram edits the recorded entities in place and
 * rebuilds through createHologram when the layout no longer matches, and the removal paths take
 * records out and delete their entities. A repeating timer spins and bobs every recorded item
 * display. Settings lines and inline tags choose billboard mode, double-sided text, vertical
 * offset, background colour and alpha, text size and alignment, and every spawned entity is tagged
 * so strays near a base can be swept up later.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.displays;

import eu.fenvilix.mrsellchests.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;

/**
 * A shared instance is reached through getInstance, but the constructor itself starts an animation
 * timer, so each directly constructed instance runs its own timer over its own map.
 */
public class MrLibTextDisplayHologramManager {

    /**
     * Set by the first getInstance(Plugin) call and cleared by shutdown; getInstance() returns
     * null outside that window.
     */
    private static MrLibTextDisplayHologramManager instance;
    private final Plugin plugin;
    /**
     * Keyed by hologram name. It is read and written from region tasks, the animation timer and
     * callers, which may run on different threads, so it is a concurrent map.
     */
    private final Map<String, Hologram> holograms = new ConcurrentHashMap<>();
    /**
     * Stays null when the plugin is null, because no timer is started then; shutdown cancels it
     * and sets it back to null.
     */
    private MrLibScheduler.MrLibTask animationTask;

    /**
     * Vertical gap in blocks below a text line. ITEM_SPACING is the gap below an item line, so a
     * text line followed by an item and then text spans 0.25 + 0.4 = 0.65 blocks.
     */
    private static final double LINE_SPACING = 0.25;
    private static final double ITEM_SPACING = 0.4;
    /**
     * Multiplies the wrapped tick counter into radians: tick 100 gives 100 * 0.05 = 5.0 rad, and
     * the largest value, at tick 359, is 17.95 rad.
     */
    private static final float ROTATION_SPEED = 0.05f;
    /**
     * Peak vertical bob of item displays, in blocks, applied as a translation on top of the entity
     * position.
     */
    private static final float BOB_AMPLITUDE = 0.1f;
    private static final float BOB_SPEED = 0.1f;

    /**
     * Record of one spawned hologram. lines holds the entities in spawn order: one per content
     * line, with a back-facing copy right after each text line when the hologram is fixed and
     * double-sided. updateHologram and forceUpdateAll depend on that order.
     */
    private static class Hologram {
        private final Location base;
        private final List<Display> lines;
        /**
         * Lines passed to the last updateHologram call, used to skip repeats. createHologram
         * leaves it empty, so the first update after a create is only skipped if it passes an
         * empty list.
         */
        private List<String> lastLines;

        private Hologram(Location base, List<Display> lines) {
            this.base = base;
            this.lines = lines;
            this.lastLines = new ArrayList<>();
        }
    }



    /**
     * The animation timer starts at once, before any hologram exists; it simply finds an empty map
     * until createHologram runs.
     */
    public MrLibTextDisplayHologramManager(Plugin plugin) {
        this.plugin = plugin;
        startAnimationTask();
    }

    /**
     * Every tick, one shared angle and bob offset are computed from wall-clock time, so all item
     * displays turn and bob in step. Example: at 1000 ms the tick is 20, the angle is 20 * 0.05 =
     * 1.0 rad and the bob is sin(2.0) * 0.1 ≈ 0.091.
     */
    private void startAnimationTask() {
        if (plugin != null) {
            animationTask = MrLibScheduler.runTaskTimer(plugin, () -> {
                // Divides milliseconds by 50, the length of one game tick at 20 ticks per second,
                // so the counter follows real time even when the server runs slower.
                long tick = System.currentTimeMillis() / 50;
                // tick % 360 restarts the angle every 360 ticks, about 18 seconds.
                float rotationAngle = (tick % 360) * ROTATION_SPEED;
                float bobOffset = (float) Math.sin(tick * 0.1) * BOB_AMPLITUDE;

                for (Hologram holo : holograms.values()) {
                    for (Display d : holo.lines) {
                        // Only live item displays animate. Text displays are never changed here,
                        // and removed or unloaded entities fail isValid and are skipped.
                        if (d instanceof ItemDisplay && d.isValid()) {
                            // The change is handed to the entity's own scheduler so it runs on the
                            // thread that owns that entity; the null argument is the retired
                            // callback.
                            MrLibScheduler.runTaskForEntity(plugin, d, () -> {
                                try {
                                    ItemDisplay item = (ItemDisplay) d;
                                    Transformation t = item.getTransformation();
                                    // The rotation is set outright, not added to, so each run
                                    // places the item at the exact shared angle whatever earlier
                                    // runs did.
                                    t.getLeftRotation().set(new AxisAngle4f(rotationAngle, 0, 1, 0));
                                    // The translation is replaced each tick, so the bob always
                                    // stays within plus or minus BOB_AMPLITUDE of the entity
                                    // position.
                                    t.getTranslation().set(0, bobOffset, 0);
                                    item.setTransformation(t);
                                    // A one-tick interpolation starting at once lets the client
                                    // blend between the per-tick steps instead of snapping.
                                    item.setInterpolationDuration(1);
                                    item.setInterpolationDelay(0);
                                } catch (Throwable ignored) {
                                }
                            }, null);
                        }
                    }
                }
            }, 0L, 1L);
        }
    }


    /**
     * Lazily creates the shared instance. After the first call the plugin argument is ignored and
     * the existing instance is returned.
     */
    public static MrLibTextDisplayHologramManager getInstance(Plugin plugin) {
        if (instance == null) {
            instance = new MrLibTextDisplayHologramManager(plugin);
        }
        return instance;
    }

    public static MrLibTextDisplayHologramManager getInstance() {
        return instance;
    }

    /**
     * Returns at once when name or location is null. Everything else runs later on the region that
     * owns the location, so the hologram does not exist in the map when this method returns.
     */
    public void createHologram(String name, Location location, List<String> lines) {
        if (name == null || location == null) {
            return;
        }
        // The caller's list is copied now, so changes made to it after this call do not reach the
        // deferred task. A null or empty list becomes one blank line, so at least one line is
        // spawned.
        List<String> safeLines = lines != null ? new ArrayList<>(lines) : new ArrayList<>();
        if (safeLines.isEmpty()) {
            safeLines.add("");
        }

        MrLibScheduler.runTaskForRegion(plugin, location, () -> {
            boolean debug = false;
            try {
                if (plugin != null) {
                    // The debug flag is read from the plugin config on every call, so changing the
                    // "debug-holograms" key takes effect without a restart.
                    debug = plugin.getConfig().getBoolean("debug-holograms", false);
                }
            } catch (Throwable ignored) {
            }

            // Extra safety: try to remove leftover hologram entities near this location
            try {
                // Spawned displays are persistent, so entities from earlier runs can survive while
                // the map has no record of them. Marked displays in the same block column within 5
                // blocks up or down are removed. Unmarked ones are removed only if they sit within
                // 0.2 horizontally. Displays of a hologram the map still records are left alone.
                for (org.bukkit.entity.Entity e : location.getWorld().getNearbyEntities(location, 0.5, 5.0, 0.5)) {
                    // Displays belonging to any hologram still in the map are skipped, so a
                    // neighbouring hologram in the same column keeps its entities.
                    if (e instanceof Display && !isRecorded(e)) {
                        boolean remove = false;
                        boolean isSameBlock = e.getLocation().getBlockX() == location.getBlockX()
                                && e.getLocation().getBlockZ() == location.getBlockZ();

                        if (isSameBlock) {
                            // The persistent-data key is stored with the entity and survives
                            // restarts; the metadata marker lives only in memory, so after a
                            // restart only the key identifies old displays.
                            if (e.getPersistentDataContainer().has(new NamespacedKey(plugin, "mrultimatelibrary-hologram"),
                                    PersistentDataType.BYTE)) {
                                remove = true;
                            } else if (e.hasMetadata("MrUltimateLibrary-Hologram")) {
                                remove = true;
                            } else {
                                // Fallback for unmarked displays standing almost exactly at this position
                                double distXZ = Math.sqrt(Math.pow(e.getLocation().getX() - location.getX(), 2)
                                        + Math.pow(e.getLocation().getZ() - location.getZ(), 2));
                                if (distXZ < 0.2)
                                    remove = true;
                            }
                        }

                        if (remove) {
                            e.remove();
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            // removeHologram schedules its own region task, which may run after this one has put
            // the new record. Because that task removes the map entry only if it still maps to the
            // old record, and its sweep skips recorded entities, the new hologram survives.
            removeHologram(name);

            // With no world nothing is spawned and the name stays out of the map.
            org.bukkit.World world = location.getWorld();
            if (world == null)
                return;

            // These settings collect over every settings line. YLevel values add up, for example
            // "YLevel:1.5" and "YLevel:-0.5" give 1.0, while a later colour or alpha replaces an
            // earlier one.
            double globalYOffset = 0.0;
            boolean isFixed = false;
            boolean isDoubleSide = false;
            org.bukkit.Color customBgColor = null;
            Integer customBgAlpha = null;

            java.util.ListIterator<String> it = safeLines.listIterator();
            while (it.hasNext()) {
                String line = it.next();
                if (line == null)
                    continue;

                // A line counts as a settings line only if it starts with "#Settings:" and names
                // one of the four keys. "#Settings:TextSize:" alone does not match, so such a line
                // stays in the list and is read per line below.
                if (line.startsWith("#Settings:") && (line.contains("Type:") || line.contains("YLevel:")
                        || line.contains("BackgroundColor:") || line.contains("BackgroundAlpha:"))) {
                    // "Fixed2" is tested before "Fixed" because it contains "Fixed"; it turns on
                    // both fixed billboarding and double-sided text.
                    if (line.contains("Fixed2")) {
                        isFixed = true;
                        isDoubleSide = true;
                    } else if (line.contains("Fixed")) {
                        isFixed = true;
                    }
                    // DoubleSide alone sets the flag, but back copies are spawned only when the
                    // hologram is also fixed.
                    if (line.contains("DoubleSide"))
                        isDoubleSide = true;
                    try {
                        // Matches an optional sign, digits and an optional fraction, so
                        // "YLevel:-2.5" gives -2.5, while ".5" has no leading digit and is not
                        // matched.
                        java.util.regex.Matcher m = java.util.regex.Pattern.compile("YLevel:([+-]?\\d+(\\.\\d+)?)")
                                .matcher(line);
                        if (m.find()) {
                            globalYOffset += Double.parseDouble(m.group(1));
                        }
                    } catch (Exception ignored) {
                    }

                    // Parse customized background color globally if present
                    try {
                        // The colour token runs to the next whitespace, may start with '#', and is
                        // read as hex: "#FF8800" gives 0xFF8800, that is red 255, green 136, blue
                        // 0. Values that fail to parse, or that fromRGB rejects, leave the earlier
                        // colour in place.
                        java.util.regex.Matcher mBg = java.util.regex.Pattern.compile("BackgroundColor:([^\\s]+)")
                                .matcher(line);
                        if (mBg.find()) {
                            String colorStr = mBg.group(1);
                            if (!colorStr.equalsIgnoreCase("DEFAULT")) {
                                if (colorStr.startsWith("#"))
                                    colorStr = colorStr.substring(1);
                                int rgb = Integer.parseInt(colorStr, 16);
                                customBgColor = org.bukkit.Color.fromRGB(rgb);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // Parse customized background alpha globally if present
                    try {
                        java.util.regex.Matcher mAlpha = java.util.regex.Pattern.compile("BackgroundAlpha:([^\\s]+)")
                                .matcher(line);
                        if (mAlpha.find()) {
                            String alphaStr = mAlpha.group(1);
                            if (!alphaStr.equalsIgnoreCase("DEFAULT")) {
                                // Alpha is parsed as a plain integer here and clamped to 0..255
                                // only when the background is built.
                                customBgAlpha = Integer.parseInt(alphaStr);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // Settings lines are dropped from the list, so they take no vertical space and
                    // get no entity.
                    it.remove();
                }
            }

            // Adds up the gap below every line except the last, so the stack starts that far above
            // the base and the last line lands at base y plus the YLevel offset. Example: [text,
            // "#ITEM:X", text] gives 0.25 + 0.4 = 0.65, so the lines sit at +0.65, +0.4 and 0.
            double totalHeight = 0.0;
            for (int i = 0; i < safeLines.size() - 1; i++) {
                String line = safeLines.get(i);
                if (line != null && line.startsWith("#ITEM:")) {
                    totalHeight += ITEM_SPACING;
                } else {
                    totalHeight += LINE_SPACING;
                }
            }

            List<Display> displays = new ArrayList<>();
            // currentY starts at the top line and moves down by each line's spacing after that
            // line is spawned.
            double currentY = location.getY() + globalYOffset + totalHeight;

            for (int i = 0; i < safeLines.size(); i++) {
                String raw = safeLines.get(i) == null ? "" : safeLines.get(i);

                float textSize = 1.0f;
                TextDisplay.TextAlignment alignment = TextDisplay.TextAlignment.CENTER;

                // Pulls the size tag out of the line and removes it from the text. A malformed
                // number such as "1.2.3" fails to parse, so the size stays 1.0 and the tag remains
                // in the shown text.
                if (raw.contains("#Settings:TextSize:")) {
                    try {
                        java.util.regex.Matcher m = java.util.regex.Pattern
                                .compile("#Settings:TextSize:([0-9.]+)")
                                .matcher(raw);
                        if (m.find()) {
                            textSize = Float.parseFloat(m.group(1));
                            raw = raw.replace(m.group(0), "");
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Left is checked before Right and Center, and only the first tag found is
                // removed, so a line with two alignment tags still shows the second one.
                if (raw.contains("#Settings:Texton:")) {
                    if (raw.contains("#Settings:Texton:Left")) {
                        alignment = TextDisplay.TextAlignment.LEFT;
                        raw = raw.replace("#Settings:Texton:Left", "");
                    } else if (raw.contains("#Settings:Texton:Right")) {
                        alignment = TextDisplay.TextAlignment.RIGHT;
                        raw = raw.replace("#Settings:Texton:Right", "");
                    } else if (raw.contains("#Settings:Texton:Center")) {
                        alignment = TextDisplay.TextAlignment.CENTER;
                        raw = raw.replace("#Settings:Texton:Center", "");
                    }
                }
                // Trimming after the tags are cut removes the spaces left around them, which also
                // lets "#ITEM:" be found after a leading tag.
                raw = raw.trim();

                Display displayEntity = null;
                Display doubleSideEntity = null;
                // The spacing below a line stays LINE_SPACING unless an item display is actually
                // spawned; a failed item line is spaced like text.
                double nextSpacing = LINE_SPACING;

                // Each line keeps the base yaw and pitch, which decide the facing of FIXED
                // billboards.
                Location lineLoc = new Location(world, location.getX(), currentY, location.getZ(), location.getYaw(),
                        location.getPitch());

                if (raw.startsWith("#ITEM:")) {
                    // The text after "#ITEM:" is upper-cased for Material.getMaterial, so
                    // "#ITEM:diamond" resolves to DIAMOND. An unknown name leaves displayEntity
                    // null and the line is shown as text, tag included.
                    String matName = raw.substring(6).toUpperCase();
                    Material mat = Material.getMaterial(matName);
                    if (mat != null) {
                        try {
                            final boolean finalIsFixed = isFixed;
                            // The consumer passed to spawn sets the entity up before it is added
                            // to the world, so players never see it unconfigured.
                            displayEntity = world.spawn(lineLoc, ItemDisplay.class, display -> {
                                display.setItemStack(new ItemStack(mat));
                                try {
                                    display.setBillboard(
                                            finalIsFixed ? Display.Billboard.FIXED : Display.Billboard.CENTER);
                                } catch (Throwable ignored) {
                                }
                                try {
                                    display.setBrightness(new Display.Brightness(15, 15));
                                } catch (Throwable ignored) {
                                }

                                try {
                                    Transformation t = display.getTransformation();
                                    // Items are shown at 0.3 scale. The animation timer later
                                    // replaces the rotation and translation but keeps this scale.
                                    t.getScale().set(0.3f, 0.3f, 0.3f);
                                    display.setTransformation(t);
                                } catch (Throwable ignored) {
                                }

                                // Mark as persistent to prevent vanilla despawn
                                try {
                                    display.setPersistent(true);
                                } catch (Throwable ignored) {
                                }

                                // Mark as plugin hologram so leftovers can be cleaned up
                                try {
                                    display.getPersistentDataContainer()
                                            .set(new NamespacedKey(plugin, "mrultimatelibrary-hologram"),
                                                    PersistentDataType.BYTE, (byte) 1);
                                } catch (Throwable ignored) {
                                }

                                if (plugin != null) {
                                    try {
                                        display.setMetadata("MrUltimateLibrary-Hologram",
                                                new FixedMetadataValue(plugin, true));
                                    } catch (Throwable ignored) {
                                    }
                                }
                            });
                            nextSpacing = ITEM_SPACING;
                        } catch (Throwable t) {
                            MrLibConsoleSayer
                                    .MrSay_Error("[Holograms-TextDisplay] Failed to spawn ItemDisplay for '" + name
                                            + "' line=" + i + ": " + t.getMessage());
                        }
                    }
                }

                // Text lines and item lines that failed to spawn both take this path.
                if (displayEntity == null) {
                    // '&' codes are turned into section-sign codes first, then parsed into an
                    // Adventure component; the coloured string is kept for the String-based
                    // fallbacks in setTextCompat.
                    String colored = ChatColor.translateAlternateColorCodes('&', raw);
                    Component text = deserialize(colored);

                    try {
                        final boolean finalIsFixed = isFixed;
                        final TextDisplay.TextAlignment finalAlignment = alignment;
                        final float finalTextSize = textSize;
                        final org.bukkit.Color finalBgColor = customBgColor;
                        final Integer finalBgAlpha = customBgAlpha;
                        displayEntity = world.spawn(lineLoc, TextDisplay.class, display -> {
                            try {
                                display.setBillboard(
                                        finalIsFixed ? Display.Billboard.FIXED : Display.Billboard.CENTER);
                            } catch (Throwable ignored) {
                            }
                            try {
                                display.setAlignment(finalAlignment);
                            } catch (Throwable ignored) {
                            }
                            try {
                                display.setBrightness(new Display.Brightness(15, 15));
                            } catch (Throwable ignored) {
                            }
                            try {
                                // A maximum line width stops the display wrapping by width, so
                                // only newlines in the text break it onto more lines.
                                display.setLineWidth(Integer.MAX_VALUE);
                            } catch (Throwable ignored) {
                            }

                            // Mark as persistent to prevent vanilla despawn
                            try {
                                display.setPersistent(true);
                            } catch (Throwable ignored) {
                            }

                            try {
                                // A background is set only when a colour or an alpha was given.
                                // Missing colour means black and missing alpha means opaque: alpha
                                // 300 with no colour gives ARGB (255, 0, 0, 0), and alpha 128 with
                                // "00FF00" gives (128, 0, 255, 0).
                                if (finalBgColor != null || finalBgAlpha != null) {
                                    int a = 255;
                                    if (finalBgAlpha != null)
                                        a = finalBgAlpha < 0 ? 0 : (finalBgAlpha > 255 ? 255 : finalBgAlpha);
                                    int r = finalBgColor != null ? finalBgColor.getRed() : 0;
                                    int g = finalBgColor != null ? finalBgColor.getGreen() : 0;
                                    int b = finalBgColor != null ? finalBgColor.getBlue() : 0;
                                    display.setBackgroundColor(org.bukkit.Color.fromARGB(a, r, g, b));
                                }
                            } catch (Throwable ignored) {
                            }

                            // Scale is applied only when it differs from 1.0, so an untagged line
                            // keeps the entity's default transformation.
                            if (finalTextSize != 1.0f) {
                                try {
                                    Transformation t = display.getTransformation();
                                    t.getScale().set(finalTextSize, finalTextSize, finalTextSize);
                                    display.setTransformation(t);
                                } catch (Throwable ignored) {
                                }
                            }

                            // Text is set by the compatibility helper, which picks whichever
                            // setText form the running server offers.
                            setTextCompat(display, colored, text);

                            // Mark as managed hologram so leftovers can be cleaned up.
                            try {
                                display.getPersistentDataContainer()
                                        .set(new NamespacedKey(plugin, "mrultimatelibrary-hologram"),
                                                PersistentDataType.BYTE, (byte) 1);
                            } catch (Throwable ignored) {
                            }
                            if (plugin != null) {
                                try {
                                    display.setMetadata("MrUltimateLibrary-Hologram",
                                            new FixedMetadataValue(plugin, true));
                                } catch (Throwable ignored) {
                                }
                            }
                        });

                        // The back copy sits at the same point turned 180 degrees, so fixed text
                        // can be read from behind. It is made only for text lines and, unlike the
                        // front copy, carries only the metadata marker, not the persistent key.
                        if (isFixed && isDoubleSide) {
                            Location backLoc = lineLoc.clone();
                            backLoc.setYaw(backLoc.getYaw() + 180f);
                            doubleSideEntity = world.spawn(backLoc, TextDisplay.class, display -> {
                                try {
                                    display.setBillboard(Display.Billboard.FIXED);
                                } catch (Throwable ignored) {
                                }
                                try {
                                    display.setAlignment(finalAlignment);
                                } catch (Throwable ignored) {
                                }
                                try {
                                    display.setBrightness(new Display.Brightness(15, 15));
                                } catch (Throwable ignored) {
                                }
                                try {
                                    display.setLineWidth(Integer.MAX_VALUE);
                                } catch (Throwable ignored) {
                                }
                                try {
                                    display.setPersistent(true);
                                } catch (Throwable ignored) {
                                }

                                try {
                                    if (finalBgColor != null || finalBgAlpha != null) {
                                        int a = 255;
                                        if (finalBgAlpha != null)
                                            a = finalBgAlpha < 0 ? 0 : (finalBgAlpha > 255 ? 255 : finalBgAlpha);
                                        int r = finalBgColor != null ? finalBgColor.getRed() : 0;
                                        int g = finalBgColor != null ? finalBgColor.getGreen() : 0;
                                        int b = finalBgColor != null ? finalBgColor.getBlue() : 0;
                                        display.setBackgroundColor(org.bukkit.Color.fromARGB(a, r, g, b));
                                    }
                                } catch (Throwable ignored) {
                                }

                                if (finalTextSize != 1.0f) {
                                    try {
                                        Transformation t = display.getTransformation();
                                        t.getScale().set(finalTextSize, finalTextSize, finalTextSize);
                                        display.setTransformation(t);
                                    } catch (Throwable ignored) {
                                    }
                                }

                                setTextCompat(display, colored, text);
                                if (plugin != null) {
                                    try {
                                        display.setMetadata("MrUltimateLibrary-Hologram",
                                                new FixedMetadataValue(plugin, true));
                                    } catch (Throwable ignored) {
                                    }
                                }
                            });
                        }
                    } catch (Throwable t) {
                        MrLibConsoleSayer
                                .MrSay_Error("[Holograms-TextDisplay] Failed to spawn TextDisplay for '" + name
                                        + "' line=" + i + ": " + t.getMessage());
                    }
                }

                if (displayEntity != null) {
                    if (debug) {
                        try {
                            MrLibConsoleSayer.MrSay_Info("[Holograms-TextDisplay] spawned line=" + i + " uuid="
                                    + displayEntity.getUniqueId());
                        } catch (Throwable ignored) {
                        }
                    }
                }
                // The entry is added even when spawning failed and displayEntity is null, keeping
                // one slot per line; updateHologram then finds a non-display entry at that slot
                // and rebuilds.
                displays.add(displayEntity);
                if (doubleSideEntity != null)
                    displays.add(doubleSideEntity);

                // Steps down by the gap that belongs below this line, matching the sum used for
                // totalHeight.
                currentY -= nextSpacing;
            }

            // The base is cloned so later changes to the caller's Location cannot move the
            // recorded hologram.
            holograms.put(name, new Hologram(location.clone(), displays));
            if (debug) {
                MrLibConsoleSayer
                        .MrSay_Success("[Holograms-TextDisplay] created '" + name + "' entities=" + displays.size());
            }
        });
    }

    /**
     * Does nothing for unknown names. When the layout still matches, the entities are edited and
     * moved in place; otherwise the hologram is rebuilt through createHologram.
     */
    public void updateHologram(String name, List<String> lines) {
        if (name == null)
            return;
        Hologram holo = holograms.get(name);
        if (holo == null)
            return;

        // Lists are compared element by element, so an update with the same lines is skipped. A
        // null list never matches and always goes ahead.
        if (lines != null && lines.equals(holo.lastLines))
            return;
        // lastLines is updated now, before the region task runs, so a second identical call made
        // in the meantime is already skipped.
        holo.lastLines = lines != null ? new ArrayList<>(lines) : new ArrayList<>();

        MrLibScheduler.runTaskForRegion(plugin, holo.base, () -> {
            // The work runs later on the region thread, so the hologram may have been removed or
            // recreated by then. In either case the captured entity list is stale and must not be
            // touched; one recreated at the same base is given the new lines instead.
            Hologram current = holograms.get(name);
            if (current == null || !current.base.equals(holo.base)) {
                return;
            }
            // A record recreated at the same base gets the update again through a fresh call,
            // which checks that record's own lastLines.
            if (current != holo) {
                updateHologram(name, lines);
                return;
            }

            // The settings and size tags are parsed exactly as in createHologram, so the layout
            // worked out here matches the one that was spawned there.
            List<String> safeLines = lines != null ? new ArrayList<>(lines) : new ArrayList<>();
            if (safeLines.isEmpty()) {
                safeLines.add("");
            }

            double globalYOffset = 0.0;
            boolean isFixed = false;
            boolean isDoubleSide = false;
            org.bukkit.Color customBgColor = null;
            Integer customBgAlpha = null;

            java.util.ListIterator<String> it = safeLines.listIterator();
            while (it.hasNext()) {
                String line = it.next();
                if (line == null)
                    continue;

                if (line.startsWith("#Settings:") && (line.contains("Type:") || line.contains("YLevel:")
                        || line.contains("BackgroundColor:") || line.contains("BackgroundAlpha:"))) {
                    if (line.contains("Fixed2")) {
                        isFixed = true;
                        isDoubleSide = true;
                    } else if (line.contains("Fixed")) {
                        isFixed = true;
                    }
                    if (line.contains("DoubleSide"))
                        isDoubleSide = true;

                    try {
                        java.util.regex.Matcher m = java.util.regex.Pattern.compile("YLevel:([+-]?\\d+(\\.\\d+)?)")
                                .matcher(line);
                        if (m.find())
                            globalYOffset += Double.parseDouble(m.group(1));
                    } catch (Exception ignored) {
                    }

                    try {
                        java.util.regex.Matcher mBg = java.util.regex.Pattern.compile("BackgroundColor:([^\\s]+)")
                                .matcher(line);
                        if (mBg.find()) {
                            String colorStr = mBg.group(1);
                            if (!colorStr.equalsIgnoreCase("DEFAULT")) {
                                if (colorStr.startsWith("#"))
                                    colorStr = colorStr.substring(1);
                                int rgb = Integer.parseInt(colorStr, 16);
                                customBgColor = org.bukkit.Color.fromRGB(rgb);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        java.util.regex.Matcher mAlpha = java.util.regex.Pattern
                                .compile("BackgroundAlpha:([^\\s]+)")
                                .matcher(line);
                        if (mAlpha.find()) {
                            String alphaStr = mAlpha.group(1);
                            if (!alphaStr.equalsIgnoreCase("DEFAULT")) {
                                customBgAlpha = Integer.parseInt(alphaStr);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    it.remove();
                }
            }

            double totalHeight = 0.0;
            for (int i = 0; i < safeLines.size() - 1; i++) {
                String line = safeLines.get(i);
                if (line != null && line.startsWith("#ITEM:")) {
                    totalHeight += ITEM_SPACING;
                } else {
                    totalHeight += LINE_SPACING;
                }
            }

            // The top line's height uses the same formula as createHologram, so a changed YLevel
            // or line count moves the whole stack.
            double currentY = holo.base.getY() + globalYOffset + totalHeight;
            // entityIndex walks holo.lines in spawn order, one step per line plus one more for
            // each back copy.
            int entityIndex = 0;
            // Any disagreement between the new lines and the recorded entities sets this flag and
            // ends in a full rebuild instead of a partial edit.
            boolean mismatch = false;

            for (String raw : safeLines) {
                // A null line is shown blank, as createHologram does.
                if (raw == null)
                    raw = "";
                float textSize = 1.0f;
                TextDisplay.TextAlignment alignment = TextDisplay.TextAlignment.CENTER;

                if (raw.contains("#Settings:TextSize:")) {
                    try {
                        java.util.regex.Matcher m = java.util.regex.Pattern
                                .compile("#Settings:TextSize:([0-9.]+)")
                                .matcher(raw);
                        if (m.find()) {
                            textSize = Float.parseFloat(m.group(1));
                            raw = raw.replace(m.group(0), "");
                        }
                    } catch (Exception ignored) {
                    }
                }

                if (raw.contains("#Settings:Texton:")) {
                    if (raw.contains("#Settings:Texton:Left")) {
                        alignment = TextDisplay.TextAlignment.LEFT;
                        raw = raw.replace("#Settings:Texton:Left", "");
                    } else if (raw.contains("#Settings:Texton:Right")) {
                        alignment = TextDisplay.TextAlignment.RIGHT;
                        raw = raw.replace("#Settings:Texton:Right", "");
                    } else if (raw.contains("#Settings:Texton:Center")) {
                        alignment = TextDisplay.TextAlignment.CENTER;
                        raw = raw.replace("#Settings:Texton:Center", "");
                    }
                }
                raw = raw.trim();

                if (raw.startsWith("#ITEM:")) {
                    String matName = raw.substring(6).toUpperCase();
                    Material mat = Material.getMaterial(matName);

                    // More content lines than recorded entities means new entities are needed, so
                    // the in-place edit stops.
                    if (entityIndex >= holo.lines.size()) {
                        mismatch = true;
                        break;
                    }

                    Display d = holo.lines.get(entityIndex);
                    Location lineLoc = holo.base.clone();
                    lineLoc.setY(currentY);

                    // An item line needs an ItemDisplay at this slot and a known material;
                    // anything else forces a rebuild.
                    if (d instanceof ItemDisplay && mat != null) {
                        try {
                            ItemDisplay item = (ItemDisplay) d;
                            item.setItemStack(new ItemStack(mat));
                            item.setBillboard(
                                    isFixed ? Display.Billboard.FIXED : Display.Billboard.CENTER);
                            // Teleporting to the recomputed height lets reordered lines or a new
                            // YLevel take effect without respawning.
                            item.teleport(lineLoc);
                        } catch (Throwable ignored) {
                        }
                    } else {
                        mismatch = true;
                        break;
                    }

                    entityIndex++;
                    currentY -= ITEM_SPACING;
                    continue;
                }

                String colored = ChatColor.translateAlternateColorCodes('&', raw);
                Component text = deserialize(colored);

                // The text component is built before this bounds check, so it is made even when
                // the loop then stops for a rebuild.
                if (entityIndex >= holo.lines.size()) {
                    mismatch = true;
                    break;
                }

                Display d = holo.lines.get(entityIndex);
                Location lineLoc = holo.base.clone();
                lineLoc.setY(currentY);

                if (d instanceof TextDisplay) {
                    try {
                        TextDisplay td = (TextDisplay) d;
                        td.setBillboard(
                                isFixed ? Display.Billboard.FIXED : Display.Billboard.CENTER);
                        td.setAlignment(alignment);

                        Transformation t = td.getTransformation();
                        // Scale is always set here, so removing a TextSize tag returns the line to
                        // 1.0, while createHologram only sets non-default sizes.
                        t.getScale().set(textSize, textSize, textSize);
                        td.setTransformation(t);

                        try {
                            // With no colour and no alpha the background is given null, which
                            // Bukkit treats as the default background, so a removed
                            // BackgroundColor setting takes effect.
                            if (customBgColor == null && customBgAlpha == null) {
                                td.setBackgroundColor(null);
                            } else {
                                int a = 255;
                                if (customBgAlpha != null)
                                    a = customBgAlpha < 0 ? 0 : (customBgAlpha > 255 ? 255 : customBgAlpha);
                                int r = customBgColor != null ? customBgColor.getRed() : 0;
                                int g = customBgColor != null ? customBgColor.getGreen() : 0;
                                int b = customBgColor != null ? customBgColor.getBlue() : 0;
                                td.setBackgroundColor(org.bukkit.Color.fromARGB(a, r, g, b));
                            }
                        } catch (Throwable ignored) {
                        }

                        setTextCompat(td, colored, text);
                        td.teleport(lineLoc);
                    } catch (Throwable ignored) {
                    }

                    entityIndex++;

                    // The back copy must sit right after its front copy. If double-sided mode was
                    // switched on or off since creation, the slots shift and a mismatch triggers a
                    // rebuild.
                    if (isFixed && isDoubleSide) {
                        if (entityIndex >= holo.lines.size()) {
                            mismatch = true;
                            break;
                        }
                        Display d2 = holo.lines.get(entityIndex);
                        Location backLoc = lineLoc.clone();
                        // The back copy is placed at the front location turned by 180 degrees, as
                        // at creation.
                        backLoc.setYaw(backLoc.getYaw() + 180f);
                        if (!(d2 instanceof TextDisplay)) {
                            mismatch = true;
                            break;
                        }
                        try {
                            TextDisplay td2 = (TextDisplay) d2;
                            td2.setBillboard(Display.Billboard.FIXED);
                            td2.setAlignment(alignment);

                            Transformation t = td2.getTransformation();
                            t.getScale().set(textSize, textSize, textSize);
                            td2.setTransformation(t);

                            try {
                                if (customBgColor == null && customBgAlpha == null) {
                                    td2.setBackgroundColor(null);
                                } else {
                                    int a = 255;
                                    if (customBgAlpha != null)
                                        a = customBgAlpha < 0 ? 0 : (customBgAlpha > 255 ? 255 : customBgAlpha);
                                    int r = customBgColor != null ? customBgColor.getRed() : 0;
                                    int g = customBgColor != null ? customBgColor.getGreen() : 0;
                                    int b = customBgColor != null ? customBgColor.getBlue() : 0;
                                    td2.setBackgroundColor(org.bukkit.Color.fromARGB(a, r, g, b));
                                }
                            } catch (Throwable ignored) {
                            }

                            setTextCompat(td2, colored, text);
                            td2.teleport(backLoc);
                        } catch (Throwable ignored) {
                        }
                        entityIndex++;
                    }

                    currentY -= LINE_SPACING;
                } else {
                    mismatch = true;
                    break;
                }
            }

            // Leftover entities also count as a mismatch. Example: three recorded entities and two
            // plain text lines leave entityIndex at 2, not 3, so the hologram is rebuilt.
            if (entityIndex != holo.lines.size()) {
                mismatch = true;
            }

            if (mismatch) {
                // The rebuild is passed the caller's original lines rather than safeLines, so
                // createHologram parses the settings lines itself; it schedules another region
                // task, which replaces the entities just edited.
                createHologram(name, holo.base, lines);
            }
        });
    }

    /**
     * Does nothing for names not in the map. The map entry, the entities and nearby strays are
     * removed together in one action.
     */
    public void removeHologram(String name) {
        if (name == null)
            return;
        Hologram holo = holograms.get(name);
        if (holo != null) {
            Runnable action = () -> {
                boolean debug = false;
                try {
                    if (plugin != null)
                        debug = plugin.getConfig().getBoolean("debug-holograms", false);
                } catch (Throwable ignored) {
                }
                // The two-argument remove takes the entry out only if it still maps to this
                // record, so a hologram recreated under the same name stays.
                holograms.remove(name, holo);
                if (debug) {
                    MrLibConsoleSayer
                            .MrSay_Info("[Holograms-TextDisplay] remove '" + name + "' entities=" + holo.lines.size());
                }
                // Errors from removing each entity are ignored, so one failure does not stop the
                // others from going.
                for (Display td : holo.lines) {
                    try {
                        td.remove();
                    } catch (Throwable ignored) {
                    }
                }

                // Extra safety: try to remove leftover hologram entities near this location
                try {
                    // This sweeps only 2 blocks up and down, narrower than the 5 used at creation.
                    // Any display with the PDC marker is removed, as is any entity at all with the
                    // metadata marker, except those of a hologram the map still records.
                    for (org.bukkit.entity.Entity e : holo.base.getWorld().getNearbyEntities(holo.base, 0.5, 2.0, 0.5)) {
                        if (isRecorded(e)) {
                            continue;
                        } else if (e instanceof Display
                                && e.getPersistentDataContainer()
                                        .has(new NamespacedKey(plugin, "mrultimatelibrary-hologram"), PersistentDataType.BYTE)) {
                            e.remove();
                        } else if (e.hasMetadata("MrUltimateLibrary-Hologram")) {
                            e.remove();
                        }
                    }
                } catch (Throwable ignored) {
                }
            };

            // A disabled plugin cannot schedule tasks, so the action runs at once on the calling
            // thread; a null plugin still goes to the scheduler.
            if (plugin != null && !plugin.isEnabled()) {
                action.run();
            } else {
                MrLibScheduler.runTaskForRegion(plugin, holo.base, action);
            }
        }
    }

    /**
     * Scans every entity list of every recorded hologram, so each call costs time in proportion to
     * the total number of recorded entities.
     */
    private boolean isRecorded(org.bukkit.entity.Entity entity) {
        return holograms.values().stream().anyMatch(h -> h.lines.contains(entity));
    }

    public boolean hologramExists(String name) {
        return name != null && holograms.containsKey(name);
    }

    /**
     * The entity count includes back copies and any null slots left by failed spawns.
     */
    public String getPerformanceStats() {
        int hologramCount = holograms.size();
        int entityCount = holograms.values().stream().mapToInt(h -> h.lines.size()).sum();
        return "Holograms=" + hologramCount + ", Entities=" + entityCount;
    }

    /**
     * Positions here come only from entity types: the first entity sits at base y and each later
     * one steps down ITEM_SPACING after an ItemDisplay or LINE_SPACING after anything else. There
     * is no YLevel or top offset, every entity takes the base yaw, and a back copy takes its own
     * step.
     */
    public void forceUpdateAll() {
        for (Hologram holo : holograms.values()) {
            MrLibScheduler.runTaskForRegion(plugin, holo.base, () -> {
                double currentY = holo.base.getY();
                for (Display d : holo.lines) {
                    Location loc = holo.base.clone();
                    loc.setY(currentY);
                    try {
                        d.teleport(loc);
                    } catch (Throwable ignored) {
                    }
                    if (d instanceof ItemDisplay) {
                        currentY -= ITEM_SPACING;
                    } else {
                        currentY -= LINE_SPACING;
                    }
                }
            });
        }
    }

    public void removeAllHolograms() {
        removeAllHologramsSync();
    }

    /**
     * Removals are scheduled per hologram while the map is cleared right away; each scheduled task
     * holds its own record, so the clear does not stop those entities from being removed.
     */
    private void removeAllHologramsSync() {
        for (Hologram holo : holograms.values()) {
            if (plugin != null && !plugin.isEnabled()) {
                // A disabled plugin cannot schedule tasks, so entities are removed directly on the
                // calling thread.
                for (Display td : holo.lines) {
                    try {
                        td.remove();
                    } catch (Throwable ignored) {
                    }
                }
            } else {
                MrLibScheduler.runTaskForRegion(plugin, holo.base, () -> {
                    for (Display td : holo.lines) {
                        try {
                            td.remove();
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }
        }
        holograms.clear();
    }


    /**
     * The timer is cancelled before removal so it no longer visits entities being removed.
     * Clearing the instance means the next getInstance(Plugin) builds a fresh manager with a new
     * timer.
     */
    public void shutdown() {
        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }
        removeAllHologramsSync();
        instance = null;
    }

    /**
     * Parses section-sign codes into a component. If the serializer cannot be used, the text is
     * wrapped as plain text and its codes show literally.
     */
    private net.kyori.adventure.text.Component deserialize(String legacy) {
        try {
            return net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection()
                    .deserialize(legacy);
        } catch (Throwable t) {
            return net.kyori.adventure.text.Component.text(legacy);
        }
    }

    /**
     * Gives "world (x, y, z)" with two decimals, for example "world (1.00, 64.50, -3.00)", with
     * "null" in place of a missing world; on any error it falls back to the Location's own string
     * form.
     */
    private String formatLoc(Location loc) {
        try {
            return (loc.getWorld() != null ? loc.getWorld().getName() : "null") + " "
                    + String.format("(%.2f, %.2f, %.2f)", loc.getX(), loc.getY(), loc.getZ());
        } catch (Throwable ignored) {
            return String.valueOf(loc);
        }
    }

    /**
     * Tries four ways to set the text, stopping at the first that works: a Component setText found
     * through public types, the first public one-argument setText, a String setText given the
     * section-coded text, and finally a visible custom name.
     */
    private void setTextCompat(TextDisplay display, String colored, net.kyori.adventure.text.Component comp) {
        if (display == null)
            return;
        try {
            // The search looks only at public types, so a non-public runtime class is passed over
            // in favour of its public interfaces, such as the TextDisplay API.
            Method m = findMethodInHierarchy(display.getClass(), "setText", net.kyori.adventure.text.Component.class);
            if (m != null) {
                try {
                    m.setAccessible(true);
                } catch (Throwable ignored) {
                }
                m.invoke(display, comp);
                return;
            }
        } catch (Throwable ignored) {
        }

        try {
            // Only the first public setText with one parameter is tried. If invoking it with the
            // component throws, the exception leaves the loop, so no other overload is tried
            // before the String attempt.
            for (Method m : display.getClass().getMethods()) {
                if (m.getName().equals("setText") && m.getParameterCount() == 1) {
                    try {
                        m.setAccessible(true);
                    } catch (Throwable ignored) {
                    }
                    m.invoke(display, comp);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Method m = display.getClass().getMethod("setText", String.class);
            m.invoke(display, colored);
            return;
        } catch (Throwable ignored) {
        }

        try {
            // As a last resort the text is shown as a name tag.
            display.setCustomName(colored);
            display.setCustomNameVisible(true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Searches the class itself if it is public, then its interfaces depth-first, then the
     * superclass chain, stopping before Object. Returns null when nothing matches.
     */
    private static Method findMethodInHierarchy(Class<?> clazz, String name, Class<?>... params) {
        if (java.lang.reflect.Modifier.isPublic(clazz.getModifiers())) {
            try {
                return clazz.getMethod(name, params);
            } catch (NoSuchMethodException e) {
            }
        }
        for (Class<?> iface : clazz.getInterfaces()) {
            Method m = findMethodInHierarchy(iface, name, params);
            if (m != null)
                return m;
        }
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != null && superclass != Object.class) {
            return findMethodInHierarchy(superclass, name, params);
        }
        return null;
    }
}
