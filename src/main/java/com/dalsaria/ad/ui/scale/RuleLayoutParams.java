/*
 * Builds RelativeLayout parameters from sizes and margins given in 1920×1080 design units,
 * converting them to pixels through ScreenScaler, which must be initialised first or every scaled
 * value is 0. Placement rules come from a bit mask of the flag fields, and sizes use the codes -1
 * for wrap-content and -2 for match-parent. The builders differ in which margins they set, whether
 * sizes can scale by the screen's shorter side, and which rules they honour.
 */
package com.dalsaria.ad.ui.scale;

import android.widget.RelativeLayout;

/**
 * 相对布局参数
 *
 */
public final class RuleLayoutParams {
    /**
     * Each flag is a distinct bit, so callers OR them together: 2 | 64 = 66 asks for ALIGN_TOP
     * plus RIGHT_OF. A builder tests each bit with (flag & bit) == bit and ignores bits it has no
     * branch for.
     */
    private static int flagAbove = 32;
    private static int flagAlignBottom = 8;
    private static int flagAlignLeft = 1;
    private static int flagAlignRight = 4;
    private static int flagAlignTop = 2;
    private static int flagBelow = 128;
    private static int flagCenterHorizontal = 256;
    private static int flagCenterInParent = 1024;
    private static int flagCenterVertical = 512;
    private static int flagLeftOf = 16;
    private static int flagRightOf = 64;

    private static RelativeLayout.LayoutParams buildLayoutParams(int leftMargin, int topMargin, int width, int height) {
        return buildParams(leftMargin, topMargin, width, height, false);
    }

