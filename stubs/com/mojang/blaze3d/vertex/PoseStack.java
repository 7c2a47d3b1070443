// Stand-in for Minecraft's PoseStack (no renderer here): a stack of 2D translations that GuiGraphics applies to what it records.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] current = {0, 0};

    public void pushPose() {
        stack.push(current.clone());
    }

    public void popPose() {
        current = stack.pop();
    }

    public void translate(float x, float y, float z) {
        current[0] += x;
        current[1] += y;
    }

    /** Host: the current horizontal offset. */
    public int offsetX() {
        return Math.round(current[0]);
    }

    /** Host: the current vertical offset. */
    public int offsetY() {
        return Math.round(current[1]);
    }
}
