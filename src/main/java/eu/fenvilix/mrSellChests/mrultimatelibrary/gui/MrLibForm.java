/*
 * Builds a form description from chained add calls (text fields, checkboxes, dropdowns, sliders,
 * messages and items) plus submit and cancel callbacks, then shows it to a player. open first
 * checks isNativeSupported and hands the elements to MrLibFormNative. If native dialogs are
 * unavailable or opening them throws, the same element list and callbacks go to MrLibFormFallback.
 * Answers come back as a FormResult keyed by element id, and showConfirmation and showInput wrap
 * common one-step dialogs around this flow.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.gui;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class MrLibForm {

    private final String title;
    /**
     * Kept in insertion order. Both display paths read this same list, so the order of add calls
     * is the order in which elements are shown.
     */
    private final List<FormElement> elements = new ArrayList<>();
    /**
     * This callback is optional; the fallback checks for null before calling either callback.
     */
    private Consumer<FormResult> onSubmit;
    private Runnable onCancel;

    public MrLibForm(String title) {
        this.title = title;
    }

    public MrLibForm addText(String id, String label) {
        return addText(id, label, null);
    }

    public MrLibForm addText(String id, String label, String defaultValue) {
        elements.add(new FormElement(id, label, FormElementType.TEXT, defaultValue));
        return this;
    }

    public MrLibForm addCheckbox(String id, String label, boolean defaultValue) {
        elements.add(new FormElement(id, label, FormElementType.CHECKBOX, defaultValue));
        return this;
    }

    public MrLibForm addDropdown(String id, String label, List<String> options) {
        elements.add(new FormElement(id, label, FormElementType.DROPDOWN, options));
        return this;
    }
    
    public MrLibForm addSlider(String id, String label, float min, float max, float defaultValue) {
        return addSlider(id, label, min, max, defaultValue, 0.01f);
    }

    public MrLibForm addSlider(String id, String label, float min, float max, float defaultValue, float step) {
        // Slider settings travel in data as a float array ordered min, max, default, step. The
        // five-argument overload uses a step of 0.01.
        elements.add(new FormElement(id, label, FormElementType.SLIDER, new float[] { min, max, defaultValue, step }));
        return this;
    }

    public MrLibForm addMessage(String message) {
        // Messages have a null id and carry their text in label.
        elements.add(new FormElement(null, message, FormElementType.MESSAGE));
        return this;
    }

    public MrLibForm addItem(org.bukkit.inventory.ItemStack item) {
        // Items have neither an id nor a label; the ItemStack is carried in data.
        elements.add(new FormElement(null, null, FormElementType.ITEM, item));
        return this;
    }

    public MrLibForm onSubmit(Consumer<FormResult> onSubmit) {
        this.onSubmit = onSubmit;
        return this;
    }

    public MrLibForm onCancel(Runnable onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    public void open(Player player) {
        try {
            // A Throwable from the check or from the native open is logged and then falls through
            // to the fallback, so a broken native path still shows the player something.
            if (isNativeSupported()) {
                openNative(player);
                return;
            } else {
                Bukkit.getLogger().info("[MrUltimateLibrary] Native Dialogs not supported (Class not found).");
            }
        } catch (Throwable t) {
            Bukkit.getLogger().warning("[MrUltimateLibrary] Error opening native dialog: " + t.getMessage());
            t.printStackTrace();
        }
        
        // Fallback: chat input or chest GUI
        openFallback(player);
    }

    /**
     * Checks if native dialogs are supported by the server
     */
    public static boolean isNativeSupported() {
        try {
            // The opt-out switches are checked first: the JVM system property, then the
            // use-native-dialogs config key, which defaults to true when it is missing.
            if (Boolean.getBoolean("mrlib.disable.native.dialogs")) return false;
            
            Plugin instance = MrUltimateLibrary.getInstance();
            if (instance != null && !instance.getConfig().getBoolean("use-native-dialogs", true)) return false;

            ClassLoader loader = Bukkit.class.getClassLoader();
            
            // Check if Dialog class exists
            Class.forName("io.papermc.paper.dialog.Dialog", false, loader);
            
            // Confirm Player#showDialog exists
            boolean hasShowDialog = false;
            // Any public one-argument showDialog on Player counts; its parameter type is not
            // checked.
            for (java.lang.reflect.Method m : org.bukkit.entity.Player.class.getMethods()) {
                if (m.getName().equals("showDialog") && m.getParameterCount() == 1) {
                    hasShowDialog = true;
                    break;
                }
            }
            return hasShowDialog;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    public static void showConfirmation(Player player, String title, String body, Consumer<Boolean> callback) {
        MrLibForm form = new MrLibForm(title)
            .addMessage(body)
            .onSubmit(result -> callback.accept(true))
            .onCancel(() -> callback.accept(false));
        form.open(player);
    }
    
    public static void showInput(Player player, String title, String body, String defaultValue, Consumer<String> callback) {
        MrLibForm form = new MrLibForm(title)
            .addMessage(body)
            .addText("input", "Value", defaultValue)
            .onSubmit(result -> {
                String val = result.getString("input");
                // A missing input reaches the callback as an empty string while cancel passes
                // null, so callers can tell the two apart.
                callback.accept(val != null ? val : "");
            })
            .onCancel(() -> callback.accept(null));
        form.open(player);
    }

    private void openNative(Player player) {
        MrLibFormNative.open(player, title, elements, onSubmit, onCancel);
    }
    
    private void openFallback(Player player) {
         new MrLibFormFallback(title, elements, onSubmit, onCancel).open(player);
    }

    public enum FormElementType {
        TEXT, CHECKBOX, DROPDOWN, SLIDER, MESSAGE, ITEM
    }

    public static class FormElement {
        public final String id;
        public final String label;
        public final FormElementType type;
        /**
         * The payload depends on type: default text or null for TEXT, Boolean for CHECKBOX, the
         * option list for DROPDOWN, float[4] for SLIDER, an ItemStack for ITEM, and null for
         * MESSAGE.
         */
        public final Object data;

        public FormElement(String id, String label, FormElementType type) {
            this(id, label, type, null);
        }

        public FormElement(String id, String label, FormElementType type, Object data) {
            this.id = id;
            this.label = label;
            this.type = type;
            this.data = data;
        }
    }

    public static class FormResult {
        private final Map<String, Object> results = new HashMap<>();

        public void put(String id, Object value) {
            results.put(id, value);
        }

        public String getString(String id) {
            // Returns null for an unknown id; a non-String value raises ClassCastException.
            return (String) results.get(id);
        }

        public boolean getBoolean(String id) {
            Object val = results.get(id);
            // Missing or non-Boolean values read as false.
            return val instanceof Boolean ? (boolean) val : false;
        }

        public float getFloat(String id) {
            Object val = results.get(id);
            // Only a boxed Float is accepted, so a Double or Integer stored under the id reads as
            // 0.0.
            return val instanceof Float ? (float) val : 0.0f;
        }
    }
}
