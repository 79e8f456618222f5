package eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.joml.Vector3f;

/**
 * Reprezentuje jeden hologram, který se skládá z více TextDisplay entit.
 */
public class MrLibEntityHologram {

    private final String name;
    private final Location location;
    private final Plugin plugin;
    private final List<TextDisplay> entities = new ArrayList<>();

    private List<Component> lines;
    private boolean valid = true;
    private boolean needsUpdate = false;
    
    // Display attributes
    private float textScale = 1.0f;
    private int backgroundColor = 0x00000000; // Transparent by default
    private boolean hasBackground = false;
    private boolean hasShadow = false;
    /**
     * A byte is signed, so full opacity is stored as -1.
     */
    private byte textOpacity = (byte) 0xFF; // Full opacity by default (-1 in signed byte = 255 unsigned = 0xFF)
    private boolean seeThrough = false;

    /**
     * Konstruktor pro nový hologram.
     *
     * @param name Název hologramu.
     * @param location Základní lokace hologramu.
     * @param lines Počáteční řádky textu.
     * @param plugin Instance pluginu.
     */
    public MrLibEntityHologram(String name, Location location, List<String> lines, Plugin plugin) {
        this(name, location, lines, plugin, 1.0f, 0x00000000, false, false);
    }

    /**
     * Konstruktor s nastavením vzhledu.
     *
     * @param name Název hologramu.
     * @param location Základní lokace hologramu.
     * @param lines Počáteční řádky textu.
     * @param plugin Instance pluginu.
     * @param textScale Velikost textu (1.0f = normální).
     * @param backgroundColor Barva pozadí (ARGB hex).
     * @param hasBackground Zda má hologram pozadí.
     * @param hasShadow Zda má hologram stín.
     */
    public MrLibEntityHologram(String name, Location location, List<String> lines, Plugin plugin, 
                              float textScale, int backgroundColor, boolean hasBackground, boolean hasShadow) {
        this.name = name;
        this.location = location;
        this.plugin = plugin;
        // Input lines use '&' color codes. They are stored as Components, and when they are
        // applied to an entity they are re-serialized with the section sign.
        this.lines = lines.stream().map(line -> LegacyComponentSerializer.legacyAmpersand().deserialize(line)).collect(Collectors.toList());
        this.textScale = textScale;
        this.backgroundColor = backgroundColor;
        this.hasBackground = hasBackground;
        this.hasShadow = hasShadow;
        spawnEntities();
    }

    /**
     * Vytvoří a zobrazí TextDisplay entity v herním světě.
     */
    private void spawnEntities() {
        // With no location or world, nothing is spawned, the entity list stays empty, and
        // isValid() reports false.
        if (location == null || location.getWorld() == null) return;
        World world = location.getWorld();

        double yOffset = location.getY();
        for (Component line : lines) {
            // The first line sits at the base location, and each later line is spawned 0.25 blocks
            // lower, because yOffset starts at the base Y and the base Y is subtracted back out.
            TextDisplay entity = world.spawn(location.clone().add(0, yOffset - location.getY(), 0), TextDisplay.class, e -> {
                e.setBillboard(Display.Billboard.FIXED);
                e.setShadowed(hasShadow);
                e.setSeeThrough(seeThrough);
                // The default-background flag would draw over the custom color, so it stays off.
                // Without a background the color is made fully transparent, because a new entity
                // otherwise keeps its built-in translucent background.
                e.setDefaultBackground(false);
                e.setBackgroundColor(Color.fromARGB(hasBackground ? backgroundColor : 0));
                
                e.setTextOpacity(textOpacity);
                e.setText(LegacyComponentSerializer.legacySection().serialize(line));
                
                // Apply text scaling through transformation
                Transformation t = e.getTransformation();
                // Only the scale of the transformation is replaced; the current translation and
                // both rotations are kept. A scale of 2.0f doubles the text size on every axis.
                e.setTransformation(new Transformation(
                    t.getTranslation(), 
                    t.getLeftRotation(), 
                    new Vector3f(textScale, textScale, textScale), 
                    t.getRightRotation()
                ));
            });
            entities.add(entity);
            yOffset -= 0.25;
        }
    }
    
