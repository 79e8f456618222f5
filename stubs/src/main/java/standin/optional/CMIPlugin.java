// Stand-in of the CMI plug-in (named CMI): its holograms are listed on the console's "holograms".
package standin.optional;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Modules.Holograms.CMIHologram;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;


import standin.WorldActions;

public class CMIPlugin extends CMI {
    private final Supplier<List<String>> listing = () -> {
        List<String> lines = new ArrayList<>();
        for (CMIHologram h : getHologramManager().getHolograms()) {
            lines.add("CMI " + h.getName() + " " + WorldActions.at(h.getLocation()) + ": "
                    + String.join(" / ", h.getShownLines().stream().map(WorldActions::plain).toList()));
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
