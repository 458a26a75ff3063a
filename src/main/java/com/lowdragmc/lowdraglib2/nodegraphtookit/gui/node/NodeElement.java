package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.ModelElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.PortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;

import org.joml.Vector2f;

/**
 * A node on the canvas (class {@code __node-element__}): a title bar to drag it by, then a row per
 * port, inputs on the left and outputs on the right. Sized in graph units times the view's zoom.
 */
public class NodeElement extends ModelElement {
    private static final float WIDTH = 110, TITLE = 14, ROW = 12, PAD = 3;
    private static final IGuiTexture BODY = new SDFRectTexture().setRadius(3).setStroke(1).setColor(0xF02A2D34).setBorderColor(0xFF4A4E58);
    private static final IGuiTexture TITLE_BAR = new SDFRectTexture().setRadius(3).setColor(0xFF3A5A8C);

    public final NodeModel model;
    private final UIElement title = new UIElement();
    private final UIElement body = new UIElement();
    private final List<TextElement> texts = new ArrayList<>();
    private final Map<PortModel, UIElement> portRows = new HashMap<>();

    public NodeElement(NodeModel model) {
        this.model = model;
        addClass("__node-element__");
        layout(l -> l.positionType(TaffyPosition.ABSOLUTE));
        style(s -> s.backgroundTexture(BODY));
        title.style(s -> s.backgroundTexture(TITLE_BAR)).addChild(text(model.getDefinition().getTitle()));
        var inputs = List.copyOf(model.getInputsById().values());
        var outputs = List.copyOf(model.getOutputsById().values());
        for (int i = 0; i < Math.max(inputs.size(), outputs.size()); i++) {
            var row = new UIElement().layout(l -> l.flexDirection(FlexDirection.ROW).justifyContent(AlignContent.SPACE_BETWEEN));
            row.addChild(text(i < inputs.size() ? inputs.get(i).id() : "")).addChild(text(i < outputs.size() ? outputs.get(i).id() : ""));
            if (i < inputs.size()) portRows.put(inputs.get(i), row);
            if (i < outputs.size()) portRows.put(outputs.get(i), row);
            body.addChild(row);
        }
        addChildren(title, body);
    }

    private TextElement text(String text) {
        var element = new TextElement().setText(text);
        texts.add(element);
        return element;
    }

    /** The title bar, which drags the node. */
    public UIElement getNodeTittle() {
        return title;
    }

    /** The node's size in graph units. */
    public static Vector2f sizeOf(NodeModel model) {
        int rows = Math.max(1, Math.max(model.getInputsById().size(), model.getOutputsById().size()));
        return new Vector2f(WIDTH, TITLE + 2 * PAD + rows * ROW);
    }

    /** Places and sizes the node for a zoom, its graph origin being at (x, y) on the canvas. */
    public void place(float x, float y, float zoom) {
        var size = sizeOf(model);
        var pos = model.getPosition();
        layout(l -> l.left(x + pos.x * zoom).top(y + pos.y * zoom).width(size.x * zoom).height(size.y * zoom));
        title.layout(l -> l.height(TITLE * zoom).paddingAll(PAD * zoom));
        body.layout(l -> l.paddingAll(PAD * zoom));
        for (var row : body.getChildren()) row.layout(l -> l.height(ROW * zoom));
        for (var text : texts) text.textStyle(t -> t.fontSize(9 * zoom));
    }

    /** Where a port's wire ends, in GUI px: the node's left edge for inputs, right for outputs. */
    public float[] anchor(PortModel port) {
        var row = portRows.get(port);
        float y = row == null ? getPositionY() : row.getPositionY() + row.getSizeHeight() / 2;
        return new float[]{port.input() ? getPositionX() : getPositionX() + getSizeWidth(), y};
    }

    @Override
    protected void draw(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.draw(graphics, mouseX, mouseY, partialTick);
        float dot = Math.max(2, 4 * getSizeWidth() / WIDTH);
        for (var port : portRows.keySet()) {
            var at = anchor(port);
            IGuiTexture.fill(graphics, at[0] - dot / 2, at[1] - dot / 2, dot, dot, port.input() ? 0xFF7FC8FF : 0xFFFFB070);
        }
    }
}
