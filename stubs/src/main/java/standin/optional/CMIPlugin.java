// Stand-in of the CMI plug-in (named CMI): its holograms are listed on the console's "holograms".
package standin.optional;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Modules.Holograms.CMIHologram;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.bukkit.Location;

import standin.WorldActions;

public class CMIPlugin extends CMI {
    private final Supplier<List<String>> listing = () -> {
        List<String> lines = new ArrayList<>();
        for (CMIHologram h : getHologramManager().getHolograms()) {
            Location l = h.getLocation();
            lines.add(String.format(Locale.ROOT, "CMI %s %s (%.2f, %.2f, %.2f): %s", h.getName(),
                    l.getWorld().getName(), l.getX(), l.getY(), l.getZ(),
                    String.join(" / ", h.getShownLines().stream().map(WorldActions::plain).toList())));
        }
        return lines;
    };

    @Override
    public void onEnable() {
        WorldActions.EXTRA_HOLOGRAMS.add(listing);
    }

    @Override
    public void onDisable() {
        WorldActions.EXTRA_HOLOGRAMS.remove(listing);
    }
}
