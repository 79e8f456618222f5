/*
 * Routes player chat to a single callback, using either Paper's component-based chat event or the
 * legacy Bukkit event, chosen once at registration by probing for the Paper class. The callback
 * receives the player, the message as plain text, and a runnable that cancels the event when run.
 * Any throwable from the callback is reported to the library and swallowed, as are failures of the
 * reporting itself, so no error escapes the listener.
 */
package eu.fenvilix.mrSellChests.compat;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

public final class ChatCompat {

  private ChatCompat() {}

  public static boolean isModernChatAvailable() {
    try {
      // Looking the class up by name means a server without it reports false instead of failing
      // when the listener class is linked.
      Class.forName("io.papermc.paper.event.player.AsyncChatEvent");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  @FunctionalInterface
  public interface TriConsumer<A, B, C> {
    void accept(A a, B b, C c);
  }

  /**
   * Each call registers one more listener, so calling this twice delivers every message to the
   * callback twice.
   */
  public static void register(Plugin plugin, TriConsumer<Player, String, Runnable> callback) {
    if (isModernChatAvailable()) {
      plugin.getServer()
          .getPluginManager()
          .registerEvents(new ModernChatListener(callback), plugin);
    } else {
      plugin.getServer()
          .getPluginManager()
          .registerEvents(new LegacyChatListener(callback), plugin);
    }
  }

  static final class LegacyChatListener implements Listener {

    private final TriConsumer<Player, String, Runnable> callback;

    LegacyChatListener(TriConsumer<Player, String, Runnable> c) {
      this.callback = c;
    }

    /**
     * LOWEST priority runs this before other listeners, and ignoreCancelled=false still delivers
     * messages that are already cancelled, so the callback can claim the input first.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onChat(AsyncPlayerChatEvent event) {
      try {
        callback.accept(event.getPlayer(), event.getMessage(), () -> event.setCancelled(true));
      } catch (Throwable t) {
        try {
          MrUltimateLibrary.reportError(
              "MrSellChests", t);
        } catch (Throwable ignored) {
        }
      }
    }
  }

  static final class ModernChatListener implements Listener {

    private final TriConsumer<Player, String, Runnable> callback;

    ModernChatListener(TriConsumer<Player, String, Runnable> c) {
      this.callback = c;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onChat(AsyncChatEvent event) {
      try {
        // Flattening the component to plain text gives the callback the same kind of string as the
        // legacy path.
        String plain =
            PlainTextComponentSerializer.plainText()
                .serialize(event.message());

        callback.accept(event.getPlayer(), plain, () -> event.setCancelled(true));
      } catch (Throwable t) {
        try {
          MrUltimateLibrary.reportError(
              "MrSellChests", t);
        } catch (Throwable ignored) {
        }
      }
    }
  }
}
