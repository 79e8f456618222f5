package eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.providers;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.MrLibHologramProvider;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Jednoduchý hologram provider využívající ArmorStand.
 */
public class MrLibNativeHologramProvider implements MrLibHologramProvider {

    private final Map<String, List<ArmorStand>> holograms = new ConcurrentHashMap<>();
    /**
     * The location each hologram was created at. Blank bottom lines get no stand, so the lowest
     * stand can sit above it.
     */
    private final Map<String, Location> bases = new ConcurrentHashMap<>();
    /**
     * The plugin is taken from the library singleton when the field is initialized, so that
     * singleton must already exist before this provider is constructed.
     */
    private final Plugin plugin = MrUltimateLibrary.getInstance();

    @Override
    public void createHologram(String name, Location location, List<String> lines) {
        if (location == null || location.getWorld() == null) return;
        
        // An existing hologram with the same name is removed first, so a name maps to at most one
        // set of stands.
        deleteHologram(name);
        
        List<ArmorStand> stands = new ArrayList<>();
        double yOffset = 0;
        
        // Vytvoř ArmorStandy pro každý řádek (odspodu nahoru pro správné pořadí)
        for (int i = lines.size() - 1; i >= 0; i--) {
            String line = lines.get(i);
            if (line == null || line.trim().isEmpty()) {
                yOffset += 0.3;
                continue;
            }
            
            Location lineLoc = location.clone().add(0, yOffset, 0);
            ArmorStand as = (ArmorStand) location.getWorld().spawnEntity(lineLoc, EntityType.ARMOR_STAND);
            
            as.setMarker(true);
            as.setInvisible(true);
            as.setSmall(true);
            as.setGravity(false);
            as.setCustomName(MrLibColors.colorize(line));
            as.setCustomNameVisible(true);
            // The hologram name is stored as metadata on each stand, so the stands can be traced
            // back to their hologram.
            as.setMetadata("mrlib_hologram", new FixedMetadataValue(plugin, name));
            
            stands.add(as);
            yOffset += 0.3;
        }
        
        // The map is replaced even when every line was blank, so an empty list is stored and
        // hologramExists returns true for it.
        holograms.put(name, stands);
        bases.put(name, location.clone());
    }

    @Override
    public void updateHologram(String name, List<String> lines) {
        List<ArmorStand> stands = holograms.get(name);
        // A hologram whose lines were all blank has no stands, so it cannot be updated here.
        if (stands == null || stands.isEmpty()) return;
        
        // Jednoduchá aktualizace - smaž a vytvoř znovu
        if (stands.get(0) != null && !stands.get(0).isDead()) {
            // The first stand is the bottom non-blank line, which sits above the base when the
            // last lines are blank, so the recorded base is used
            Location baseLoc = bases.get(name);
            deleteHologram(name);
            createHologram(name, baseLoc, lines);
        }
    }

    @Override
    public void deleteHologram(String name) {
        List<ArmorStand> stands = holograms.remove(name);
        bases.remove(name);
        if (stands != null) {
            for (ArmorStand as : stands) {
                if (as != null && !as.isDead()) {
                    as.remove();
                }
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return true; // Always enabled - uses native ArmorStand
    }

    @Override
    public boolean hologramExists(String name) {
        return holograms.containsKey(name);
    }

    @Override
    public String getProviderName() {
        return "MrUltimateLibrary";
    }
    
    public void removeAll() {
        // The keys are copied first because deleteHologram removes entries while the loop runs.
        for (String name : new ArrayList<>(holograms.keySet())) {
            deleteHologram(name);
        }
    }
}
