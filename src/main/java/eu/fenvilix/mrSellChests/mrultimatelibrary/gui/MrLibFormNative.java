/*
 * Builds a Paper dialog form for one player entirely through reflection and shows it, or opens
 * MrLibFormFallback when any required step throws. Each label string becomes an Adventure
 * component through a chain of serializers. Form elements become dialog bodies and inputs, and the
 * Confirm and Cancel buttons carry custom-click keys made unique by a random session id. The
 * answer can arrive along two paths: the future returned by showDialog, or a
 * PlayerCustomClickEvent listener registered once. Four static maps, keyed by player UUID and by
 * button key, hold the callbacks for both paths, and whichever path runs first removes the entries
 * the other would need.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.gui;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

/**
 * Native implementation using the Paper Dialog API.
 * Handles Adventure/BungeeCord component conversion via reflection.
 */
public class MrLibFormNative {

    /**
     * Per player, the consumer that turns a dialog response view into a FormResult and calls
     * onSubmit. It is keyed by UUID, so opening a second form for the same player replaces the
     * first form's entry.
     */
    private static final Map<UUID, java.util.function.Consumer<Object>> pendingConfirm = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Per player, the cancel callback that clears the four map entries for this form and runs
     * onCancel.
     */
    private static final Map<UUID, Runnable> pendingCancel = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Keyed by the confirm button's key string "mrlibform:ok_<session>". The click listener looks
     * entries up by the string form of the clicked identifier.
     */
    private static final Map<String, java.util.function.Consumer<Object>> inputSubmitHandlers = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Keyed by the cancel button's key string "mrlibform:no_<session>", the cancel counterpart of
     * inputSubmitHandlers.
     */
    private static final Map<String, Runnable> inputCancelHandlers = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Set before the listener is registered and set back to false if registration throws, so a
     * later open tries again.
     */
    private static boolean eventRegistered = false;

