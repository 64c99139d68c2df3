/* Stand-in for Minecraft's GUI draw target: records the fills it is asked for. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    private final int width, height;
    public final List<String> fills = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        fills.add(String.format("fill %d,%d..%d,%d #%08X", x0, y0, x1, y1, argb));
    }
}