    public boolean isValid() {
        // A hologram counts as valid only until remove() has been called and while its world is
        // still loaded.
        return valid && location != null && location.getWorld() != null;
    }

    public void remove() {
        for (TextDisplay entity : entities) {
            if (entity != null && !entity.isDead()) {
                entity.remove();
            }
        }
        entities.clear();
        valid = false;
    }
    
    public void updateLines(List<String> newLines) {
        if (newLines == null) return;
        // The new lines are only stored here. The entities keep their old text until performUpdate
        // or performImmediateUpdate runs.
        this.lines = newLines.stream().map(line -> LegacyComponentSerializer.legacyAmpersand().deserialize(line)).collect(Collectors.toList());
        this.needsUpdate = true;
    }

    /**
     * Zkontroluje, zda jsou v okolí nějací hráči.
     * @return true, pokud se někdo nachází v dosahu.
     */
    public boolean hasNearbyPlayers() {
        if (location == null || location.getWorld() == null) return false;
        int viewDistance = 64; // Maximální vzdálenost pro renderování
        for (Player player : location.getWorld().getPlayers()) {
            // The check compares squared distances, so no square root is needed. A radius of 64
            // gives a limit of 4096. distanceSquared throws if the player is in a different world,
            // which the world's own player list avoids.
            if (player.getLocation().distanceSquared(location) <= (viewDistance * viewDistance)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies pending line changes when a player is nearby, without respawning entities.
     */
    public void performUpdate() {
        if (!needsUpdate) return;
        // The pending flag stays set while no player is nearby, so the change is applied the next
        // time someone comes within range.
        if (!hasNearbyPlayers()) return;
        
        updateEntitiesSmooth();
        needsUpdate = false;
    }
    
    public void performImmediateUpdate() {
        updateEntitiesSmooth();
        needsUpdate = false;
    }

    /**
     * Updates the text of the existing entities without despawning them.
     */
    private void updateEntitiesSmooth() {
        // Only existing entities are retexted. Extra new lines get no entity, and surplus entities
        // keep their old text, because nothing is respawned.
        for (int i = 0; i < Math.min(lines.size(), entities.size()); i++) {
            TextDisplay entity = entities.get(i);
            Component newText = lines.get(i);

            if (entity != null && !entity.isDead()) {
                entity.setText(LegacyComponentSerializer.legacySection().serialize(newText));
            }
        }
    }
    
    // Display configuration methods
    public void setTextScale(float scale) {
        this.textScale = scale;
        // Each setter pushes every display attribute again to all live entities, not only the one
        // that changed.
        applyDisplaySettings();
    }
    
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        applyDisplaySettings();
    }
    
    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
        applyDisplaySettings();
    }
    
    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
        applyDisplaySettings();
    }
    
    public void setTextOpacity(byte opacity) {
        this.textOpacity = opacity;
        applyDisplaySettings();
    }
    
    public void setSeeThrough(boolean seeThrough) {
        this.seeThrough = seeThrough;
        applyDisplaySettings();
    }
    
    private void applyDisplaySettings() {
        for (TextDisplay entity : entities) {
            if (entity != null && !entity.isDead()) {
                entity.setShadowed(hasShadow);
                entity.setSeeThrough(seeThrough);
                entity.setDefaultBackground(false);
                entity.setBackgroundColor(Color.fromARGB(hasBackground ? backgroundColor : 0));
                
                entity.setTextOpacity(textOpacity);
                
                // Apply text scaling
                Transformation t = entity.getTransformation();
                entity.setTransformation(new Transformation(
                    t.getTranslation(),
                    t.getLeftRotation(),
                    new Vector3f(textScale, textScale, textScale),
                    t.getRightRotation()
                ));
            }
        }
    }

}
