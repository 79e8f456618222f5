// Stand-in of Bukkit's TextDisplay, written for MrSellChests' host.
package org.bukkit.entity;

import org.bukkit.Color;

public class TextDisplay extends Display {
    private String text = "";
    private TextAlignment alignment = TextAlignment.CENTER;
    private int lineWidth = 200;
    private Color backgroundColor;
    private byte textOpacity = -1;
    private boolean shadowed, seeThrough, defaultBackground;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    /**
     * Apart from the text, these values are only stored: unlike Bukkit, no getter reads them back.
     */
    public void setAlignment(TextAlignment alignment) { this.alignment = alignment; }
    public void setLineWidth(int width) { lineWidth = width; }
    public void setBackgroundColor(Color color) { backgroundColor = color; }
    public void setTextOpacity(byte opacity) { textOpacity = opacity; }
    public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }
    public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
    public void setDefaultBackground(boolean defaultBackground) { this.defaultBackground = defaultBackground; }

    public enum TextAlignment { CENTER, LEFT, RIGHT }
}
