/*
 * Forwards confirmation and input dialogs to MrLibForm and prefixes any untagged title with a
 * gradient MRSELLCHESTS brand header. Titles that already start with "{#" or "<" are passed on
 * unchanged.
 */
package eu.fenvilix.mrSellChests.compat;

import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibForm;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Wrapper around {@link MrLibForm} for MSC-specific callback signatures.
 */
public final class DialogCompat {

  @FunctionalInterface
  public interface ConfirmationCallback {
    void onResponse(boolean confirmed);
  }

  public static boolean isSupported() {
    return MrLibForm.isNativeSupported();
  }

  public static void register(Plugin plugin) {
    // No-op
  }

  public static void showConfirmation(
      Player player, String title, String body, ConfirmationCallback callback) {
    // Auto-prefix title with MRSELLCHESTS brand if not already formatted
    String fullTitle = title;
    // Example: "Delete chest?" becomes the brand prefix followed by "<white>Delete chest?", while
    // "<red>Delete" is sent as is; title must not be null.
    if (!title.startsWith("{#") && !title.startsWith("<")) {
      fullTitle =
          "<gradient:#8B5CF6:#D946EF><b>MRSELLCHESTS</b></gradient> <dark_gray>\u00bb</dark_gray> <white>"
              + title;
    }
    // The method reference adapts ConfirmationCallback to the callback type MrLibForm expects.
    MrLibForm.showConfirmation(player, fullTitle, body, callback::onResponse);
  }

  public static void showInput(
      Player player,
      String title,
      String body,
      String initialValue,
      Consumer<String> callback) {
    // Auto-prefix title with MRSELLCHESTS brand if not already formatted
    String fullTitle = title;
    if (!title.startsWith("{#") && !title.startsWith("<")) {
      fullTitle =
          "<gradient:#8B5CF6:#D946EF><b>MRSELLCHESTS</b></gradient> <dark_gray>\u00bb</dark_gray> <white>"
              + title;
    }
    MrLibForm.showInput(player, fullTitle, body, initialValue, callback);
  }
}
