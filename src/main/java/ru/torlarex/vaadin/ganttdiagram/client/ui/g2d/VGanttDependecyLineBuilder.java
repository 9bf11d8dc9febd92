/*
 * Builds the drawing for one dependency between two task bars: a Path polyline of right-angle
 * segments plus a triangular arrowhead, wrapped in a Group. The public entry picks one of four
 * routines by the dependency type string. Each routine reads the bars' positions and sizes and
 * chooses a route using the style's horizontal and vertical offsets. Two shared helpers create the
 * styled line start and the arrow, so every segment and arrowhead takes its colours, widths and
 * opacities from the same style object.
 */
package ru.torlarex.vaadin.ganttdiagram.client.ui.g2d;

import com.google.gwt.user.client.DOM;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.shape.Path;
import org.vaadin.gwtgraphics.client.shape.Rectangle;

import ru.torlarex.vaadin.ganttdiagram.client.ui.style.VGanttDiagramCanvasStyle;

public class VGanttDependecyLineBuilder {

    /**
     * Returns null for any type other than the four listed strings, so callers must check the
     * result before adding it. dependencyType must not be null, since equals is called on it.
     */
    public static Group getDependecyLine(Rectangle taskDependFrom, Rectangle taskDependTo,
                                String dependencyType, VGanttDiagramCanvasStyle canvasStyle) {
        if (dependencyType.equals("BEGIN_BEGIN"))
            return drawBBLine(taskDependFrom, taskDependTo, canvasStyle);
        else if (dependencyType.equals("BEGIN_END"))
            return drawBELine(taskDependFrom, taskDependTo, canvasStyle);
        else if (dependencyType.equals("END_BEGIN"))
            return drawEBLine(taskDependFrom, taskDependTo, canvasStyle);
        else if (dependencyType.equals("END_END"))
            return drawEELine(taskDependFrom, taskDependTo, canvasStyle);

        return null;
    }

    /**
     * Begin-to-begin: leaves the middle of the source's left edge and runs left to a column one
     * offset left of whichever bar starts further left. It then goes to the target's middle row
     * and enters its left edge with a right-pointing arrow. Example with offset 10: source x 100
     * and target x 60 give xDiff 40, so the column is at 50, followed by a 10-pixel run into x 60.
     */
    private static Group drawBBLine(Rectangle taskDependFrom, Rectangle taskDependTo, VGanttDiagramCanvasStyle canvasStyle) {
        Group group = new Group();


        int xDiff = taskDependFrom.getX() - taskDependTo.getX();

        int xStart;
        int xFinish;
        int y;

        Path line;
        Path arrow;

        // from  start point
        xStart = taskDependFrom.getX();
        y = taskDependFrom.getY() + taskDependFrom.getHeight() / 2;

        line = getDependecyLine(xStart, y, canvasStyle);

        if (xDiff >= 0) {
            xStart = taskDependTo.getX() - canvasStyle.taskDependencyHorizontalOffset;
            line.lineTo(xStart, y);
        }
        else {
            xStart = taskDependFrom.getX() - canvasStyle.taskDependencyHorizontalOffset;
            line.lineTo(xStart, y);
        }
        // vertical line

        y = taskDependTo.getY() + taskDependTo.getHeight() / 2;

        line.lineTo(xStart, y);

        xFinish = taskDependTo.getX();
        // horizontal line to task
        line.lineTo(xFinish, y);

        group.add(line);

        arrow = getArrow(xFinish, y, true, canvasStyle);

        group.add(arrow);
        return group;

    }

