/*
 * Shows a form when native dialogs are not used, either as a chat prompt or as a chest menu. open
 * picks chat when the element list contains a TEXT element and asks only for the first one.
 * Otherwise it lays the elements out as labelled paper items, with a submit button, in a chest
 * GUI. The chat path registers a one-off listener per prompt that takes the player's next chat
 * line, hands it to the main thread and unregisters itself. The callbacks are the ones MrLibForm
 * passes in and may be null.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.gui;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MrLibFormFallback {

    private final String title;
    private final List<MrLibForm.FormElement> elements;
    private final Consumer<MrLibForm.FormResult> onSubmit;
    private final Runnable onCancel;

    public MrLibFormFallback(String title, List<MrLibForm.FormElement> elements, 
                             Consumer<MrLibForm.FormResult> onSubmit, Runnable onCancel) {
        this.title = title;
        // The list is stored as given rather than copied here.
        this.elements = elements;
        this.onSubmit = onSubmit;
        this.onCancel = onCancel;
    }

    public void open(Player player) {
        // If it has text elements, use chat
        MrLibForm.FormElement textElement = null;
        // Only the first TEXT element is asked. In chat mode, any further text fields, checkboxes
        // or sliders are not shown.
        for (MrLibForm.FormElement el : elements) {
            if (el.type == MrLibForm.FormElementType.TEXT) {
                textElement = el;
                break;
            }
        }

        if (textElement != null) {
            openChatFallback(player, textElement);
        } else {
            // Otherwise use a simple Chest GUI (e.g. buttons or complex elements)
            openChestFallback(player);
        }
    }

    private void openChatFallback(Player player, MrLibForm.FormElement element) {
        // Any open inventory is closed first so the player can see and use chat.
        player.closeInventory();
        player.sendMessage("");
        player.sendMessage(MrLibColors.colorize("&b&l" + title));
        
        for (MrLibForm.FormElement el : elements) {
            // MESSAGE elements print in list order above the question; other element types are
            // skipped.
            if (el.type == MrLibForm.FormElementType.MESSAGE && el.label != null) {
                player.sendMessage(MrLibColors.colorize("&7" + el.label));
            }
        }
        
        player.sendMessage(MrLibColors.colorize("&7" + element.label + ":"));
        player.sendMessage(MrLibColors.colorize("&7(Type your answer in chat, or type 'cancel' to exit)"));
        player.sendMessage("");

        // Register a temporary listener for this player
        UUID uuid = player.getUniqueId();
        
        org.bukkit.plugin.Plugin pluginInstance = getPlugin();
        // Async chat events can arrive on different threads, and compareAndSet lets exactly one of
        // them through as the answer.
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();

        Listener listener = new Listener() {
            // LOWEST priority runs this handler before other plugins' handlers, so the answer is
            // cancelled and not broadcast.
            @EventHandler(priority = EventPriority.LOWEST)
            public void onChat(AsyncPlayerChatEvent event) {
                // Any further chat from this player before the scheduled task unregisters the
                // listener is also consumed; only the first message is taken as the answer.
                if (!event.getPlayer().getUniqueId().equals(uuid)) return;
                event.setCancelled(true);
                if (!answered.compareAndSet(false, true)) return;

                String message = event.getMessage();
                // The callbacks and the unregistering run on the main thread through runTask,
                // because chat events arrive asynchronously and most Bukkit API calls belong on
                // the main thread.
                Bukkit.getScheduler().runTask(pluginInstance, () -> {
                    // This listener stays registered until the player next chats or logs out.
                    HandlerList.unregisterAll(this);
                    
                    // The word cancel in any letter case cancels the prompt. Every other line,
                    // including an empty one, is submitted.
                    if (message.equalsIgnoreCase("cancel")) {
                        if (onCancel != null) onCancel.run();
                        player.sendMessage(MrLibColors.colorize("&cInput cancelled."));
                    } else {
                        MrLibForm.FormResult result = new MrLibForm.FormResult();
                        // The result holds only this element's id, mapped to the raw chat text.
                        result.put(element.id, message);
                        if (onSubmit != null) onSubmit.accept(result);
                    }
                });
            }

            @EventHandler
            public void onQuit(PlayerQuitEvent event) {
                // A prompt still unanswered at logout is dropped with its listener.
                if (event.getPlayer().getUniqueId().equals(uuid)) HandlerList.unregisterAll(this);
            }
        };

        // The listener is registered last, after the prompt text has been sent.
        Bukkit.getPluginManager().registerEvents(listener, pluginInstance);
    }
    
    private org.bukkit.plugin.Plugin getPlugin() {
        // Prefer the library's own plugin instance
        org.bukkit.plugin.Plugin plugin = MrUltimateLibrary.getInstance();
        if (plugin == null) {
        try {
             // Try getting the plugin that loaded this class as a fallback
             plugin = JavaPlugin.getProvidingPlugin(MrLibFormFallback.class);
        } catch (Throwable ignored) {
             // Absolute fallback
             try {
                 plugin = Bukkit.getPluginManager().getPlugins()[0];
             } catch (Throwable ignored2) {}
        }
        }
        return plugin;
    }

    private void openChestFallback(Player player) {
        // One row is used per full nine elements plus one, capped at six: 8 elements give 1 row, 9
        // give 2, and 60 give 6.
        int rows = Math.min(6, elements.size() / 9 + 1);
        MrLibGUI gui = new MrLibGUI(title, rows);

        int slot = 0;
        for (MrLibForm.FormElement element : elements) {
            // The loop stops one slot short of the end so the last slot stays free for submit;
            // with 6 rows of 9, at most 53 elements appear.
            if (slot >= gui.getSize() - 1) break;

            // Every element, whatever its type, shows as paper named by its label, so values such
            // as a checkbox state cannot be changed here.
            org.bukkit.inventory.ItemStack item = new org.bukkit.inventory.ItemStack(org.bukkit.Material.PAPER);
            org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(MrLibColors.colorize("&b" + element.label));
                item.setItemMeta(meta);
            }
            gui.setItem(slot++, item);
        }

        // Add Submit Button
        org.bukkit.inventory.ItemStack submit = new org.bukkit.inventory.ItemStack(org.bukkit.Material.EMERALD_BLOCK);
        org.bukkit.inventory.meta.ItemMeta sMeta = submit.getItemMeta();
        if (sMeta != null) {
            sMeta.setDisplayName(MrLibColors.colorize("&a&lSUBMIT"));
            submit.setItemMeta(sMeta);
        }

        // Submit sits in the last slot; its handler runs the callback first and then closes the
        // inventory.
        gui.setItem(gui.getSize() - 1, submit, e -> {
            MrLibForm.FormResult result = new MrLibForm.FormResult();
            // The chest fallback collects no inputs, so submit passes an empty result
            if (onSubmit != null) onSubmit.accept(result);
            player.closeInventory();
        });

        gui.open(player);
    }
}
