/*
 * Stand-in for Minecraft's selection list (not the real host): entries in fixed-height rows from
 * the list top; only rows whose top lies inside the list are drawn and clickable.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * This stub ignores the Minecraft argument, has no scrolling or scroll bar and draws no highlight
 * for the selected entry, so rows always sit at fixed offsets from the list top, unlike
 * Minecraft's list, which scrolls its rows with the mouse wheel and marks the selected row.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private @Nullable E selected;

    protected ObjectSelectionList(Minecraft mc, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.itemHeight = itemHeight;
    }

    protected void clearEntries() {
        entries.clear();
        selected = null;
    }

    protected int addEntry(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public void setSelected(@Nullable E entry) {
        selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    public List<E> children() {
        return entries;
    }

    /** Places every entry in its row and returns the visible ones. */
    private List<E> layOut() {
        List<E> visible = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            E entry = entries.get(i);
            entry.x = x + width / 2 - getRowWidth() / 2;
            entry.y = y + i * itemHeight;
            entry.width = getRowWidth();
            entry.height = itemHeight - 4;
            if (entry.y < y + height) visible.add(entry);
        }
        return visible;
    }

    private boolean inRow(E entry, double mouseX, double mouseY) {
        return mouseX >= entry.x && mouseX < entry.x + entry.width && mouseY >= entry.y && mouseY < entry.y + itemHeight;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (E entry : layOut()) {
            entry.extractContent(graphics, mouseX, mouseY, inRow(entry, mouseX, mouseY), partialTick);
        }
    }

    /** Hands a click inside a visible row to that row's entry. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (E entry : layOut()) {
            if (inRow(entry, event.x(), event.y())) return entry.mouseClicked(event, doubleClick);
        }
        return false;
    }

    public abstract static class Entry<E extends Entry<E>> {
        int x, y, width, height;

        public int getContentX() {
            return x;
        }

        public int getContentY() {
            return y;
        }

        public int getContentWidth() {
            return width;
        }

        public int getContentHeight() {
            return height;
        }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            return false;
        }

        public abstract Component getNarration();
    }
}
