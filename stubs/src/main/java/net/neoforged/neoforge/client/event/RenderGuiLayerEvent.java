/*
 * Stand-in for NeoForge's GUI layer render events (not the real loader): Pre comes before a layer
 * draws and can skip it.
 */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderGuiLayerEvent extends Event {
    private final Identifier name;
    private final GuiGraphicsExtractor graphics;
    private final DeltaTracker deltaTracker;

    protected RenderGuiLayerEvent(Identifier name, GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        this.name = name;
        this.graphics = graphics;
        this.deltaTracker = deltaTracker;
    }

    public Identifier getName() {
        return name;
    }

    public GuiGraphicsExtractor getGuiGraphics() {
        return graphics;
    }

    public DeltaTracker getPartialTick() {
        return deltaTracker;
    }

    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(Identifier name, GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
            super(name, graphics, deltaTracker);
        }
    }
}
