/*
 * Drives the editor menus and the booster give command by sending console lines to one server
 * shared by every test in the class, then reads back what those lines print. The start joins an
 * operator and a plain player. Each test opens a menu, clicks slots found by their text with
 * slotOf, answers chat prompts and waits ticks for saves. It then loads the plugin's YAML files
 * from the temporary folder to check what was written. Files edited by one test stay edited for
 * the others.
 */
package eu.fenvilix.mrSellChests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * /msc editor and /msc boost give on one stand-in server with Vault, driven as an admin would:
 * show, click and chat through the console (the library's singletons keep one server a class).
 */
class EditorTest {

    /**
     * Static so that one folder serves the whole class, matching the single server started once in
     * start.
     */
    @TempDir
    static Path dir;
    static StandInServer server;
    static MrSellChests plugin;

    @BeforeAll
    static void start() {
        // Boots the server in the temporary folder with one extra plugin loaded by the name given;
        // run and stop use the kept reference.
        server = StandInServer.start(dir.toFile(), "Vault");
        // The plugin's own class, used for direct calls such as getSellChestItem and
        // getEditorManager.
        plugin = (MrSellChests) Bukkit.getPluginManager().getPlugin("MrSellChests");
        // The first player joins as an operator and the second without, so permission checks can
        // be tried both ways.
        run("join Steve op", "join Bob");
    }

    @AfterAll
    static void stop() {
        // Runs once after all tests, since every test reuses the same server.
        server.stop();
    }

    /** Runs the console lines; what they printed. */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Each console line's printed lines are joined by newlines and the block ends with one, so
        // the output of several lines reads as one text that slotOf can split.
        for (String line : lines) out.append(String.join("\n", server.run(line))).append('\n');
        return out.toString();
    }

    static YamlConfiguration file(String name) {
        // Reading the file afresh shows what the editor wrote to disk, not what the plugin holds
        // in memory.
        return YamlConfiguration.loadConfiguration(new File(dir.toFile(), "plugins/MrSellChests/" + name));
    }

    @Test
    void mainMenuOpensForAdminsOnly() {
        // The plain player has no editor right and is refused with the prefixed permission
        // message.
        assertTrue(run("as Bob msc editor").contains("[to Bob] [MrSellChests] You do not have permission to do this!"));
        // Without an as prefix the command runs from the console, which has no inventory to open.
        assertTrue(run("msc editor").contains("Only players can open the editor."));
        // show prints the open inventory as a title line and one line per filled slot, which the
        // asserts below match.
        String menu = run("as Steve msc editor", "show Steve");
        assertTrue(menu.contains("[inventory Steve] MSC » Editor (27 slots)"));
        assertTrue(menu.contains("slot 11: CHEST x1 \"Sell Chests Types\""));
        // Slot 15 of the main menu answers with a chat line instead of a new menu.
        assertTrue(run("click Steve 15").contains("[to Steve] > dev.support.example"));
    }

    @Test
    void chestTypesGiveCreateEditAndDelete() {
        // Slot 11 of the main menu opens the list of chest types.
        String list = run("as Steve msc editor", "click Steve 11", "show Steve");
        // A plain left click on a type gives one chest of it to the clicker.
        assertTrue(run("click Steve " + slotOf(list, "Key: example_time")).contains("Given 1x example_time sell chest to Steve!"));

        // Create: a name in chat, then the TIME template; its editor opens.
        run("click Steve 53", "chat Steve gold chest", "wait 1", "click Steve 11", "wait 2");
        // Each click saves; the reload a tick later must not lose the next one.
        run("click Steve 14", "wait 2", "click Steve 14", "wait 2", "click Steve 12", "wait 2",
                "click Steve 16 SHIFT_LEFT", "chat Steve 2.5", "wait 2");
        // A bad number ends the prompt on the main menu; "cancel" changes nothing.
        assertTrue(run("click Steve 21 SHIFT_LEFT", "chat Steve many", "wait 1")
                .contains("Error processing input: For input string: \"many\""));
        // The bad number left the player on the main menu, so slot 11 reopens the type list to
        // find the new type.
        list = run("click Steve 11", "show Steve");
        // After cancel ends the prompt, the 9 sent next is ordinary chat, which is why
        // InvitePlayers below is still 5.
        run("click Steve " + slotOf(list, "Key: gold_chest") + " RIGHT", "click Steve 23 SHIFT_LEFT", "chat Steve cancel",
                "wait 1", "chat Steve 9", "wait 1");
        String p = "MrSellChests.gold_chest.Chest.";
        YamlConfiguration type = file("sellchests/gold_chest.yml");
        // Interval and Type are the values the clicks above left behind.
        assertEquals(12, type.getInt(p + "Interval"));
        assertEquals("CHARGING", type.getString(p + "Type"));
        // 2.5 is the number typed in chat after the shift-click on slot 16.
        assertEquals(2.5, type.getDouble(p + "Booster"));
        // Neither the refused many nor the cancelled prompt changed these two.
        assertEquals(5, type.getInt(p + "MaxLinks"));
        assertEquals(5, type.getInt(p + "InvitePlayers"));

        // The new type can be given; dropped from the list, it is gone.
        assertTrue(run("msc give Bob gold_chest 1").contains("Given 1x gold_chest sell chest to Bob!"));
        list = run("as Steve msc editor", "click Steve 11", "show Steve");
        // A DROP click on a type deletes it; the wait lets the deletion finish before the file is
        // checked.
        run("click Steve " + slotOf(list, "Key: gold_chest") + " DROP", "wait 2");
        assertFalse(new File(dir.toFile(), "plugins/MrSellChests/sellchests/gold_chest.yml").exists());
        assertTrue(run("msc give Bob gold_chest 1").contains("Chest type not found!"));
    }

    @Test
    void chestItemEconomyHologramAndListEditors() {
        String list = run("as Steve msc editor", "click Steve 11", "show Steve");
        // A right click opens the type's editor rather than giving an item.
        run("click Steve " + slotOf(list, "Key: example_charging") + " RIGHT");
        // The first material, nonsense, is refused and the prompt is answered again with
        // gold_block; a right click on slot 10 asks for the item name instead.
        String out = run("click Steve 10 LEFT", "chat Steve nonsense", "wait 1", "click Steve 10 LEFT",
                "chat Steve gold_block", "wait 1", "click Steve 10 RIGHT", "chat Steve &6Gold", "wait 1",
                // Economy: DEFAULT, VAULT, COINS_ENGINE; its currency is asked in chat.
                "click Steve 32", "click Steve 32", "click Steve 32 SHIFT_LEFT", "chat Steve gems", "wait 2");
        assertTrue(out.contains("[to Steve] Invalid material!"));

        // Hologram editor: type, Y level, text size, a line edited and one added, shown on a placed chest.
        Bukkit.getPlayer("Steve").getInventory().setItemInMainHand(plugin.getSellChestItem("example_charging"));
        // The list slot found earlier is reused, since the type list has not changed since then.
        run("place Steve world 5 64 5", "wait 25", "as Steve msc editor", "click Steve 11", "click Steve " + slotOf(list, "Key: example_charging") + " RIGHT",
                "click Steve 30", "click Steve 1", "click Steve 2 RIGHT", "click Steve 11 SHIFT_RIGHT",
                "click Steve 11", "chat Steve &eOwner [PlayerName]", "wait 1", "click Steve 7", "chat Steve &7The end",
                "wait 2");
        // List editor of the lore: line 1 edited (key:LORE:0), a line added (plain key), then moved up.
        run("click Steve 49", "click Steve 10 SHIFT_LEFT", "click Steve 0", "chat Steve &bFirst", "wait 1",
                "click Steve 53", "chat Steve &bAdded", "wait 1", "click Steve 2 SHIFT_LEFT", "wait 2");

        YamlConfiguration type = file("sellchests/example_charging.yml");
        String p = "MrSellChests.example_charging.";
        // The material lands under Chest, while the item name lands under Item.
        assertEquals("GOLD_BLOCK", type.getString(p + "Chest.Material"));
        assertEquals("&6Gold", type.getString(p + "Item.Name"));
        assertEquals("COINS_ENGINE", type.getString(p + "EconomyProvider"));
        assertEquals("gems", type.getString(p + "EconomyCurrency"));
        // Fixed2 and 0.45 are what the clicks in the hologram editor left.
        assertEquals("Fixed2", type.getString(p + "Hologram.Type"));
        assertEquals(0.45, type.getDouble(p + "Hologram.YLevel"));
        List<String> lines = type.getStringList(p + "Hologram.Lines");
        // The text size is not a separate key: it is stored as a #Settings:TextSize prefix on the
        // line itself, here the third line.
        assertEquals("#Settings:TextSize:1.25 &eOwner [PlayerName]", lines.get(2));
        // The line added through slot 7 is appended after the existing ones.
        assertEquals("&7The end", lines.get(lines.size() - 1));
        // After 25 more ticks the placed chest's hologram shows the added line.
        assertTrue(run("wait 25", "holograms").contains("The end"));
        // Worked through: the first lore line was edited and a line appended after the last one;
        // moving the appended line up one place puts it between them, giving First, Added, Place
        // it to start.
        assertEquals(List.of("&bFirst", "&bAdded", "&7Place it to start."), type.getStringList(p + "Item.Lore"));
        // plain strips the section codes, showing the &6Gold edit reached the item
        // getSellChestItem builds.
        assertEquals("Gold", standin.WorldActions.plain(plugin.getSellChestItem("example_charging").getItemMeta().getDisplayName()));
    }

    @Test
    void typesWrittenByHandOrWithoutATemplateKeepWhatIsSet() throws Exception {
        // Written by hand: the item's own material, and a hologram with a type and Y level but no lines yet.
        String p = "MrSellChests.hand_made.";
        // Only the keys set here exist; the editor has to fill in what it needs without replacing
        // them.
        YamlConfiguration hand = new YamlConfiguration();
        hand.set(p + "Chest.Type", "TIME");
        hand.set(p + "Item.Material", "EMERALD_BLOCK");
        hand.set(p + "Hologram.Type", "Fixed");
        hand.set(p + "Hologram.YLevel", 1.5);
        hand.save(new File(dir.toFile(), "plugins/MrSellChests/sellchests/hand_made.yml"));
        // Loads the new file without going through the editor.
        plugin.getFreeConfigAdapter().reloadAll();
        String list = run("as Steve msc editor", "click Steve 11", "show Steve");
        // Changes the material and adds one hologram line to a type whose hologram had none.
        run("click Steve " + slotOf(list, "Key: hand_made") + " RIGHT", "click Steve 10 LEFT", "chat Steve gold_block",
                "wait 1", "click Steve 30", "click Steve 7", "chat Steve &aHello", "wait 2");
        // The hologram editor lists each line with its text, codes stripped, after Content.
        assertTrue(run("show Steve").contains("Line 1\" |  |  Information: |   ❘ Content: Hello"));
        // The item follows the material edit even though the file set its material under Item.
        assertEquals(Material.GOLD_BLOCK, plugin.getSellChestItem("hand_made").getType());
        YamlConfiguration type = file("sellchests/hand_made.yml");
        // The hand-written type and Y level survive the edit, and the lines hold only the one
        // added.
        assertEquals("Fixed", type.getString(p + "Hologram.Type"));
        assertEquals(1.5, type.getDouble(p + "Hologram.YLevel"));
        assertEquals(List.of("&aHello"), type.getStringList(p + "Hologram.Lines"));

        // A template found neither in the data folder nor in the plug-in: the defaults outlive a reload.
        plugin.getFreeConfigAdapter().createChestFromTemplate("no_template", "missing.yml");
        plugin.getFreeConfigAdapter().reloadAll();
        assertTrue(run("msc give Bob no_template 1").contains("Given 1x no_template sell chest to Bob!"));
    }

    @Test
    void boostersGiveEditCreateDelete() {
        // Slot 12 of the main menu opens the booster list; a booster is found by its shown boost.
        String list = run("as Steve msc editor", "click Steve 12", "show Steve");
        int slot = slotOf(list, "Boost 1.5x");
        // A plain click gives one voucher of the clicked booster.
        assertTrue(run("click Steve " + slot).contains("Given 1x booster voucher (example_booster) to Steve!"));
        // A right click opens the booster's editor; slot 16 takes a material through chat and, on
        // a right click, a name.
        run("click Steve " + slot + " RIGHT", "click Steve 10", "click Steve 12 RIGHT", "click Steve 14",
                "click Steve 16", "chat Steve emerald", "wait 1", "click Steve 16 RIGHT", "chat Steve &aGreen", "wait 1");
        String b = "MrSellChests.Boosters.example_booster.";
        YamlConfiguration boosters = file("boosters.yml");
        // Compared within a tolerance, since the boost is a double changed through the editor's
        // clicks.
        assertEquals(1.6, boosters.getDouble(b + "Head.Boost"), 1e-9);
        assertEquals(290, boosters.getInt(b + "Head.Duration"));
        assertFalse(boosters.getBoolean(b + "Head.Stackable"));
        assertEquals("EMERALD", boosters.getString(b + "Item.Material"));

        // What the file now says is what /msc boost give hands out.
        assertTrue(run("join Cara", "msc boost give Cara example_booster 3").contains("Given 3x booster voucher (example_booster) to Cara!"));
        // Lore lines are joined with a bar in the show output; the voucher takes its material and
        // name from the file.
        assertTrue(run("show Cara").contains("slot 0: EMERALD x3 \"Green\" (glowing) | Add to your sell chest 1.5x boost | for 5 minutes!"));

        // Slot 26 returns to the booster list and slot 53 asks for a new booster's name; the space
        // in night boost becomes an underscore in its id.
        run("click Steve 26", "click Steve 53", "chat Steve night boost", "wait 1", "click Steve 26");
        assertEquals(1.5, file("boosters.yml").getDouble("MrSellChests.Boosters.night_boost.Head.Boost"));
        // The new booster is found by its 1.5x boost and dropped, which removes its whole section.
        run("click Steve " + slotOf(run("show Steve"), "Boost 1.5x") + " DROP");
        assertNull(file("boosters.yml").getConfigurationSection("MrSellChests.Boosters.night_boost"));
    }

    @Test
    void boostGiveErrors() throws Exception {
        assertTrue(run("msc boost give Bob").contains("Usage: /msc boost give <player> <boosterId> <amount>"));
        assertTrue(run("msc boost give Nobody example_booster 1").contains("Player not found!"));
        assertTrue(run("msc boost give Bob nothing 1").contains("Booster not found!"));
        assertTrue(run("msc boost give Bob example_booster -2").contains("Invalid amount!"));
        assertTrue(run("as Bob msc boost give Bob example_booster 1").contains("You do not have permission to do this!"));
        File file = new File(dir.toFile(), "plugins/MrSellChests/boosters.yml");
        YamlConfiguration boosters = file("boosters.yml");
        // A booster with a Head but no Item section is found, yet cannot be made into an item.
        boosters.set("MrSellChests.Boosters.bare.Head.Boost", 2.0);
        boosters.save(file);
        assertTrue(run("msc boost give Bob bare 1").contains("Booster item not defined!"));
        File moved = new File(file.getParentFile(), "boosters.moved");
        // With the file renamed away the give reports it missing; it is renamed back so later
        // tests in the class still find it.
        assertTrue(file.renameTo(moved));
        assertTrue(run("msc boost give Bob example_booster 1").contains("boosters.yml not found!"));
        assertTrue(moved.renameTo(file));
    }

    @Test
    void sellPricesAndPlacedChests() {
        // Slot 13 of the main menu opens the sell prices, each shown under its material name.
        String prices = run("as Steve msc editor", "click Steve 13", "show Steve");
        int diamond = slotOf(prices, "\"DIAMOND\"");
        // lots is refused before 50 is taken; slot 48 adds a price from a material and an amount,
        // refusing an unknown material.
        String out = run("click Steve " + diamond, "chat Steve lots", "wait 1", "click Steve " + diamond,
                "chat Steve 50", "wait 1", "click Steve 48", "chat Steve NOT_A_BLOCK 2", "wait 1",
                "click Steve 48", "chat Steve stone 3", "wait 1");
        assertTrue(out.contains("Invalid price! Must be a number."));
        assertTrue(out.contains("Invalid material name: NOT_A_BLOCK"));
        // A right click on a price removes it from the file.
        run("click Steve " + slotOf(run("show Steve"), "\"WHEAT\"") + " RIGHT");
        YamlConfiguration file = file("sell-prices.yml");
        assertEquals(50.0, file.getDouble("MrSellChests.Sell-Prices.DIAMOND"));
        assertEquals(3.0, file.getDouble("MrSellChests.Sell-Prices.STONE"));
        assertFalse(file.contains("MrSellChests.Sell-Prices.WHEAT"));

        // The new price is paid; the placed chest is then reached and removed from the editor.
        run("join Alex", "msc give Alex example_time 1", "place Alex world 20 64 20", "store world 20 64 20 STONE 4",
                "wait 240");
        // Four stone at the new price of 3.0 each pay 12.00 once the wait lets the chest sell.
        assertTrue(run("balance Alex").contains("12.00"));
        // Slot 14 lists placed chests by their location.
        String placed = run("as Steve msc editor", "click Steve 14", "show Steve");
        int chest = slotOf(placed, "Location: world, 20, 64, 20");
        assertTrue(run("click Steve " + chest).contains("[to Steve] Teleported to chest!"));
        // The teleport puts the player at Y 65, one block above the chest at 64.
        assertEquals(65, Bukkit.getPlayerExact("Steve").getLocation().getBlockY());
        // A right click on a placed chest removes it from the database, keyed world:x:y:z.
        run("click Steve " + chest + " RIGHT", "wait 1");
        assertFalse(plugin.getDatabaseManager().chestExists("world:20:64:20"));
    }

    @Test
    void languageMenuAndSectionEditorsAsPublicCalls() {
        Player steve = Bukkit.getPlayerExact("Steve");
        // The menus can also be opened by direct calls, with no command.
        plugin.getEditorManager().openLangCategorySelection(steve);
        // Slot 11 opens a message category; the clicked key is rewritten through chat.
        run("click Steve " + slotOf(run("click Steve 11", "show Steve"), "\"give_player_not_found\""), "chat Steve &cWho is that?", "wait 1");
        assertEquals("&cWho is that?", file("messages.yml").getString("MrSellChests.give_player_not_found"));
        // The edited message is used at once, with its colour codes gone from the console output.
        assertTrue(run("msc give Nobody example_time 1").contains("[MrSellChests] Who is that?"));

        plugin.getEditorManager().openLangCategorySelection(steve);
        // Slot 15 opens the menu category; InviteMenu is found by its shown name.
        run("click Steve " + slotOf(run("click Steve 15", "show Steve"), "\"InviteMenu\""));
        // On a menu item, a click sets its name and a shift-click its slot.
        run("click Steve 0", "chat Steve &aAsk a friend", "wait 1", "click Steve 0 SHIFT_LEFT", "chat Steve 11", "wait 1");
        YamlConfiguration menu = file("menu.yml");
        assertEquals("&aAsk a friend", menu.getString("Gui.InviteMenu.Items.invite_player.Name"));
        assertEquals(11, menu.getInt("Gui.InviteMenu.Items.invite_player.Slot"));

        // Opens the editor for one nested section of a type by its path.
        plugin.getEditorManager().openSectionEditor(steve, "example_charging", "Chest.PickupFeature");
        run("click Steve " + slotOf(run("show Steve"), "\"Interval\""), "chat Steve 45", "wait 2");
        // get returns the stored object, so matching the int 45 shows the typed number was saved
        // as a number, not as text.
        assertEquals(45, file("sellchests/example_charging.yml").get("MrSellChests.example_charging.Chest.PickupFeature.Interval"));
    }

    /** The slot of the first item shown whose text has the given part. */
    static int slotOf(String shown, String part) {
        for (String line : shown.split("\n")) {
            // Slot lines start with two spaces and slot, so the number runs from index 7 to the
            // first colon: '  slot 11: CHEST' gives 11.
            if (line.startsWith("  slot ") && line.contains(part)) return Integer.parseInt(line.substring(7, line.indexOf(':')));
        }
        // Fails the test with the whole shown text when no slot matches.
        throw new AssertionError("no item with " + part + " in\n" + shown);
    }
}
