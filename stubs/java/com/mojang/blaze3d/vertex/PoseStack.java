// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.PoseStack: only what NoMoreBook calls (see README, stubs/).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A real stack of 4x4 matrices (row-major, column vectors), starting with the identity.
 */
public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public PoseStack() {
        float[] identity = new float[16];
        identity[0] = identity[5] = identity[10] = identity[15] = 1.0f;
        stack.addLast(identity);
    }

    /** pushPose */
    public void m_85836_() {
        stack.addLast(stack.getLast().clone());
    }

    /** popPose; popping the last pose is an error. */
    public void m_85849_() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("PoseStack underflow");
        }
        stack.removeLast();
    }

    /** translate: post-multiplies the current matrix by a translation. */
    public void m_252880_(float x, float y, float z) {
        float[] m = stack.getLast();
        for (int row = 0; row < 4; row++) {
            m[row * 4 + 3] += m[row * 4] * x + m[row * 4 + 1] * y + m[row * 4 + 2] * z;
        }
    }

    /** scale: post-multiplies the current matrix by a scaling. */
    public void m_85841_(float x, float y, float z) {
        float[] m = stack.getLast();
        for (int row = 0; row < 4; row++) {
            m[row * 4] *= x;
            m[row * 4 + 1] *= y;
            m[row * 4 + 2] *= z;
        }
    }

    /** Host side: a copy of the current matrix, row-major. */
    public float[] matrix() {
        return stack.getLast().clone();
    }
}
