package eu.fenvilix.mrSellChests.util;

import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;

/** The plug-in's colour translation: the same forms the bundled library understands. */
public final class ColorSystem {

    private ColorSystem() {}

    public static String colorize(String text) {
        // Null gives null, as in MrLibColors.
        return MrLibColors.colorize(text);
    }
}
