/*
 * Stand-in for NeoForge's GUI layer registration (not the real loader): starts from the vanilla
 * layers in drawing order; a mod layer goes in below another.
 */
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event {
    private final List<Identifier> order = new ArrayList<>(VanillaGuiLayers.ORDER);
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    /** Draws the new layer just before (under) the other one. */
    public void registerBelow(Identifier other, Identifier id, GuiLayer layer) {
        int index = order.indexOf(other);
        if (index < 0) throw new IllegalArgumentException("no layer " + other);
        order.add(index, id);
        layers.put(id, layer);
    }

    /** The layer ids in drawing order. */
    public List<Identifier> order() {
        return order;
    }

    /** The mod layers by id; vanilla layers have none. */
    public Map<Identifier, GuiLayer> layers() {
        return layers;
    }
}