    /**
     * Returns a deserialize(String) method for the serializer's runtime class, or null when the
     * serializer is null or no such method exists. The lookup through public types comes first,
     * then a scan of all public methods.
     */
    private static Method findDeserializeMethod(Object serializer) {
        if (serializer == null) return null;
        Class<?> clazz = serializer.getClass();
        
        // Try hierarchy lookup first
        Method m = findMethodInHierarchy(clazz, "deserialize", String.class);
        if (m != null) return m;
        
        // Fallback: Iterate all methods (covers package-private classes where setAccessible might fail but method is still found)
        try {
            for (Method method : clazz.getMethods()) {
                if (method.getName().equals("deserialize") && method.getParameterCount() == 1 && method.getParameterTypes()[0] == String.class) {
                    // Allows invoking a method declared on a non-public implementation class; if
                    // setAccessible fails, the method is still returned and the invoke may throw
                    // later, which the callers catch.
                    try { method.setAccessible(true); } catch (Throwable ignored) {}
                    return method;
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Looks the method up only on public types, trying the class itself, then each interface
     * depth-first, then the superclass chain, and stops before Object. For a package-private
     * implementation of a public interface, this yields the interface's Method. Null means no
     * public type in the hierarchy declares it.
     */
    private static Method findMethodInHierarchy(Class<?> clazz, String name, Class<?>... params) {
        if (Modifier.isPublic(clazz.getModifiers())) {
            try {
                return clazz.getMethod(name, params);
            } catch (NoSuchMethodException ignored) {}
        }
        for (Class<?> iface : clazz.getInterfaces()) {
            Method m = findMethodInHierarchy(iface, name, params);
            if (m != null) return m;
        }
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != null && superclass != Object.class) {
            return findMethodInHierarchy(superclass, name, params);
        }
        return null;
    }

    /**
     * Everything in the try block is reflective, so any missing Paper class or method throws an
     * Exception and ends in the fallback form at the bottom. onSubmit and onCancel may be null;
     * both are checked before they are called.
     */
    public static void open(Player player, String title, List<MrLibForm.FormElement> elements,
                            Consumer<MrLibForm.FormResult> onSubmit, Runnable onCancel) {
        try {
            ClassLoader loader = MrLibFormNative.class.getClassLoader();
            // getClassLoader can return null for classes loaded by the bootstrap loader, in which
            // case Bukkit's loader is used instead.
            if (loader == null) loader = Bukkit.class.getClassLoader();

            // A missing class here throws ClassNotFoundException, which sends the call straight to
            // the fallback form.
            Class<?> dialogClass = Class.forName("io.papermc.paper.dialog.Dialog", true, loader);
            Class<?> dialogBaseClass = Class.forName("io.papermc.paper.registry.data.dialog.DialogBase", true, loader);
            Class<?> dialogBodyClass = Class.forName("io.papermc.paper.registry.data.dialog.body.DialogBody", true, loader);
            Class<?> dialogInputClass = Class.forName("io.papermc.paper.registry.data.dialog.input.DialogInput", true, loader);
            Class<?> dialogTypeClass = Class.forName("io.papermc.paper.registry.data.dialog.type.DialogType", true, loader);
            Class<?> componentClass = Class.forName("net.kyori.adventure.text.Component", true, loader);
            Class<?> actionButtonClass = Class.forName("io.papermc.paper.registry.data.dialog.ActionButton", true, loader);
            // A java.util class, so it resolves to the platform Consumer interface; it serves as
            // the proxy interface and as the parameter type for create and thenAccept.
            Class<?> consumerClass = Class.forName("java.util.function.Consumer", true, loader);

            // Tried under two package names; if neither loads, the value stays null and
            // buildButton throws, which leads to the fallback form.
            Class<?> dialogActionClass = null;
            for (String pkg : new String[]{
                "io.papermc.paper.registry.data.dialog.action.DialogAction",
                "io.papermc.paper.registry.data.dialog.DialogAction"
            }) {
                try { 
                    dialogActionClass = Class.forName(pkg, true, loader); 
                    break; 
                } catch (ClassNotFoundException ignored) {}
            }

            // Stays null if Adventure's Key is missing; buildButton then throws for the same
            // reason as a missing DialogAction.
            Class<?> keyClass = null;
            try {
                keyClass = Class.forName("net.kyori.adventure.key.Key", true, loader);
            } catch (ClassNotFoundException ignored) {}

            // --- GET ALL SERIALIZERS ONCE ---
            // 1. Section symbol (§ color codes) - for direct Minecraft color codes
            Object sectionSerializerObj = null; Method sectionDeserializeMethod = null;
            // A legacy serializer for '§' codes with hex colours enabled, built through the
            // builder; if any builder step throws, the static legacySection() factory is tried
            // instead.
            try {
                Class<?> legacySerializerClass = Class.forName("net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer", true, loader);
                Class<?> builderClass = Class.forName("net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer$Builder", true, loader);
                Method builderMethod = legacySerializerClass.getMethod("builder");
                Object builderObj = builderMethod.invoke(null);
                Method characterMethod = builderClass.getMethod("character", char.class);
                builderObj = characterMethod.invoke(builderObj, '§');
                Method hexColorsMethod = builderClass.getMethod("hexColors");
                builderObj = hexColorsMethod.invoke(builderObj);
                Method buildMethod = builderClass.getMethod("build");
                sectionSerializerObj = buildMethod.invoke(builderObj);
                sectionDeserializeMethod = findDeserializeMethod(sectionSerializerObj);
            } catch (Throwable ignored) {
                try {
                     Class<?> legacySerializerClass = Class.forName("net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer", true, loader);
                     Method legacySection = legacySerializerClass.getMethod("legacySection");
                     sectionSerializerObj = legacySection.invoke(null);
                     sectionDeserializeMethod = findDeserializeMethod(sectionSerializerObj);
                } catch (Throwable ignored2) {}
            }
            
            // 2. Ampersand (& color codes) - for config-based text
            Object ampersandSerializerObj = null; Method ampersandDeserializeMethod = null;
            // The same construction with '&' as the code character, falling back to the static
            // ampersand() factory.
            try {
                Class<?> legacySerializerClass = Class.forName("net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer", true, loader);
                Class<?> builderClass = Class.forName("net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer$Builder", true, loader);
                Method builderMethod = legacySerializerClass.getMethod("builder");
                Object builderObj = builderMethod.invoke(null);
                Method characterMethod = builderClass.getMethod("character", char.class);
                builderObj = characterMethod.invoke(builderObj, '&');
                Method hexColorsMethod = builderClass.getMethod("hexColors");
                builderObj = hexColorsMethod.invoke(builderObj);
                Method buildMethod = builderClass.getMethod("build");
                ampersandSerializerObj = buildMethod.invoke(builderObj);
                ampersandDeserializeMethod = findDeserializeMethod(ampersandSerializerObj);
            } catch (Throwable ignored) {
                 try {
                     Class<?> legacySerializerClass = Class.forName("net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer", true, loader);
                     Method legacyAmpersand = legacySerializerClass.getMethod("ampersand");
                     ampersandSerializerObj = legacyAmpersand.invoke(null);
                     ampersandDeserializeMethod = findDeserializeMethod(ampersandSerializerObj);
                } catch (Throwable ignored2) {}
            }
            
            // 3. MiniMessage (Primary)
            Object miniMessageObj = null; Method miniMessageDeserializeMethod = null;
            // A failure here only logs a warning; createComp then skips its MiniMessage step.
            try {
                Class<?> mmClass = Class.forName("net.kyori.adventure.text.minimessage.MiniMessage", true, loader);
                Method mmMethod = mmClass.getMethod("miniMessage");
                miniMessageObj = mmMethod.invoke(null);
                miniMessageDeserializeMethod = findDeserializeMethod(miniMessageObj);
            } catch (Throwable ex) {
                 Bukkit.getLogger().warning("[MrUltimateLibrary] Failed to load MiniMessage class: " + ex.getMessage());
            }

            // --- 4. BungeeCord ComponentSerializer (Safe Fallback) ---
            Object bungeeSerializerObj = null; Method bungeeDeserializeMethod = null;
            try {
                // get() returns the serializer instance that converts BungeeCord BaseComponent
                // arrays to Adventure components.
                Class<?> bungeeSerializerClass = Class.forName("net.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer", true, loader);
                Method getMethod = bungeeSerializerClass.getMethod("get");
                bungeeSerializerObj = getMethod.invoke(null);
                
                Class<?> baseComponentClass = Class.forName("net.md_5.bungee.api.chat.BaseComponent", true, loader);
                // The BaseComponent[] class object is taken from an empty array so getMethod can
                // match the array parameter type.
                Class<?> baseComponentArrayClass = java.lang.reflect.Array.newInstance(baseComponentClass, 0).getClass();
                bungeeDeserializeMethod = bungeeSerializerClass.getMethod("deserialize", baseComponentArrayClass);
            } catch (Throwable ignored) {}
            
            // net.md_5.bungee.api.chat.TextComponent.fromLegacyText (Secondary Fallback)
            Method fromLegacyTextMethod = null;
            try {
                Class<?> textComponentClass = Class.forName("net.md_5.bungee.api.chat.TextComponent", true, loader);
                // fromLegacyText returns a BaseComponent[], which feeds the Bungee deserialize
                // call in createComp.
                fromLegacyTextMethod = textComponentClass.getMethod("fromLegacyText", String.class);
            } catch (Throwable ignored) {}

            // The lambdas below capture only effectively final locals, and the originals are
            // reassigned inside catch blocks, so final copies are taken here.
            final Method finalFromLegacy = fromLegacyTextMethod;
            final Object finalBungeeSerializer = bungeeSerializerObj;
            final Method finalBungeeDeserialize = bungeeDeserializeMethod;
            final Object finalMM = miniMessageObj;
            final Method finalMMDeserialize = miniMessageDeserializeMethod;
            final Object sectionSerializer = sectionSerializerObj; final Method sectionDeserialize = sectionDeserializeMethod;
            final Object ampersandSerializer = ampersandSerializerObj; final Method ampersandDeserialize = ampersandDeserializeMethod;
            // Not inside a try, so if Component.text(String) is missing the whole open falls back;
            // createComp uses it as its last resort.
            final Method plainTextMethod = componentClass.getMethod("text", String.class);

            // Turns a string into a component, trying in order: MiniMessage, Bungee legacy
            // conversion, the '§' serializer or else the '&' serializer, and finally
            // Component.text. Null input gives null. Example: "&aHello" contains a legacy code, so
            // the raw MiniMessage parse is skipped, legacyToMiniMessage yields "<green>Hello", and
            // that string is parsed.
            java.util.function.Function<String, Object> createComp = text -> {
                if (text == null) return null;
                try {
                    // Priority 1: MiniMessage (Try raw string first, then legacy-converted if available)
                    if (finalMM != null && finalMMDeserialize != null) {
                        try {
                            try {
                                // The raw string goes first, so MiniMessage tags like those on the
                                // buttons are parsed as written. Legacy codes do not make it fail
                                // and would show as literal text, so text holding one goes to the
                                // legacy-converted call below instead.
                                if (!Pattern.compile("[&§][0-9a-fk-orA-FK-OR]").matcher(text).find()) {
                                    Object comp = finalMMDeserialize.invoke(finalMM, text);
                                    if (comp != null) return comp;
                                }
                            } catch (Throwable ignored) {}

                            // Reached when the text holds legacy codes, or when the raw parse
                            // threw or returned null; if this call also fails, the Bungee step is
                            // tried.
                            String mmString = legacyToMiniMessage(text);
                            Object comp = finalMMDeserialize.invoke(finalMM, mmString);
                            if (comp != null) return comp;
                        } catch (Throwable ignored) {}
                    }
                    
                    // Priority 2: Bungee ComponentSerializer (Legacy support)
                    String colored = text;
                    try {
                        // The colorized text feeds both the Bungee path and the '§' serializer; if
                        // colorize throws, the raw text is used.
                        colored = MrLibColors.colorize(text);
                    } catch (Throwable ignored) {}

                    // All three reflective pieces must be present; a failure at either invoke
                    // falls through to the legacy serializers.
                    if (finalFromLegacy != null && finalBungeeSerializer != null && finalBungeeDeserialize != null) {
                        try {
                            Object baseComponents = finalFromLegacy.invoke(null, colored);
                            Object comp = finalBungeeDeserialize.invoke(finalBungeeSerializer, baseComponents);
                            if (comp != null) return comp;
                        } catch (Exception ignored) {}
                    }

                    // Priority 3: Legacy serializers (section, then ampersand)
                    // Fallback to standard converters if Bungee failed or is unavailable
                    if (sectionDeserialize != null && sectionSerializer != null) {
                        // Returns whatever the serializer gives, even null, without trying plain
                        // text. Only an exception from this call reaches the Component.text step
                        // below.
                        return sectionDeserialize.invoke(sectionSerializer, colored); 
                    } else if (ampersandDeserialize != null && ampersandSerializer != null) {
                        // Used only when the '§' serializer is unavailable; '§' is rewritten to
                        // '&' so this serializer reads both forms. It works on the original text,
                        // not the colorized one.
                        return ampersandDeserialize.invoke(ampersandSerializer, text.replace("§", "&"));
                    }
                } catch (Exception ignored) {}
                
                try {
                    // Plain text: no colour or tag is parsed, and markup shows literally.
                    return plainTextMethod.invoke(null, text);
                } catch (Exception ignored2) {}
                
                return null;
            };

            // May be null if every conversion failed; DialogBase.builder then receives null.
            Object titleComp = createComp.apply(title);

            // Both lists keep element order, which becomes the order shown in the dialog.
            List<Object> bodies = new ArrayList<>();
            List<Object> inputs = new ArrayList<>();
            // True once any input-type element is met, even if building that input later fails.
            // Only the click-event path reads it; dispatchResult ignores it.
            boolean hasInputs = false;

            // A null elements list throws here and sends the call to the fallback form.
            for (MrLibForm.FormElement el : elements) {
                 // Element types without a case add nothing to the dialog.
                 switch (el.type) {
                        case MESSAGE:
                            try {
                                // A failure drops only this message body, with nothing logged.
                                Method m = dialogBodyClass.getMethod("plainMessage", componentClass);
                                bodies.add(m.invoke(null, createComp.apply(el.label)));
                            } catch (Exception ignored) {}
                            break;
                        case ITEM:
                            try {
                                // el.data is passed as the ItemStack. If it is another type the
                                // invoke throws and the item is silently left out.
                                Method m = dialogBodyClass.getMethod("item", ItemStack.class);
                                bodies.add(m.invoke(null, el.data));
                            } catch (Exception ignored) {}
                            break;
                        case TEXT:
                            hasInputs = true;
                            try {
                                // Each input is registered under el.id, which is the same id
                                // getInputValue later reads back from the response.
                                Method m = dialogInputClass.getMethod("text", String.class, componentClass);
                                Object b = m.invoke(null, el.id, createComp.apply(el.label));
                                
                                // Try maxLength
                                try {
                                    // Builder setters may return the same builder or a new one, so
                                    // a non-null return replaces b. That pattern repeats for every
                                    // optional setter below.
                                    Method maxLengthMethod = b.getClass().getMethod("maxLength", int.class);
                                    Object returnedBuilder = maxLengthMethod.invoke(b, 5000);
                                    if (returnedBuilder != null) b = returnedBuilder;
                                } catch (Exception ignored) {}
                                
                                // Try multiline via MultilineOptions
                                try {
                                    Class<?> multilineOptionsClass = Class.forName("io.papermc.paper.registry.data.dialog.input.TextDialogInput$MultilineOptions", true, loader);
                                    // Called with a first argument of 5 and a null second
                                    // argument. If the class or this exact create(int, Integer)
                                    // signature is missing, multiline is simply not set.
                                    Method createMethod = multilineOptionsClass.getMethod("create", int.class, Integer.class);
                                    Object options = createMethod.invoke(null, 5, null);
                                    Method multilineMethod = b.getClass().getMethod("multiline", multilineOptionsClass);
                                    Object returnedBuilder = multilineMethod.invoke(b, options);
                                    if (returnedBuilder != null) b = returnedBuilder;
                                } catch (Exception ignored) {}
                                
                                // Try setting default value
                                if (el.data != null) {
                                    try {
                                        Method initialMethod = b.getClass().getMethod("initial", String.class);
                                        // el.data must be a String. Any other type throws
                                        // ClassCastException, which is logged as a warning, and
                                        // the input is still built without a default.
                                        Object returnedBuilder = initialMethod.invoke(b, (String) el.data);
                                        if (returnedBuilder != null) b = returnedBuilder;
                                    } catch (Exception e) {
                                        Bukkit.getLogger().warning("[MrUltimateLibrary] Failed to set text default: " + e.getMessage());
                                    }
                                }
                                
                                // If any step of this element throws, only this input is dropped
                                // and logged; the other elements still build.
                                inputs.add(b.getClass().getMethod("build").invoke(b));
                            } catch (Exception e) {
                                Bukkit.getLogger().log(Level.SEVERE, "[MrUltimateLibrary] Failed to build TEXT element: " + el.id, e);
                            }
                            break;
                        case CHECKBOX:
                            hasInputs = true;
                            try {
                                Method m = dialogInputClass.getMethod("bool", String.class, componentClass);
                                Object b = m.invoke(null, el.id, createComp.apply(el.label));
                                
                                // Check if data is not null (Boolean object will be unboxed automatically)
                                if (el.data != null) {
                                    try {
                                        // Use initial(boolean) method - the Boolean argument is unboxed by reflection
                                        Method initialMethod = b.getClass().getMethod("initial", boolean.class);
                                        // el.data must be a Boolean; reflection unboxes it for the
                                        // boolean parameter.
                                        Object returnedBuilder = initialMethod.invoke(b, (Boolean) el.data);
                                        if (returnedBuilder != null) b = returnedBuilder;
                                    } catch (Exception e) {
                                        Bukkit.getLogger().warning("[MrUltimateLibrary] Failed to set boolean default: " + e.getMessage());
                                    }
                                }
                                
                                inputs.add(b.getClass().getMethod("build").invoke(b));
                            } catch (Exception e) {
                                Bukkit.getLogger().log(Level.SEVERE, "[MrUltimateLibrary] Failed to build CHECKBOX element: " + el.id, e);
                            }
                            break;
                        case DROPDOWN:
                            hasInputs = true;
                            try {
                                // el.data must be a List of Strings; each string serves as both
                                // the entry id and its display text. The entry id is what getText
                                // returns after submit.
                                Class<?> optionEntryClass = Class.forName("io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput$OptionEntry", true, loader);
                                // Use OptionEntry.create(id, displayName, isDefaultValue)
                                Method createEntry = optionEntryClass.getMethod("create", String.class, componentClass, boolean.class);
                                
                                List<Object> entries = new ArrayList<>();
                                List<String> options = (List<String>) el.data;
                                
                                // Make first option default
                                for (int i = 0; i < options.size(); i++) {
                                    String opt = options.get(i);
                                    // First option is default (set to true), others are false
                                    Object entry = createEntry.invoke(null, opt, createComp.apply(opt), i == 0);
                                    entries.add(entry);
                                }
                                Method m = dialogInputClass.getMethod("singleOption", String.class, componentClass, List.class);
                                Object b = m.invoke(null, el.id, createComp.apply(el.label), entries);
                                inputs.add(b.getClass().getMethod("build").invoke(b));
                            } catch (Exception e) {
                                Bukkit.getLogger().log(Level.SEVERE, "[MrUltimateLibrary] Failed to build DROPDOWN element: " + el.id, e);
                            }
                            break;
                        case SLIDER:
                            hasInputs = true;
                            try {
                                // The layout is [min, max, initial, step], where only min and max
                                // are required. Example: {0, 100, 50, 5} sets range 0–100, step 5
                                // and initial 50, while {0, 100} sets the range alone. The step is
                                // applied before the initial value.
                                float[] range = (float[]) el.data;
                                Method m = dialogInputClass.getMethod("numberRange", String.class, componentClass, float.class, float.class);
                                Object b = m.invoke(null, el.id, createComp.apply(el.label), range[0], range[1]);
                                
                                // Try setting step on builder - accept float, double or Number parameter
                                if (range.length > 3) {
                                    float step = range[3];
                                    try {
                                        // Try with float first
                                        Method stepMethod = findMethodInHierarchy(b.getClass(), "step", float.class);
                                        if (stepMethod == null) {
                                            // Try with double
                                            stepMethod = findMethodInHierarchy(b.getClass(), "step", double.class);
                                        }
                                        if (stepMethod == null) {
                                            stepMethod = findMethodInHierarchy(b.getClass(), "step", Number.class);
                                        }
                                        
                                        if (stepMethod != null) {
                                            try { stepMethod.setAccessible(true); } catch (Throwable ignored) {}
                                            Object returnedBuilder = stepMethod.invoke(b, step);
                                            if (returnedBuilder != null) b = returnedBuilder;
                                        }
                                    } catch (Exception e) {
                                        Bukkit.getLogger().warning("[MrUltimateLibrary] Failed to set slider step: " + e.getMessage());
                                    }
                                }
                                
                                // Try setting initial value
                                if (range.length > 2) {
                                    try {
                                        // Try with float first
                                        Method initialMethod = findMethodInHierarchy(b.getClass(), "initial", float.class);
                                        if (initialMethod == null) {
                                            // Try with Float explicitly
                                            initialMethod = findMethodInHierarchy(b.getClass(), "initial", Float.class);
                                        }
                                        if (initialMethod == null) {
                                            // Fallback to Number if exact type not found
                                            initialMethod = findMethodInHierarchy(b.getClass(), "initial", Number.class);
                                        }
                                        
                                        if (initialMethod != null) {
                                            try { initialMethod.setAccessible(true); } catch (Throwable ignored) {}
                                            Object returnedBuilder = initialMethod.invoke(b, range[2]);
                                            if (returnedBuilder != null) b = returnedBuilder;
                                        }
                                    } catch (Exception e) {
                                        Bukkit.getLogger().warning("[MrUltimateLibrary] Failed to set slider default: " + e.getMessage());
                                    }
                                }
                                
                                inputs.add(b.getClass().getMethod("build").invoke(b));
                            } catch (Exception e) {
                                Bukkit.getLogger().log(Level.SEVERE, "[MrUltimateLibrary] Failed to build SLIDER element: " + el.id, e);
                            }
                            break;
                 }
            }
            
            // The title component becomes the dialog base's title.
            Method baseBuilderMethod = dialogBaseClass.getMethod("builder", componentClass);
            Object baseBuilder = baseBuilderMethod.invoke(null, titleComp);
            
            // Try to set body and inputs - wrap in try-catch in case they fail
            try { 
                // The return value is discarded, so the bodies only reach the dialog if this
                // setter changes baseBuilder itself. A failure leaves the dialog without a body.
                Method bodyMethod = baseBuilder.getClass().getMethod("body", List.class);
                bodyMethod.invoke(baseBuilder, bodies); 
            } catch (Exception ignored) {}
            
            try { 
                // Same as body: the return value is discarded and a failure is ignored.
                Method inputsMethod = baseBuilder.getClass().getMethod("inputs", List.class);
                inputsMethod.invoke(baseBuilder, inputs); 
            } catch (Exception ignored) {}
            
            Object dialogBase = baseBuilder.getClass().getMethod("build").invoke(baseBuilder);

            // The first ten hex characters of a random UUID. Each open gets its own button keys,
            // so a click on an older dialog matches no handler. Example key: "mrlibform:ok_"
            // followed by those ten characters.
            String session = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            String confirmKey = "mrlibform:ok_" + session;
            String cancelKey = "mrlibform:no_" + session;

            Method btnMethod = actionButtonClass.getMethod("builder", componentClass);
            // The labels are MiniMessage markup with no legacy codes, so createComp parses them on
            // its raw MiniMessage step.
            Object confirmBtn = buildButton(btnMethod, createComp, 
                "<color:#AEFFC1><b>Confirm</b></color>", confirmKey, dialogActionClass, keyClass);
            Object cancelBtn = buildButton(btnMethod, createComp, 
                "<color:#FF8B8E><b>Cancel</b></color>", cancelKey, dialogActionClass, keyClass);

            Method confirmTypeMethod = dialogTypeClass.getMethod("confirmation", actionButtonClass, actionButtonClass);
            // A confirmation-type dialog has exactly the two buttons; the player's choice between
            // them is what isConfirmed reports in the future path.
            Object dialogType = confirmTypeMethod.invoke(null, confirmBtn, cancelBtn);

            Object dialog = null;
            // Uses the static Dialog.dialog(base, type) factory when it exists; if it is missing
            // or throws, dialog stays null and the registry-builder path below is used.
            try {
                Method direct = dialogClass.getMethod("dialog", dialogBaseClass, dialogTypeClass);
                dialog = direct.invoke(null, dialogBase, dialogType);
            } catch (Exception ignored) {}

            if (dialog == null) {
                // Consumer proxy for Dialog.create. When the builder b is passed to accept, it
                // calls a one-arg setter taking DialogBase or a supertype, then a setter whose
                // parameter is exactly DialogType. If that fails, it calls b.empty() and tries the
                // same two setters again. Every other proxy method, and accept itself, returns
                // null.
                InvocationHandler handler = (proxy, method, args) -> {
                    if (method.getName().equals("accept")) {
                        Object b = args[0];
                        try {
                            Method baseM = findMethod(b.getClass(), dialogBaseClass, true);
                            if (baseM != null) {
                                try {
                                    Object b2 = baseM.invoke(b, dialogBase);
                                    // A null return is treated as a builder that mutates itself,
                                    // so b stays in use.
                                    if (b2 == null) b2 = b; 
                                    Method typeM = findMethod(b2.getClass(), dialogTypeClass, false);
                                    // Success ends here; any failure above falls through to the
                                    // empty() path.
                                    if (typeM != null) { typeM.invoke(b2, dialogType); return null; }
                                } catch (Exception ignored) {}
                            }
                            // Exceptions on this path are only printed, so the dialog is created
                            // from whatever the builder then holds.
                            Method emptyM = b.getClass().getMethod("empty");
                            Object b3 = emptyM.invoke(b);
                            if (b3 == null) b3 = b;
                            Method baseM2 = findMethod(b3.getClass(), dialogBaseClass, true);
                            Object b4 = baseM2.invoke(b3, dialogBase);
                            if (b4 == null) b4 = b3;
                            Method typeM2 = findMethod(b4.getClass(), dialogTypeClass, false);
                            typeM2.invoke(b4, dialogType);
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }
                    return null;
                };
                
                // Uses the same loader as the Paper classes so the proxy's Consumer type matches
                // the parameter of create.
                Object proxy = Proxy.newProxyInstance(loader, new Class[]{consumerClass}, handler);
                dialog = dialogClass.getMethod("create", consumerClass).invoke(null, proxy);
            }

            UUID uuid = player.getUniqueId();
            // Runs before showDialog, so the handlers are already in the maps when the dialog
            // appears. It replaces any earlier entries for this player's UUID.
            registerPlayerCallback(uuid, confirmKey, cancelKey, hasInputs, elements, onSubmit, onCancel);

            Method showDialog = null;
            // The first public one-parameter showDialog on the runtime player class wins; the
            // order of getMethods is not specified.
            for (Method m : player.getClass().getMethods()) {
                 if (m.getName().equals("showDialog") && m.getParameterCount() == 1) { showDialog = m; break; }
            }
            
            // Thrown inside the try, so a missing method leads to the fallback form.
            if (showDialog == null) throw new NoSuchMethodException("Player#showDialog not found");
            
            // If showDialog returns void, invoke gives null, and only the click listener delivers
            // the result.
            Object future = showDialog.invoke(player, dialog);
            
            // If showDialog returns a future, handle the response when it completes
            if (future != null) {
                try {
                    // Clears all four map entries before dispatching, so the click event handler
                    // has nothing left to act on afterwards. Which of the two paths runs first
                    // depends on timing. Whichever runs second finds empty entries and does
                    // nothing: here, no pending callback left means the click already handled it.
                    InvocationHandler futureHandler = (proxy, method, args) -> {
                        if (method.getName().equals("accept")) {
                            Object response = args[0];
                            // The non-short-circuit '|' makes both removals always run. With '||',
                            // a removed confirm entry would leave the cancel entry in the map.
                            boolean pending = pendingConfirm.remove(uuid) != null | pendingCancel.remove(uuid) != null;
                            inputSubmitHandlers.remove(confirmKey);
                            inputCancelHandlers.remove(cancelKey);
                            if (!pending) return null;
                            try {
                                // The response must expose isConfirmed(); otherwise the exception
                                // is printed and neither callback runs, because the map entries
                                // are already gone.
                                boolean confirmed = (boolean) response.getClass().getMethod("isConfirmed").invoke(response);
                                // The future may complete off the main server thread, so the
                                // callbacks are moved onto it through the scheduler.
                                Bukkit.getScheduler().runTask(MrUltimateLibrary.getInstance(), () -> 
                                    dispatchResult(uuid, confirmed, response, elements, onSubmit, onCancel));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        return null;
                    };
                    
                    Object futureProxy = Proxy.newProxyInstance(loader, new Class[]{consumerClass}, futureHandler);
                    // If the future has no thenAccept(Consumer), the exception is ignored here.
                    future.getClass().getMethod("thenAccept", consumerClass).invoke(future, futureProxy);
                } catch (Exception ignored) {
                    // The click event handler still handles the result
                }
            }

        } catch (Exception e) {
            // Any Exception thrown in the try block, including the RuntimeException from
            // buildButton, ends here.
            Bukkit.getLogger().severe("[MrUltimateLibrary] Dialog open failed: " + e.getMessage());
            e.printStackTrace();
            // The fallback form receives the same title, elements and callbacks.
            new MrLibFormFallback(title, elements, onSubmit, onCancel).open(player);
        }
    }

    /**
     * Reads one element's value from the response view. TEXT and DROPDOWN use getText, CHECKBOX
     * uses getBoolean and SLIDER uses getFloat. A typed getter that returns null ends the call
     * with null; only a thrown exception, or a type without a case, reaches the loop below. Null
     * view, element or id gives null.
     */
    private static Object getInputValue(Object responseView, MrLibForm.FormElement el) {
        if (responseView == null || el == null || el.id == null) return null;
        try {
            switch (el.type) {
                case TEXT:
                case DROPDOWN:
                    try {
                        return responseView.getClass().getMethod("getText", String.class).invoke(responseView, el.id);
                    } catch (Exception ignored) {}
                    break;
                case CHECKBOX:
                    try {
                        return responseView.getClass().getMethod("getBoolean", String.class).invoke(responseView, el.id);
                    } catch (Exception ignored) {}
                    break;
                case SLIDER:
                    try {
                        return responseView.getClass().getMethod("getFloat", String.class).invoke(responseView, el.id);
                    } catch (Exception ignored) {}
                    break;
            }
            // Fallback: try all possible methods
            for (String mName : new String[]{"getText", "getBoolean", "getFloat"}) {
                try {
                    Object val = responseView.getClass().getMethod(mName, String.class).invoke(responseView, el.id);
                    if (val != null) return val;
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one action button: it turns the label into a component, creates the builder, finds
     * DialogAction.customClick, binds it to the key, and sets it as the action. Every failure
     * becomes an exception, and because open does not catch it, it ends in the fallback form.
     */
    private static Object buildButton(Method btnMethod, java.util.function.Function<String, Object> createComp, 
                                     String label, String keyStr, Class<?> dialogActionClass, Class<?> keyClass) throws Exception {
        Object labelComp = createComp.apply(label);
        Object builder = btnMethod.invoke(null, labelComp);
        
        if (dialogActionClass != null && keyClass != null) {
            try {
                Object keyObj = buildKey(keyClass, keyStr);
                Method customClick = null;
                
                // Try to find customClick - check both parameter count and type
                for (Method m : dialogActionClass.getMethods()) {
                    if (m.getName().equals("customClick")) {
                        // Check if first parameter is Key type
                        if (m.getParameterCount() >= 1) {
                            Class<?> firstParam = m.getParameterTypes()[0];
                            // Matches when the first parameter's type is Key or a supertype of it,
                            // so the Key object from buildKey can be passed.
                            if (firstParam.isAssignableFrom(keyClass)) {
                                customClick = m;
                                break;
                            }
                        }
                    }
                }
                
                if (customClick != null && keyObj != null) {
                    Object action = null;
                    
                    // customClick takes the key, optionally followed by a second argument passed as null
                    if (customClick.getParameterCount() == 1) {
                        // Only key needed
                        action = customClick.invoke(null, keyObj);
                    } else {
                        // A customClick with more than two parameters makes this invoke throw,
                        // which is wrapped into the RuntimeException below.
                        action = customClick.invoke(null, keyObj, null);
                    }
                    
                    // Set action on builder - handle builder immutability
                    boolean actionSet = false;
                    // The first public one-parameter "action" method is used, whatever its
                    // parameter type.
                    for (Method m : builder.getClass().getMethods()) {
                        if (m.getName().equals("action") && m.getParameterCount() == 1) {
                            Object ret = m.invoke(builder, action);
                            // If builder returns a new instance (immutable pattern), update builder
                            if (ret != null && ret != builder) {
                                builder = ret;
                            }
                            actionSet = true;
                            break;
                        }
                    }
                    if (!actionSet) {
                        throw new NoSuchMethodException("Button builder 'action' method not found");
                    }
                } else {
                    throw new NoSuchMethodException("customClick method or Key object not found");
                }
            } catch (Exception e) {
                // RuntimeException is still an Exception, so open's outer catch handles it.
                throw new RuntimeException("Failed to setup dialog click action: " + e.getMessage(), e);
            }
        } else {
            throw new ClassNotFoundException("DialogAction or Key class not found");
        }
        
        return builder.getClass().getMethod("build").invoke(builder);
    }

    /**
     * Key.key(String) parses the "namespace:value" form directly. If it throws, the string is
     * split at the first colon and key(namespace, value) is tried. Example:
     * "mrlibform:ok_ab12cd34ef" becomes "mrlibform" and "ok_ab12cd34ef". A string without a colon
     * makes p[1] throw, which returns null.
     */
    private static Object buildKey(Class<?> keyClass, String full) {
        try {
            Method m = keyClass.getMethod("key", String.class);
            return m.invoke(null, full);
        } catch (Exception e1) {
            try {
                String[] p = full.split(":", 2);
                Method m = keyClass.getMethod("key", String.class, String.class);
                return m.invoke(null, p[0], p[1]);
            } catch (Exception e2) { return null; }
        }
    }

    /**
     * Registers the four callbacks for one open. The UUID-keyed pair does the real work; the
     * key-keyed pair is what the click listener finds, and it forwards to the UUID-keyed pair.
     */
    private static void registerPlayerCallback(UUID uuid, String confirmKey, String cancelKey, boolean hasInputs, 
                                               List<MrLibForm.FormElement> elements,
                                               Consumer<MrLibForm.FormResult> onSubmit, Runnable onCancel) {
        ensureEventListenerRegistered();
        
        // Clears all four entries first so neither path can run this form's callbacks again.
        pendingConfirm.put(uuid, responseView -> {
            pendingConfirm.remove(uuid);
            pendingCancel.remove(uuid);
            inputSubmitHandlers.remove(confirmKey);
            inputCancelHandlers.remove(cancelKey);
            
            MrLibForm.FormResult result = new MrLibForm.FormResult();
            // Inputs are read only when the form has inputs and the response view is present;
            // otherwise onSubmit receives an empty result.
            if (hasInputs && responseView != null) {
                for (MrLibForm.FormElement el : elements) {
                    // Elements of any type that have a non-null id get an entry, so even message
                    // or item elements with ids map to a value or "".
                    if (el.id == null) continue;
                    Object val = getInputValue(responseView, el);
                    // Always put something for every input ID
                    result.put(el.id, val != null ? val : ""); 
                }
            }
            if (onSubmit != null) onSubmit.accept(result);
        });
        
        pendingCancel.put(uuid, () -> {
            pendingConfirm.remove(uuid);
            pendingCancel.remove(uuid);
            inputSubmitHandlers.remove(confirmKey);
            inputCancelHandlers.remove(cancelKey);
            if (onCancel != null) onCancel.run();
        });
        
        // When the click fires, pendingConfirm and pendingCancel are removed at once, so a later
        // future callback finds nothing pending. The callback itself is deferred to the main
        // thread with runTask.
        inputSubmitHandlers.put(confirmKey, responseView -> {
            Consumer<Object> cb = pendingConfirm.remove(uuid);
            pendingCancel.remove(uuid);
            if (cb != null) Bukkit.getScheduler().runTask(MrUltimateLibrary.getInstance(), () -> cb.accept(responseView));
        });
        
        // The cancel counterpart: the removal happens at once, and onCancel runs later on the main
        // thread.
        inputCancelHandlers.put(cancelKey, () -> {
            pendingConfirm.remove(uuid);
            Runnable cb = pendingCancel.remove(uuid);
            if (cb != null) Bukkit.getScheduler().runTask(MrUltimateLibrary.getInstance(), cb);
        });
    }

    /**
     * Registers a single dynamic listener for PlayerCustomClickEvent, using an empty Listener and
     * a lambda executor at NORMAL priority. A failure logs a warning, and the click path then does
     * nothing.
     */
    private static void ensureEventListenerRegistered() {
        if (eventRegistered) return;
        eventRegistered = true;
        try {
            ClassLoader loader = Bukkit.class.getClassLoader();
            @SuppressWarnings("unchecked")
            Class<? extends Event> eventClass = (Class<? extends Event>) Class.forName("io.papermc.paper.event.player.PlayerCustomClickEvent", true, loader);
            Bukkit.getPluginManager().registerEvent(eventClass, new Listener() {}, EventPriority.NORMAL,
                (listener, event) -> {
                    try {
                        // The identifier's string form is compared with the key strings stored in
                        // the maps, so a match depends on toString giving the same
                        // "namespace:value" text that buildKey received.
                        Object identifier = event.getClass().getMethod("getIdentifier").invoke(event);
                        String keyStr = identifier.toString();
                        
                        Player player = null;
                        try { player = (Player) event.getClass().getMethod("getPlayer").invoke(event); }
                        catch (Exception ignored) {}
                        if (player == null) {
                            Object conn = event.getClass().getMethod("getCommonConnection").invoke(event);
                            player = (Player) conn.getClass().getMethod("getPlayer").invoke(conn);
                        }
                        
                        Object responseView = null;
                        // If the getter is missing, the response view stays null and a submit
                        // produces an empty result.
                        try { responseView = event.getClass().getMethod("getDialogResponseView").invoke(event); } catch (Exception ignored) {}
                        
                        // Clicks whose keys belong to no open form match neither map and are
                        // ignored.
                        if (inputSubmitHandlers.containsKey(keyStr)) {
                            inputSubmitHandlers.remove(keyStr).accept(responseView);
                        } else if (inputCancelHandlers.containsKey(keyStr)) {
                            inputCancelHandlers.remove(keyStr).run();
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }, MrUltimateLibrary.getInstance());
        } catch (Exception e) {
            Bukkit.getLogger().warning("[MrUltimateLibrary] Could not register PlayerCustomClickEvent: " + e.getMessage());
            eventRegistered = false;
        }
    }

    /**
     * Returns the first public one-parameter method whose parameter is either a supertype of
     * targetType (assignable) or exactly targetType. The order of getMethods is not specified, so
     * with several candidates, which one is chosen is not fixed.
     */
    private static Method findMethod(Class<?> cls, Class<?> targetType, boolean assignable) {
        for (Method m : cls.getMethods()) {
            if (m.getParameterCount() == 1) {
                Class<?> p = m.getParameterTypes()[0];
                if (assignable ? p.isAssignableFrom(targetType) : p.equals(targetType)) return m;
            }
        }
        return null;
    }
    
    /**
     * The future path's equivalent of the pendingConfirm consumer. It reads values whenever the
     * response is present, even for forms without inputs, and uses "" for missing values.
     */
    private static void dispatchResult(UUID uuid, boolean confirmed, Object response, 
                                      List<MrLibForm.FormElement> elements, 
                                      Consumer<MrLibForm.FormResult> onSubmit, Runnable onCancel) {
        if (confirmed) {
            MrLibForm.FormResult result = new MrLibForm.FormResult();
            if (response != null) {
                for (MrLibForm.FormElement el : elements) {
                    if (el.id != null) {
                        Object val = getInputValue(response, el);
                        result.put(el.id, val != null ? val : ""); // Always put something
                    }
                }
            }
            if (onSubmit != null) onSubmit.accept(result);
        } else {
            if (onCancel != null) onCancel.run();
        }
    }

    /**
     * Converts legacy color formats to MiniMessage.
     * Supports: {#HEX>}text{#HEX<} gradients, {#HEX} and <#HEX> hex colors, and &/§ legacy codes; existing MiniMessage tags pass through.
     */
    private static String legacyToMiniMessage(String input) {
        // Null input gives an empty string, not null.
        if (input == null) return "";
        
        // Turning '&' into '§' lets one set of replacements handle both prefixes. A bare '&' is
        // also affected: "Tom & Jerry" becomes "Tom § Jerry", and step 6 then leaves "Tom  Jerry".
        String s = input.replace("&", "§");
        
        // 1. Handle gradients: {#HEX>}text{#HEX<}
        Pattern gradPattern = Pattern.compile("\\{#([0-9A-Fa-f]{6})>\\}(.*?)\\{#([0-9A-Fa-f]{6})<\\}");
        Matcher gradMatcher = gradPattern.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (gradMatcher.find()) {
            String startColor = gradMatcher.group(1);
            String text = gradMatcher.group(2);
            String endColor = gradMatcher.group(3);
            // quoteReplacement keeps any '$' or '\' in the captured text literal inside
            // appendReplacement.
            gradMatcher.appendReplacement(sb, "<gradient:#" + startColor + ":#" + endColor + ">" + Matcher.quoteReplacement(text) + "</gradient>");
        }
        gradMatcher.appendTail(sb);
        s = sb.toString();
        
        // 2. Handle old HEX format: {#HEX} (must be after gradients to avoid conflicts)
        Pattern hexPattern = Pattern.compile("\\{#([0-9A-Fa-f]{6})\\}");
        Matcher hexMatcher = hexPattern.matcher(s);
        sb = new StringBuffer();
        while (hexMatcher.find()) {
            String hex = hexMatcher.group(1);
            hexMatcher.appendReplacement(sb, "<color:#" + hex + ">");
        }
        hexMatcher.appendTail(sb);
        s = sb.toString();
        
        // 3. Handle angle bracket HEX shortcut: <#HEX>
        Pattern anglePattern = Pattern.compile("<#([0-9A-Fa-f]{6})>");
        Matcher angleMatcher = anglePattern.matcher(s);
        sb = new StringBuffer();
        while (angleMatcher.find()) {
            String hex = angleMatcher.group(1);
            angleMatcher.appendReplacement(sb, "<color:#" + hex + ">");
        }
        angleMatcher.appendTail(sb);
        s = sb.toString();
        
        // 4. Handle legacy color codes (§0-§f)
        s = s.replace("§0", "<black>");
        s = s.replace("§1", "<dark_blue>");
        s = s.replace("§2", "<dark_green>");
        s = s.replace("§3", "<dark_aqua>");
        s = s.replace("§4", "<dark_red>");
        s = s.replace("§5", "<dark_purple>");
        s = s.replace("§6", "<gold>");
        s = s.replace("§7", "<gray>");
        s = s.replace("§8", "<dark_gray>");
        s = s.replace("§9", "<blue>");
        s = s.replace("§a", "<green>").replace("§A", "<green>");
        s = s.replace("§b", "<aqua>").replace("§B", "<aqua>");
        s = s.replace("§c", "<red>").replace("§C", "<red>");
        s = s.replace("§d", "<light_purple>").replace("§D", "<light_purple>");
        s = s.replace("§e", "<yellow>").replace("§E", "<yellow>");
        s = s.replace("§f", "<white>").replace("§F", "<white>");
        
        // 5. Handle legacy format codes (§k, §l, etc.)
        s = s.replace("§l", "<bold>").replace("§L", "<bold>");
        s = s.replace("§o", "<italic>").replace("§O", "<italic>");
        s = s.replace("§n", "<underlined>").replace("§N", "<underlined>");
        s = s.replace("§m", "<strikethrough>").replace("§M", "<strikethrough>");
        s = s.replace("§k", "<obfuscated>").replace("§K", "<obfuscated>");
        s = s.replace("§r", "<reset>").replace("§R", "<reset>");
        
        // 6. Remove any remaining § codes (fallback)
        s = s.replace("§", "");
        
        return s;
    }
}