    /**
     * Begin-to-end: leaves the source's left edge, always steps one offset left first, and ends
     * with the arrow tip on the target's right edge, pointing left into it.
     */
    private static Group drawBELine(Rectangle taskDependFrom, Rectangle taskDependTo, VGanttDiagramCanvasStyle canvasStyle) {
        Group group = new Group();

        int xDiff = taskDependFrom.getX() - (taskDependTo.getX() + taskDependTo.getWidth());
        int yDiff = taskDependFrom.getY() - taskDependTo.getY();

        int xFrom;
        int yFrom;
        int xTo;
        int yTo;

        xFrom = taskDependFrom.getX();
        yFrom = taskDependFrom.getY() + taskDependFrom.getHeight() / 2;

        Path line = getDependecyLine(xFrom, yFrom, canvasStyle);

        // horizontal line end to start point
        xTo = taskDependFrom.getX() - canvasStyle.taskDependencyHorizontalOffset;
        line.lineTo(xTo, yFrom);

        // The direct route needs room for an offset step on both sides of the gap between the
        // target's right edge and the source's left edge. Example with offset 10: source x 100,
        // target x 50 and width 45 give a gap of 5, which is below 20, so the detour runs.
        if (xDiff >= 2 * canvasStyle.taskDependencyHorizontalOffset) {
            yTo = taskDependTo.getY() + taskDependTo.getHeight() / 2;
            line.lineTo(xTo, yTo);
            xTo = taskDependTo.getX() + taskDependTo.getWidth();
            line.lineTo(xTo, yTo);

        } else {

            // The detour first clears the source bar vertically: it goes below the bar's bottom
            // when the source sits above the target (smaller y), otherwise above its top, so the
            // next horizontal run does not cross the source.
            if (yDiff < 0) {
                yTo = taskDependFrom.getY() + taskDependFrom.getHeight() + canvasStyle.taskDependencyVerticalOffset;
            } else {
                yTo = taskDependFrom.getY() - canvasStyle.taskDependencyVerticalOffset;
            }

            line.lineTo(xTo, yTo);

            // The detour then overshoots one offset right of the target, turns to the target's
            // middle row and steps back left by the offset. This leaves xTo and yTo on the
            // target's right edge, where the arrow tip goes.
            xTo = taskDependTo.getX() + taskDependTo.getWidth()
                    + canvasStyle.taskDependencyHorizontalOffset;

            line.lineTo(xTo, yTo);

            yTo = taskDependTo.getY() + taskDependTo.getHeight() / 2;

            line.lineTo(xTo, yTo);

            xTo = xTo - canvasStyle.taskDependencyHorizontalOffset;

            line.lineTo(xTo, yTo);

        }

        group.add(line);

        Path arrow = getArrow(xTo, yTo, false, canvasStyle);

        group.add(arrow);

        return group;

    }

    /**
     * End-to-begin mirrors begin-to-end: it leaves the source's right edge, steps one offset
     * right, and finishes on the target's left edge with a right-pointing arrow.
     */
    private static Group drawEBLine(Rectangle taskDependFrom, Rectangle taskDependTo, VGanttDiagramCanvasStyle canvasStyle) {
        Group group = new Group();

        int xDiff = taskDependTo.getX() - (taskDependFrom.getX() + taskDependFrom.getWidth());

        int yDiff = taskDependFrom.getY() - taskDependTo.getY();

        int xFrom;
        int yFrom;
        int xTo;
        int yTo;
        Path line;

        // start point
        xFrom = taskDependFrom.getX() + taskDependFrom.getWidth();
        yFrom = taskDependFrom.getY() + taskDependFrom.getHeight() / 2;

        line = getDependecyLine(xFrom, yFrom, canvasStyle);

        // horizontal line end to start point
        xTo = taskDependFrom.getX() + taskDependFrom.getWidth()
                + canvasStyle.taskDependencyHorizontalOffset;

        line.lineTo(xTo, yFrom);

        // Example with offset 10: a source ending at 200 and a target starting at 215 give xDiff
        // 15, which is below 20, so the detour branch is used.
        if (xDiff >= 2 * canvasStyle.taskDependencyHorizontalOffset) {
            yTo = taskDependTo.getY() + taskDependTo.getHeight() / 2;
            line.lineTo(xTo, yTo);
            xTo = taskDependTo.getX();
            line.lineTo(xTo, yTo);
        } else {

            // As in the begin-to-end detour, the horizontal run sits one vertical offset below or
            // above the source bar, depending on which side of it the target lies.
            if (yDiff < 0) {
                yTo = taskDependFrom.getY() + taskDependFrom.getHeight() + canvasStyle.taskDependencyVerticalOffset;
            } else {
                yTo = taskDependFrom.getY() - canvasStyle.taskDependencyVerticalOffset;
            }

            // vertical line if xDiff < 2 * canvasStyle.taskDependencyHorizontalOffset
            line.lineTo(xTo, yTo);

            xTo = taskDependTo.getX() - canvasStyle.taskDependencyHorizontalOffset;

            // horizontal line
            line.lineTo(xTo, yTo);

            yTo = taskDependTo.getY() + taskDependTo.getHeight() / 2;

            // vertical line
            line.lineTo(xTo, yTo);

            xTo = xTo + canvasStyle.taskDependencyHorizontalOffset;

            // horizontal line to task
            line.lineTo(xTo, yTo);

        }

        group.add(line);

        Path arrow = getArrow(xTo, yTo, true, canvasStyle);

        group.add(arrow);

        return group;
    }

