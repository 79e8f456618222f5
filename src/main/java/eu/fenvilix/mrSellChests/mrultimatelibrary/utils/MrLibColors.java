package eu.fenvilix.mrsellchests.mrultimatelibrary.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * Turns the library's colour forms into Minecraft section codes: {@code &} codes, {@code {#RRGGBB}}
 * and {@code <#RRGGBB>} hex colours, and {@code {#AAAAAA>}text{#BBBBBB<}} gradients. Anything else,
 * such as {key} or [Name] placeholders, passes unchanged.
 */
public final class MrLibColors {

    /**
     * The lazy .*? ends each gradient at its nearest closing tag, so two gradients on one line
     * stay separate.
     */
    private static final Pattern GRADIENT = Pattern.compile("\\{#([0-9A-Fa-f]{6})>}(.*?)\\{#([0-9A-Fa-f]{6})<}");
    private static final Pattern HEX = Pattern.compile("\\{#([0-9A-Fa-f]{6})}|<#([0-9A-Fa-f]{6})>");
    private static final Pattern LEGACY = Pattern.compile("&([0-9a-fA-Fk-oK-OrR])");

    private MrLibColors() {}

    public static String colorize(String text) {
        if (text == null) return null;
        Matcher gradient = GRADIENT.matcher(text);
        StringBuilder out = new StringBuilder();
        while (gradient.find()) {
            // User text may hold $ or \; unquoted, appendReplacement would read them as group
            // references.
            gradient.appendReplacement(out, Matcher.quoteReplacement(
                    gradient(gradient.group(2), Integer.parseInt(gradient.group(1), 16), Integer.parseInt(gradient.group(3), 16))));
        }
        gradient.appendTail(out);

        // Runs on the gradient output; its §x codes have no braces, so this pass leaves them
        // alone.
        Matcher hex = HEX.matcher(out.toString());
        out = new StringBuilder();
        while (hex.find()) {
            hex.appendReplacement(out, Matcher.quoteReplacement(hexCode(Integer.parseInt(hex.group(1) != null ? hex.group(1) : hex.group(2), 16))));
        }
        hex.appendTail(out);
        // Only the listed characters count: "&A" becomes "§a", while "&z" and "& " stay as
        // written.
        return LEGACY.matcher(out.toString()).replaceAll(m -> "\u00a7" + m.group(1).toLowerCase());
    }

    /** The player is the one the text is shown to; the colours are the same for everyone. */
    public static String colorize(String text, Player player) {
        return colorize(text);
    }

    /** Colours each visible character on the way from start to end, keeping format codes such as &l. */
    private static String gradient(String text, int start, int end) {
        StringBuilder formats = new StringBuilder();
        StringBuilder out = new StringBuilder();
        // Codes take no position in the gradient: "&lAB" has 2 visible characters.
        int visible = text.replaceAll("[&\u00a7][0-9a-fk-orA-FK-OR]", "").length();
        int index = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c == '&' || c == '\u00a7') && i + 1 < text.length() && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(text.charAt(i + 1)) >= 0) {
                // The gradient sets the colours, so a colour code inside it only ends the formats,
                // as it would in the game.
                char format = Character.toLowerCase(text.charAt(++i));
                // Digits and a-f all sort at or below 'f', and k-o above it, so this splits
                // colours from formats.
                if (format == 'r' || format <= 'f') formats.setLength(0);
                else formats.append('\u00a7').append(format);
                continue;
            }
            // t runs from 0 at the first visible character to 1 at the last. A single character
            // gets the start colour, and division by zero is avoided.
            double t = visible > 1 ? (double) index++ / (visible - 1) : 0;
            int rgb = 0;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int a = (start >> shift) & 0xFF, b = (end >> shift) & 0xFF;
                // Shifts 16, 8 and 0 select red, green and blue. Halfway from 00 to FF gives
                // 127.5, which rounds to 128.
                rgb |= ((int) Math.round(a + (b - a) * t)) << shift;
            }
            // A colour code ends formats in the game, so the formats are repeated after every
            // colour.
            out.append(hexCode(rgb)).append(formats).append(c);
        }
        return out.toString();
    }

    private static String hexCode(int rgb) {
        StringBuilder code = new StringBuilder("\u00a7x");
        // 0x6EE2FF becomes §x§6§e§e§2§f§f; %06x pads with zeros and writes lowercase.
        for (char digit : String.format("%06x", rgb).toCharArray()) {
            code.append('\u00a7').append(digit);
        }
        return code.toString();
    }
}
