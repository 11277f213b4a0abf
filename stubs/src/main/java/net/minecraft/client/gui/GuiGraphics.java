// Stand-in for Minecraft's GuiGraphics: no renderer, so each draw call is kept as one line of text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + "," + y1 + "," + x2 + "," + y2);
    }

    /** Notes whether the texture file exists on the class path. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        boolean exists = getClass().getClassLoader().getResource("assets/" + texture.namespace() + "/" + texture.path()) != null;
        drawn.add("blit " + texture + " " + x + "," + y + (exists ? "" : " missing"));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        drawn.add("outline " + x + "," + y + " " + Integer.toHexString(color));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add("text " + text + " " + x + "," + y);
        return x + font.width(text);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        drawn.add("tooltip " + text.getString());
    }
}