    private static RelativeLayout.LayoutParams buildRuledParams(int viewID, int leftMargin, int topMargin, int width, int height, int flag) {
        // Wrap content on both sides; only the rules and margins set the placement.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Every rule except the centring ones anchors on viewID; the centring rules ignore it.
        if (flagAlignLeft == (flag & flagAlignLeft)) {
            lp.addRule(RelativeLayout.ALIGN_LEFT, viewID);
        }
        if (flagAlignTop == (flag & flagAlignTop)) {
            lp.addRule(RelativeLayout.ALIGN_TOP, viewID);
        }
        if (flagAlignRight == (flag & flagAlignRight)) {
            // Only the align-right bit treats -1 as "no anchor view" and aligns to the parent's
            // right edge instead; the other bits pass -1 through as the anchor id.
            if (viewID == -1) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                lp.addRule(RelativeLayout.ALIGN_RIGHT, viewID);
            }
        }
        if (flagAlignBottom == (flag & flagAlignBottom)) {
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, viewID);
        }
        if (flagLeftOf == (flag & flagLeftOf)) {
            lp.addRule(RelativeLayout.LEFT_OF, viewID);
        }
        if (flagAbove == (flag & flagAbove)) {
            lp.addRule(RelativeLayout.ABOVE, viewID);
        }
        if (flagRightOf == (flag & flagRightOf)) {
            lp.addRule(RelativeLayout.RIGHT_OF, viewID);
        }
        if (flagBelow == (flag & flagBelow)) {
            lp.addRule(RelativeLayout.BELOW, viewID);
        }
        if (flagCenterHorizontal == (flag & flagCenterHorizontal)) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        if (flagCenterVertical == (flag & flagCenterVertical)) {
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // Width and height are not sizes here: they become the right and bottom margins, scaled by
        // the width and height ratios, while the view itself wraps its content.
        lp.setMargins(ScreenScaler.scaleWidth(leftMargin), ScreenScaler.scaleHeight(topMargin), ScreenScaler.scaleWidth(width), ScreenScaler.scaleHeight(height));
        return lp;
    }

    /**
     * Like buildScaledParams, but it also sets right and bottom margins, each scaled along its own
     * axis.
     */
    private static RelativeLayout.LayoutParams buildSizedParams(int marginLeft, int marginTop, int marginRight, int marginBottom, int width, int height, boolean min) {
        int left = ScreenScaler.scaleWidth(marginLeft);
        int top = ScreenScaler.scaleHeight(marginTop);
        int right = ScreenScaler.scaleWidth(marginRight);
        int bottom = ScreenScaler.scaleHeight(marginBottom);
        int cw;
        // Here -1 means wrap-content and -2 match-parent, the reverse of the platform constants
        // (MATCH_PARENT is -1, WRAP_CONTENT is -2), so pass these codes, not the constants. With
        // min set, both sides scale by the shorter screen side: on a 1280×800 screen, 300×300
        // becomes 222×222 and stays square, whereas axis scaling gives 200×222.
        if (width == -1) {
            cw = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (width == -2) {
            cw = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (min) {
            cw = ScreenScaler.scaleByMinSide(width);
        } else {
            cw = ScreenScaler.scaleWidth(width);
        }
        int ch;
        if (height == -1) {
            ch = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (height == -2) {
            ch = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (min) {
            ch = ScreenScaler.scaleByMinSide(height);
        } else {
            ch = ScreenScaler.scaleHeight(height);
        }
        RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(cw, ch);
        parames.setMargins(left, top, right, bottom);
        return parames;
    }


    /**
     * Sizes as buildScaledParams does and applies the same rule bits as buildRuledParams, except
     * that -1 gets no parent-right special case and the centre-in-parent bit is ignored; right and
     * bottom margins are 0.
     */
    private static RelativeLayout.LayoutParams buildSizedRuledParams(int toId, int marginLeft, int marginTop, int width, int height, boolean min, int flag) {
        int left = ScreenScaler.scaleWidth(marginLeft);
        int top = ScreenScaler.scaleHeight(marginTop);
        int cw;
        if (width == -1) {
            cw = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (width == -2) {
            cw = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (min) {
            cw = ScreenScaler.scaleByMinSide(width);
        } else {
            cw = ScreenScaler.scaleWidth(width);
        }
        int ch;
        if (height == -1) {
            ch = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (height == -2) {
            ch = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (min) {
            ch = ScreenScaler.scaleByMinSide(height);
        } else {
            ch = ScreenScaler.scaleHeight(height);
        }
        RelativeLayout.LayoutParams lpSized = new RelativeLayout.LayoutParams(cw, ch);
        lpSized.setMargins(left, top, 0, 0);
        if (flagAlignLeft == (flag & flagAlignLeft)) {
            lpSized.addRule(RelativeLayout.ALIGN_LEFT, toId);
        }
        if (flagAlignTop == (flag & flagAlignTop)) {
            lpSized.addRule(RelativeLayout.ALIGN_TOP, toId);
        }
        if (flagAlignRight == (flag & flagAlignRight)) {
            lpSized.addRule(RelativeLayout.ALIGN_RIGHT, toId);
        }
        if (flagAlignBottom == (flag & flagAlignBottom)) {
            lpSized.addRule(RelativeLayout.ALIGN_BOTTOM, toId);
        }
        if (flagLeftOf == (flag & flagLeftOf)) {
            lpSized.addRule(RelativeLayout.LEFT_OF, toId);
        }
        if (flagAbove == (flag & flagAbove)) {
            lpSized.addRule(RelativeLayout.ABOVE, toId);
        }
        if (flagRightOf == (flag & flagRightOf)) {
            lpSized.addRule(RelativeLayout.RIGHT_OF, toId);
        }
        if (flagBelow == (flag & flagBelow)) {
            lpSized.addRule(RelativeLayout.BELOW, toId);
        }
        if (flagCenterHorizontal == (flag & flagCenterHorizontal)) {
            lpSized.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        if (flagCenterVertical == (flag & flagCenterVertical)) {
            lpSized.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        return lpSized;
    }

    /**
     * Left and top margins and any explicit size scale along their own axes only, so shapes
     * stretch with the screen's aspect ratio: on 1280×720, a 1920×1080 size becomes 1280×720.
     * Right and bottom margins are 0, and sizes never use shorter-side scaling.
     */
    public static RelativeLayout.LayoutParams buildParams(int leftMargin, int topMargin, int width, int height, boolean isScaleProportion) {
        int left = ScreenScaler.scaleWidth(leftMargin);
        int top = ScreenScaler.scaleHeight(topMargin);
        int cw;
        if (width == -1) {
            cw = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (width == -2) {
            cw = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            cw = ScreenScaler.scaleWidth(width);
        }
        int ch;
        if (height == -1) {
            ch = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (height == -2) {
            ch = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            ch = ScreenScaler.scaleHeight(height);
        }
        RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(cw, ch);
        parames.setMargins(left, top, 0, 0);
        return parames;
    }

    /**
     * The only builder that honours the centre-in-parent bit (1024); the view wraps its content
     * and only left and top margins are set.
     */
    private static RelativeLayout.LayoutParams buildCenteredParams(int viewID, int leftMargin, int topMargin, int flag) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (flagAlignLeft == (flag & flagAlignLeft)) {
            lp.addRule(RelativeLayout.ALIGN_LEFT, viewID);
        }
        if (flagAlignTop == (flag & flagAlignTop)) {
            lp.addRule(RelativeLayout.ALIGN_TOP, viewID);
        }
        if (flagAlignRight == (flag & flagAlignRight)) {
            lp.addRule(RelativeLayout.ALIGN_RIGHT, viewID);
        }
        if (flagAlignBottom == (flag & flagAlignBottom)) {
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, viewID);
        }
        if (flagLeftOf == (flag & flagLeftOf)) {
            lp.addRule(RelativeLayout.LEFT_OF, viewID);
        }
        if (flagAbove == (flag & flagAbove)) {
            lp.addRule(RelativeLayout.ABOVE, viewID);
        }
        if (flagRightOf == (flag & flagRightOf)) {
            lp.addRule(RelativeLayout.RIGHT_OF, viewID);
        }
        if (flagBelow == (flag & flagBelow)) {
            lp.addRule(RelativeLayout.BELOW, viewID);
        }
        if (flagCenterHorizontal == (flag & flagCenterHorizontal)) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        if (flagCenterVertical == (flag & flagCenterVertical)) {
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        if (flagCenterInParent == (flag & flagCenterInParent)) {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        lp.setMargins(ScreenScaler.scaleWidth(leftMargin), ScreenScaler.scaleHeight(topMargin), 0, 0);
        return lp;
    }

    /**
     * Same sizing as buildSizedParams, with right and bottom margins fixed at 0.
     */
    private static RelativeLayout.LayoutParams buildScaledParams(int marginLeft, int marginTop, int width, int height, boolean min) {
        int left = ScreenScaler.scaleWidth(marginLeft);
        int top = ScreenScaler.scaleHeight(marginTop);
        int cw;
        if (width == -1) {
            cw = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (width == -2) {
            cw = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (min) {
            cw = ScreenScaler.scaleByMinSide(width);
        } else {
            cw = ScreenScaler.scaleWidth(width);
        }
        int ch;
        if (height == -1) {
            ch = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (height == -2) {
            ch = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (min) {
            ch = ScreenScaler.scaleByMinSide(height);
        } else {
            ch = ScreenScaler.scaleHeight(height);
        }
        RelativeLayout.LayoutParams lparames = new RelativeLayout.LayoutParams(cw, ch);
        lparames.setMargins(left, top, 0, 0);
        return lparames;
    }

    /**
     * Uses its arguments unscaled as pixels, so -1 and -2 here carry the platform's meanings
     * rather than this class's size codes.
     */
    private static RelativeLayout.LayoutParams buildSimpleParams(int marginLeft, int marginTop, int width, int height) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.setMargins(marginLeft, marginTop, 0, 0);
        return lp;
    }
}