    /**
     * End-to-end: leaves the source's right edge, goes through a column right of both bars, and
     * enters the target's right edge from the right with a left-pointing arrow.
     */
    private static Group drawEELine(Rectangle taskDependFrom, Rectangle taskDependTo, VGanttDiagramCanvasStyle canvasStyle) {
        Group group = new Group();

        int xDiff = taskDependFrom.getX() + taskDependFrom.getWidth() - (taskDependTo.getX() + taskDependTo.getWidth());

        int xStart;
        int xFinish;
        int y;

        Path line;
        Path arrow;

        // from  start point
        xStart = taskDependFrom.getX() + taskDependFrom.getWidth();
        y = taskDependFrom.getY() + taskDependFrom.getHeight() / 2;

        // start line
        line = getDependecyLine(xStart, y, canvasStyle);

        // The column is chosen by comparing the two tasks' right edges, and the line passes one
        // offset right of whichever task ends further right, so it clears both.
        if (xDiff >= 0) {
            xStart = taskDependFrom.getX() + taskDependFrom.getWidth() + canvasStyle.taskDependencyHorizontalOffset;
            line.lineTo(xStart, y);
        }
        else {
            xStart = taskDependTo.getX() + taskDependTo.getWidth() + canvasStyle.taskDependencyHorizontalOffset;
            line.lineTo(xStart, y);
        }
        // vertical line

        y = taskDependTo.getY() + taskDependTo.getHeight() / 2;

        line.lineTo(xStart, y);

        xFinish = taskDependTo.getX() + taskDependTo.getWidth();

        // horizontal line to task
        line.lineTo(xFinish, y);

        group.add(line);

        arrow = getArrow(xFinish, y, false, canvasStyle);

        group.add(arrow);
        return group;

    }

    /**
     * Closed triangle whose tip is (x, y) and whose base lies one horizontal offset away, reaching
     * half the vertical offset above and below the tip row. With right set to true the base is on
     * the left, so the arrow points right. Integer halving means an odd offset of 7 gives a base 6
     * pixels tall.
     */
    private static Path getArrow(int x, int y, boolean right, VGanttDiagramCanvasStyle canvasStyle) {
        Path arrow;
        if (right) {
            // arrow dependency to right
            arrow = new Path(x, y);
            DOM.setStyleAttribute(arrow.getElement(), "cursor", "pointer");
            arrow.lineTo(x - canvasStyle.taskDependencyHorizontalOffset,
                    y - canvasStyle.taskDependencyVerticalOffset / 2);
            arrow.lineTo(x - canvasStyle.taskDependencyHorizontalOffset,
                    y + canvasStyle.taskDependencyVerticalOffset / 2);
            arrow.close();

        } else {
            arrow = new Path(x, y);
            DOM.setStyleAttribute(arrow.getElement(), "cursor", "pointer");
            arrow.lineTo(x + canvasStyle.taskDependencyHorizontalOffset,
                    y - canvasStyle.taskDependencyVerticalOffset / 2);
            arrow.lineTo(x + canvasStyle.taskDependencyHorizontalOffset,
                    y + canvasStyle.taskDependencyVerticalOffset / 2);
            arrow.close();
        }
        arrow.setFillColor(canvasStyle.taskDependencyArrowFillColor);
        arrow.setFillOpacity(canvasStyle.taskDependencyArrowFillOpacity);
        arrow.setStrokeColor(canvasStyle.taskDependencyArrowStrokeColor);
        arrow.setStrokeWidth(canvasStyle.taskDependencyArrowStrokeWidth);
        arrow.setStrokeOpacity(canvasStyle.taskDependencyArrowStrokeOpacity);
        return arrow;
    }

    private static Path getDependecyLine(int xStart, int yStart, VGanttDiagramCanvasStyle canvasStyle) {
        Path line = new Path(xStart, yStart);
        DOM.setStyleAttribute(line.getElement(), "cursor", "pointer");
        // Zero fill opacity keeps the area enclosed by the bent polyline unpainted, so only the
        // stroke shows.
        line.setFillOpacity(0.0);
        line.setStrokeColor(canvasStyle.taskDependencyStrokeColor);
        line.setStrokeWidth(canvasStyle.taskDependencyStrokeWidth);
        line.setStrokeOpacity(canvasStyle.taskDependencyStrokeOpacity);
        return line;
    }


}
