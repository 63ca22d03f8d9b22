/*
 * Stand-in for Minecraft's checkbox (not the real host): a labelled box that toggles when pressed
 * or clicked and reports the new value.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * In this stub any click toggles the box and returns true, wherever the pointer is and whichever
 * button, unlike Minecraft's checkbox, which first checks that it is active and visible, under the
 * pointer and clicked with a valid button; the box is also drawn as a plain fill with an "x"
 * rather than sprites.
 */
public class Checkbox extends AbstractWidget {
    private final Font font;
    private final @Nullable OnValueChange onValueChange;
    private boolean selected;

    private Checkbox(int x, int y, Component message, Font font, boolean selected, @Nullable OnValueChange onValueChange) {
        super(x, y, 20 + font.width(message), 20, message);
        this.font = font;
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    public boolean selected() {
        return selected;
    }

    /** Toggles the box and reports the new value. */
    public void onPress(InputWithModifiers input) {
        selected = !selected;
        if (onValueChange != null) onValueChange.onValueChange(this, selected);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        onPress(event);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x + 2, y + 2, x + 18, y + 18, 0xFF333333);
        if (selected) graphics.text(font, "x", x + 7, y + 6, 0xFFFFFFFF, false);
        graphics.text(font, getMessage(), x + 20, y + 6, 0xFFE0E0E0, false);
    }

    public interface OnValueChange {
        void onValueChange(Checkbox checkbox, boolean value);
    }

    public static final class Builder {
        private final Component message;
        private final Font font;
        private int x, y;
        private boolean selected;
        private @Nullable OnValueChange onValueChange;

        private Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public Checkbox build() {
            return new Checkbox(x, y, message, font, selected, onValueChange);
        }
    }
}
