/*
 * Holds one point of a snake's body: its center, its heading in radians, the four corners of a
 * square drawn around it, and the Snake that owns it. setGeometry derives the corners from a half
 * side, a center and a heading.
 */
package com.seltatro.snake.module.game.ai;

public class BodySegment {
     public float centerX;
     public float centerY;
     //弧度
     public float heading;
     public float corner1X;
     public float corner1Y;
     public float corner2X;
     public float corner2Y;
     public float corner3X;
     public float corner3Y;
     public float corner4X;
     public float corner4Y;

     public Snake snake;

     //
     //      1 --------- 2
     //      |     /*     |
     //      4 --------- 3

     /**
      * 根据中心点和方向计算四个角的坐标
      *
      * @param halfSide   正方形边长的一半
      */
     public void setGeometry(float halfSide, float centerX, float centerY, float heading) {
          // Only heading is stored here. The centerX and centerY fields are not written, so
          // callers set them as well, as createBody does.
          this.heading = heading;
          // heading + 3 * PI / 2
          heading += 4.71238898038469;

          float halfDiagonal = (float) (halfSide * Math.sqrt(2));
          // heading + PI / 4
          float angle1 = (float) (heading + Math.PI / 4);

          // heading + 3 * PI / 4
          float angle2 = (float) (heading + 2.356194490192345);

          float dx1 = (float) (halfDiagonal * Math.cos(angle1));
          float dy1 = (float) (halfDiagonal * Math.sin(angle1));
          float dx2 = (float) (halfDiagonal * Math.cos(angle2));
          float dy2 = (float) (halfDiagonal * Math.sin(angle2));
          // Corners 3 and 4 mirror corners 1 and 2 through the center. With heading 0 and halfSide
          // 1, angle1 is 7π/4, which gives (cx+1, cy−1), and angle2 is 9π/4, which gives (cx+1,
          // cy+1). So corner3 is (cx−1, cy+1) and corner4 is (cx−1, cy−1).
          corner1X = centerX + dx1;
          corner1Y = centerY + dy1;
          corner2X = centerX + dx2;
          corner2Y = centerY + dy2;
          corner3X = centerX - dx1;
          corner3Y = centerY - dy1;
          corner4X = centerX - dx2;
          corner4Y = centerY - dy2;
     }
}
