/*
 * Fills float arrays with vertices for quads in render space. Each quad is two triangles of three
 * vertices, and each vertex is three floats, so every call writes 18 floats. Positions are
 * multiplied by GameConfig.RENDER_SCALE at call time, so the vertices must be rebuilt after the
 * scale changes. buildArrow and buildRect write into the caller's array at an offset that must
 * leave 18 free slots, while buildRectBuffer fills one shared static array.
 */
package com.seltatro.snake.module.game.ai;

public class MeshBuilder {
    /**
     * Shared by every buildRectBuffer call, so the next call overwrites the returned array;
     * callers must copy or upload it first.
     */
    private static float[] buffer = new float[18];

    // Writes two triangles of a quad rotated by angleRad around the center
    public static void buildArrow(float[] vertices, int offset, float centerX, float centerY,
                                  float length, float width, float angleRad, float z) {
        float scale = GameConfig.RENDER_SCALE;
        // Adds 3π/2, so the quad's length axis points at angleRad minus a quarter turn; an
        // angleRad of π/2 gives a quad aligned with the x axis.
        float correctedAngle = (float) (angleRad + 4.71238898038469D);
        // The corners lie at distance radius and angle ±baseAngle from the length axis, so length
        // and width act as half extents: length 2, width 1 and angleRad π/2 put the corners at
        // (±2, ±1) around the center before scaling.
        float baseAngle = (float) Math.atan(width / length);
        float radius = (float) Math.sqrt(length * length + width * width);
        float angle1 = baseAngle + correctedAngle;
        float angle2 = (float) (Math.PI - baseAngle + correctedAngle);
        float dx1 = (float) (Math.cos(angle1) * radius);
        float dy1 = (float) (Math.sin(angle1) * radius);
        float dx2 = (float) (radius * Math.cos(angle2));
        float dy2 = (float) (radius * Math.sin(angle2));
        float x1 = (centerX + dx1) * scale;
        float y1 = (centerY + dy1) * scale;
        float x2 = (centerX + dx2) * scale;
        float y2 = (centerY + dy2) * scale;
        // The third and fourth corners mirror the second and first through the center, which keeps
        // the quad a rectangle.
        float x3 = (centerX - dx2) * scale;
        float y3 = (centerY - dy2) * scale;
        float x4 = (centerX - dx1) * scale;
        float y4 = (centerY - dy1) * scale;
        // Emits triangles (2,4,3) and (3,1,2), which share the diagonal from corner 3 to corner 2.
        vertices[offset] = x2;
        vertices[offset + 1] = y2;
        vertices[offset + 2] = z;
        vertices[offset + 3] = x4;
        vertices[offset + 4] = y4;
        vertices[offset + 5] = z;
        vertices[offset + 6] = x3;
        vertices[offset + 7] = y3;
        vertices[offset + 8] = z;
        vertices[offset + 9] = x3;
        vertices[offset + 10] = y3;
        vertices[offset + 11] = z;
        vertices[offset + 12] = x1;
        vertices[offset + 13] = y1;
        vertices[offset + 14] = z;
        vertices[offset + 15] = x2;
        vertices[offset + 16] = y2;
        vertices[offset + 17] = z;
    }

    public static void buildRect(float[] vertices, int offset, float centerX, float centerY,
                                 float width, float height, float z) {
        float halfW = width / 2.0f;
        float halfH = height / 2.0f;
        float scale = GameConfig.RENDER_SCALE;
        // y1 is the top edge and y2 the bottom. Center (1,1), width 2, height 4 and scale 1 give x
        // from 0 to 2 and y from -1 to 3.
        float x1 = (-halfW + centerX) * scale;
        float x2 = (halfW + centerX) * scale;
        float y1 = (halfH + centerY) * scale;
        float y2 = (-halfH + centerY) * scale;
        // Vertex order is top-left, bottom-left, bottom-right, then bottom-right, top-right,
        // top-left.
        vertices[offset] = x1;
        vertices[offset + 1] = y1;
        vertices[offset + 2] = z;
        vertices[offset + 3] = x1;
        vertices[offset + 4] = y2;
        vertices[offset + 5] = z;
        vertices[offset + 6] = x2;
        vertices[offset + 7] = y2;
        vertices[offset + 8] = z;
        vertices[offset + 9] = x2;
        vertices[offset + 10] = y2;
        vertices[offset + 11] = z;
        vertices[offset + 12] = x2;
        vertices[offset + 13] = y1;
        vertices[offset + 14] = z;
        vertices[offset + 15] = x1;
        vertices[offset + 16] = y1;
        vertices[offset + 17] = z;
    }

    public static float[] buildRectBuffer(float centerX, float centerY,
                                          float width, float height, float z) {
        float halfW = width / 2.0f;
        float halfH = height / 2.0f;
        float scale = GameConfig.RENDER_SCALE;
        float x1 = (-halfW + centerX) * scale;
        float x2 = (halfW + centerX) * scale;
        float y1 = (halfH + centerY) * scale;
        float y2 = (-halfH + centerY) * scale;
        buffer[0] = x1;
        buffer[1] = y1;
        buffer[2] = z;
        buffer[3] = x1;
        buffer[4] = y2;
        buffer[5] = z;
        buffer[6] = x2;
        buffer[7] = y2;
        buffer[8] = z;
        buffer[9] = x2;
        buffer[10] = y2;
        buffer[11] = z;
        buffer[12] = x2;
        buffer[13] = y1;
        buffer[14] = z;
        buffer[15] = x1;
        buffer[16] = y1;
        buffer[17] = z;
        return buffer;
    }
}
