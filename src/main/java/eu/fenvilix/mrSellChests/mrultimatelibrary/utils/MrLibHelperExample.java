/*
 * Sample plugin showing how to register with MrLibHelper. On enable it builds six CommandInfo
 * entries and registers them under "MyPlugin" without a prefix, so "/mvt" is used. That gives two
 * help pages of five and one, with navigation that runs "/mvt help MyPlugin <page>". Each example
 * string is the text a click in the help list suggests.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class MrLibHelperExample extends JavaPlugin {

    @Override
    public void onEnable() {
        registerHelpCommands();
    }

    private void registerHelpCommands() {
        List<MrLibHelper.CommandInfo> commands = new ArrayList<>();

        commands.add(new MrLibHelper.CommandInfo(
            "/myplugin create <name>",
            "Create a new item with specified name",
            "/myplugin create MyAwesomeItem"
        ));

        commands.add(new MrLibHelper.CommandInfo(
            "/myplugin delete <id>",
            "Delete item by ID",
            "/myplugin delete 123"
        ));

        commands.add(new MrLibHelper.CommandInfo(
            "/myplugin list",
            "List all items",
            "/myplugin list"
        ));

        commands.add(new MrLibHelper.CommandInfo(
            "/myplugin edit <id> <name>",
            "Edit item name",
            "/myplugin edit 123 NewName"
        ));

        commands.add(new MrLibHelper.CommandInfo(
            "/myplugin reload",
            "Reload plugin configuration",
            "/myplugin reload"
        ));

        commands.add(new MrLibHelper.CommandInfo(
            "/myplugin version",
            "Show plugin version",
            "/myplugin version"
        ));

        // Registration must happen before anyone asks for this plugin's help, or they get the
        // not-registered message. The list object itself is stored, so later changes to it show up
        // in the help.
        MrLibHelper.registerPluginCommands(this, "MyPlugin", commands);

        getLogger().info("MyPlugin commands registered with MrLibHelper!");
    }
}
