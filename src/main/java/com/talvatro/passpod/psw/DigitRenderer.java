/*
 * Draws a numeric string as a vertical stack of blocky glyphs on a Canvas, each glyph built from
 * filled rectangles on a grid 9 cells wide and 7 cells tall. drawDigits first sizes the grid from
 * the canvas height and centers it, storing the cell size and origin in static fields, then for
 * each character picks which bars and corner cells to draw. Every helper reads the static
 * cellSize, so drawDigits must set it before they run in the same pass. The three shape primitives
 * at the bottom turn a top-left corner into a closed rectangular path.
 */
package com.talvatro.passpod.psw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class DigitRenderer {
    /**
     * Side of one grid cell in pixels, recomputed as canvas height / 70 on each drawDigits call;
     * it is 0 when the canvas is under 70 pixels tall, which makes every shape empty.
     */
    public static int cellSize;
    /**
     * Left edge of the glyph column, centering the 9-cell glyph width: for a 300-pixel-wide canvas
     * with cellSize 10 it is (300 - 90) / 2 = 105.
     */
    public static int originX;
    /**
     * Top edge of the 70-cell block centered vertically, absorbing the remainder left by the
     * integer division that set cellSize.
     */
    public static int originY;

    /**
     * Top bar sits in row 0, starting one cell in from the left so the corner cells at columns 0
     * and 8 can cap its ends.
     */
    private static void drawTopBar(Canvas canvas, Paint paint, int x0, int y0) {
        drawHorizontalBar(canvas, paint, DigitRenderer.cellSize + x0, y0);
    }

    /**
     * Lays out and paints every character of otp top to bottom in one column, keeping the paint's
     * style but forcing its color to green at alpha 150. An empty string draws nothing after the
     * layout fields are updated, and a null otp throws at otp.length().
     */
    public static void drawDigits(Canvas canvas, Paint paint, String otp) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        // 分配画布block格局、计算最佳cellSize
        DigitRenderer.cellSize = canvasHeight / 70;
        // Seventy cells hold eight glyphs of 7 cells plus seven 2-cell gaps exactly (8 × 7 + 7 × 2
        // = 70). For a 705-pixel canvas, cellSize is 10, the block is 700 pixels and originY is
        // (705 - 700) / 2 = 2.
        int digitHeight = DigitRenderer.cellSize * 70;
        DigitRenderer.originX = (canvasWidth - DigitRenderer.cellSize * 9) / 2;
        DigitRenderer.originY = (canvasHeight - digitHeight) / 2;

        int x0 = DigitRenderer.originX;
        int y0 = DigitRenderer.originY;

        // setColor replaces the alpha as well, so the alpha has to be set after it to keep the 150
        // translucency.
        paint.setColor(Color.GREEN);
        paint.setAlpha(150);

        int digit = 0;
        for (int i = 0; i < otp.length(); i++) {
            // Parses one character at a time; any character Integer.parseInt rejects is logged
            // with its stack trace and drawn as 0 rather than skipped, so the switch below always
            // gets a value from 0 to 9 and each character yields one glyph.
            try {
                digit = Integer.parseInt(otp.substring(i, i + 1));
            }
            catch (Exception e) {
                e.printStackTrace();
                digit = 0;
            }
            // Each glyph starts 9 cells below the previous one: 7 rows of glyph plus a 2-cell gap,
            // written as 4 + 3 + 2. With cellSize 10, the third character (i = 2) starts at
            // originY + 180.
            int yPos = y0 + i * (2 * 2 * DigitRenderer.cellSize + 3 * DigitRenderer.cellSize + 2 * DigitRenderer.cellSize);

            // Each case draws the bars of a seven-segment style glyph plus the corner cells where
            // they meet; cases 0, 2, 3, 5, 6, 8 and 9 draw all six corner cells, 1 draws the right
            // column's three, 4 skips the bottom-left one, and 7 draws the top two and the right
            // column.
            switch (digit) {
            // Outline: every bar except the middle one.
            case 0:
                DigitRenderer.drawTopBar(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomBar(canvas, paint, x0, yPos);
                DigitRenderer.drawLeftUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawLeftLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawSquare(canvas, paint, x0, yPos);
                DigitRenderer.drawTopRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomRightCell(canvas, paint, x0, yPos);
                break;
            // Right column only: both right verticals and the three right cells, with no top-left
            // cell.
            case 1:
                // 绘制分段式动态口令
                DigitRenderer.drawRightUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawTopRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomRightCell(canvas, paint, x0, yPos);
                break;
            // Top, middle and bottom bars joined by the upper right and lower left verticals.
            case 2:
                DigitRenderer.drawTopBar(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleBar(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawLeftLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawSquare(canvas, paint, x0, yPos);
                DigitRenderer.drawTopRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomRightCell(canvas, paint, x0, yPos);
                break;
            // Same bars as 2, but with both right verticals instead of the lower left one.
            case 3:
                DigitRenderer.drawTopBar(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleBar(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawSquare(canvas, paint, x0, yPos);
                DigitRenderer.drawTopRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomRightCell(canvas, paint, x0, yPos);
                break;
            // Upper verticals on both sides, middle bar and lower right vertical; there is no top
            // or bottom bar, yet the top-left cell is still drawn.
            case 4:
                DigitRenderer.drawMiddleBar(canvas, paint, x0, yPos);
                DigitRenderer.drawLeftUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawSquare(canvas, paint, x0, yPos);
                DigitRenderer.drawTopRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomRightCell(canvas, paint, x0, yPos);
                break;
            // Mirror of 2: the upper left and lower right verticals join the three bars.
            case 5:
                DigitRenderer.drawTopBar(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleBar(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomBar(canvas, paint, x0, yPos);
                DigitRenderer.drawLeftUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawSquare(canvas, paint, x0, yPos);
                DigitRenderer.drawTopRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomRightCell(canvas, paint, x0, yPos);
                break;
            // As 5, plus the lower left vertical.
            case 6:
                DigitRenderer.drawTopBar(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleBar(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomBar(canvas, paint, x0, yPos);
                DigitRenderer.drawLeftUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawLeftLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawSquare(canvas, paint, x0, yPos);
                DigitRenderer.drawTopRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomRightCell(canvas, paint, x0, yPos);
                break;
            // Top bar and right column only, with the top-left cell closing the bar's left end.
            case 7:
                DigitRenderer.drawTopBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawSquare(canvas, paint, x0, yPos);
                DigitRenderer.drawTopRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomRightCell(canvas, paint, x0, yPos);
                break;
            // Every bar and every corner cell.
            case 8:
                DigitRenderer.drawTopBar(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleBar(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomBar(canvas, paint, x0, yPos);
                DigitRenderer.drawLeftUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawLeftLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawSquare(canvas, paint, x0, yPos);
                DigitRenderer.drawTopRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomRightCell(canvas, paint, x0, yPos);
                break;
            // As 8 without the lower left vertical.
            case 9:
                DigitRenderer.drawTopBar(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleBar(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomBar(canvas, paint, x0, yPos);
                DigitRenderer.drawLeftUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightUpperBar(canvas, paint, x0, yPos);
                DigitRenderer.drawRightLowerBar(canvas, paint, x0, yPos);
                DigitRenderer.drawSquare(canvas, paint, x0, yPos);
                DigitRenderer.drawTopRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawMiddleRightCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomLeftCell(canvas, paint, x0, yPos);
                DigitRenderer.drawBottomRightCell(canvas, paint, x0, yPos);
                break;
            }
        }
    }

    /**
     * Middle bar in row 3 (one cell plus two cells down), between the upper and lower pairs of
     * 2-row verticals.
     */
    private static void drawMiddleBar(Canvas canvas, Paint paint, int x0, int y0) {
        DigitRenderer.drawHorizontalBar(canvas, paint, DigitRenderer.cellSize + x0, DigitRenderer.cellSize + y0 + 2 * DigitRenderer.cellSize);
    }

    /**
     * 绘制底边
     */
    private static void drawBottomBar(Canvas canvas, Paint paint, int x0, int y0) {
        // Bottom bar in row 6 (2 + 2 × 2 cells down), the last row of the 7-row glyph.
        DigitRenderer.drawHorizontalBar(canvas, paint, DigitRenderer.cellSize + x0, (2 * DigitRenderer.cellSize) + y0 + 2 * (2 * DigitRenderer.cellSize));
    }

    /**
     * 绘制左上边
     */
    private static void drawLeftUpperBar(Canvas canvas, Paint paint, int x0, int y0) {
        // Left column, rows 1 to 2, directly under the top-left cell.
        DigitRenderer.drawVerticalBar(canvas, paint, x0, DigitRenderer.cellSize + y0);
    }

    /**
     * 绘制右上边
     */
    private static void drawRightUpperBar(Canvas canvas, Paint paint, int x0, int y0) {
        // The right column is column 8 (1 + 7 cells in), just past the 7-cell bars; this bar
        // covers rows 1 to 2.
        DigitRenderer.drawVerticalBar(canvas, paint, DigitRenderer.cellSize + x0 + 7 * DigitRenderer.cellSize, DigitRenderer.cellSize + y0);
    }

    /**
     * 绘制左下边
     */
    private static void drawLeftLowerBar(Canvas canvas, Paint paint, int x0, int y0) {
        // Rows 4 to 5 (2 + 2 cells down), between the middle-left and bottom-left cells.
        DigitRenderer.drawVerticalBar(canvas, paint, x0, (2 * DigitRenderer.cellSize) + y0 + 2 * DigitRenderer.cellSize);
    }

    /**
     * 绘制右下边
     */
    private static void drawRightLowerBar(Canvas canvas, Paint paint, int x0, int y0) {
        // Column 8, rows 4 to 5.
        DigitRenderer.drawVerticalBar(canvas, paint, DigitRenderer.cellSize + x0 + 7 * DigitRenderer.cellSize, (2 * DigitRenderer.cellSize) + y0 + 2 * DigitRenderer.cellSize);
    }

    /**
     * 绘制右上角单元
     */
    private static void drawTopRightCell(Canvas canvas, Paint paint, int x0, int y0) {
        // Column 8, row 0: caps the right end of the top bar.
        DigitRenderer.drawSquare(canvas, paint, DigitRenderer.cellSize + x0 + 7 * DigitRenderer.cellSize, y0);
    }

    /**
     * 绘制左中单元
     */
    private static void drawMiddleLeftCell(Canvas canvas, Paint paint, int x0, int y0) {
        // Column 0, row 3, joining the left verticals to the middle bar.
        DigitRenderer.drawSquare(canvas, paint, x0, DigitRenderer.cellSize + y0 + 2 * DigitRenderer.cellSize);
    }

    /**
     * 绘制右中单元
     */
    private static void drawMiddleRightCell(Canvas canvas, Paint paint, int x0, int y0) {
        // Column 8, row 3.
        DigitRenderer.drawSquare(canvas, paint, DigitRenderer.cellSize + x0 + 7 * DigitRenderer.cellSize, DigitRenderer.cellSize + y0 + 2 * DigitRenderer.cellSize);
    }

    /**
     * 绘制左下角单元
     */
    private static void drawBottomLeftCell(Canvas canvas, Paint paint, int x0, int y0) {
        // Column 0, row 6, the left end of the bottom bar.
        DigitRenderer.drawSquare(canvas, paint, x0, (2 * DigitRenderer.cellSize) + y0 + 2 * (2 * DigitRenderer.cellSize));
    }

    /**
     * 绘制右下角单元
     */
    private static void drawBottomRightCell(Canvas canvas, Paint paint, int x0, int y0) {
        // Column 8, row 6; with cellSize 10 and origin (105, 0) this cell spans x 185 to 195 and y
        // 60 to 70.
        DigitRenderer.drawSquare(canvas, paint, DigitRenderer.cellSize + x0 + 7 * DigitRenderer.cellSize, (2 * DigitRenderer.cellSize) + y0 + 2 * (2 * DigitRenderer.cellSize));
    }

    /**
     * 绘制横条（宽7格、高1格）
     */
    private static void drawHorizontalBar(Canvas canvas, Paint paint, int x0, int y0) {
        // Traces a closed rectangle 7 cells wide and 1 tall from the given top-left corner; with
        // cellSize 10 and a start of (115, 0) it covers x 115 to 185.
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(DigitRenderer.cellSize * 7 + x0, y0);
        path.lineTo(DigitRenderer.cellSize * 7 + x0, DigitRenderer.cellSize + y0);
        path.lineTo(x0, DigitRenderer.cellSize + y0);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制竖条（宽1格、高2格）
     */
    private static void drawVerticalBar(Canvas canvas, Paint paint, int x0, int y0) {
        // Closed rectangle 1 cell wide and 2 tall, traced down, right, then up; it is filled or
        // outlined according to the paint's style.
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(x0, DigitRenderer.cellSize * 2 + y0);
        path.lineTo(DigitRenderer.cellSize + x0, DigitRenderer.cellSize * 2 + y0);
        path.lineTo(DigitRenderer.cellSize + x0, y0);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制方格（1格）
     */
    private static void drawSquare(Canvas canvas, Paint paint, int x0, int y0) {
        // One-cell square; drawDigits also calls it directly with the glyph origin, which places
        // it at column 0, row 0.
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(x0, DigitRenderer.cellSize + y0);
        path.lineTo(DigitRenderer.cellSize + x0, DigitRenderer.cellSize + y0);
        path.lineTo(DigitRenderer.cellSize + x0, y0);
        path.close();
        canvas.drawPath(path, paint);
    }

}
