// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.PoseStack (a stand-in, not the game's code).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>(java.util.List.of(new Pose(new Matrix4f())));

    /** translate */
    public void m_252880_(float x, float y, float z) { stack.getLast().pose.translate(x, y, z); }
    /** scale */
    public void m_85841_(float x, float y, float z) { stack.getLast().pose.scale(x, y, z); }
    /** pushPose */
    public void m_85836_() { stack.addLast(new Pose(new Matrix4f(stack.getLast().pose))); }
    /** popPose */
    public void m_85849_() { stack.removeLast(); }
    /** last */
    public Pose m_85850_() { return stack.getLast(); }

    /**
     * A pose holds only its position matrix in this stub; the game's Pose also carries a normal
     * matrix, which scale updates.
     */
    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        /** pose */
        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
