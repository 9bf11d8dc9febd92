/*
 * Checks GanttTask's rules: the complete state's range, how a composite task derives its values
 * from its children unless auto calculation is off, collapsing and reparenting, and how the model
 * spans and flattens tasks.
 */
package ru.torlarex.vaadin.ganttdiagram.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;

public class GanttTaskTest {

    private static final DateTime DAY = new DateTime(2026, 3, 2, 0, 0);

    @Test
    public void completeStateStaysWithinZeroAndHundred() {
        GanttTask task = new GanttTask(DAY, DAY.plusDays(1), 0);
        task.setCompleteState(100);
        // Values just outside 0 to 100 are refused with IllegalArgumentException, and the earlier
        // 100 is kept.
        for (double refused : new double[] { -0.5, 100.5 }) {
            try {
                task.setCompleteState(refused);
                fail(refused + " is refused");
            } catch (IllegalArgumentException e) {
                assertEquals(100, task.getCompleteState(), 0);
            }
        }
    }

    @Test
    public void compositeTaskWithoutAutoCalculationKeepsItsOwnValues() {
        GanttTask parent = new GanttTask(DAY, DAY.plusDays(10), 10);
        // The children span from day 1 to day 4, giving the parent's start at day 1 and duration
        // 3; its complete state is the mean of 100 and 0, which is 50.
        new GanttTask(DAY.plusDays(2), DAY.plusDays(3), 100, parent);
        new GanttTask(DAY.plusDays(1), DAY.plusDays(4), 0, parent);
        assertEquals(DAY.plusDays(1), parent.getStartTime());
        assertEquals(3, parent.getDuration(GANTTDIAGRAMPERIOD.DAY), 0);
        assertEquals(50, parent.getCompleteState(), 0);
        parent.setAutoCalculation(false);
        // With auto calculation off, the parent's own ten-day span and its 10 come back.
        assertEquals(DAY, parent.getStartTime());
        assertEquals(10, parent.getDuration(GANTTDIAGRAMPERIOD.DAY), 0);
        assertEquals(10, parent.getCompleteState(), 0);
    }

    @Test
    public void collapsingReachesEveryDescendantAndParentsMove() {
        GanttTask root = new GanttTask(DAY, DAY);
        GanttTask child = new GanttTask(DAY, DAY, root);
        GanttTask grandChild = new GanttTask(DAY, DAY, child);
        // Collapsing the root reaches the grandchild too.
        root.setCollapsed(true);
        assertTrue(child.isCollapsed() && grandChild.isCollapsed());

        // Moving to a new parent removes the task from the old one and appends it after the new
        // parent's existing children.
        grandChild.setParent(root);
        assertEquals(Arrays.asList(child, grandChild), root.getChildren());
        assertTrue(child.getChildren().isEmpty());
    }

    @Test
    public void modelSpansAllTasksAndFlattensThemInRowOrder() {
        GanttDiagramModel model = new GanttDiagramModel();
        GanttTask root = new GanttTask(DAY, DAY.plusDays(1));
        root.setAutoCalculation(false);
        GanttTask child = new GanttTask(DAY.minusDays(1), DAY.plusDays(2), root);
        GanttTask second = new GanttTask(DAY, DAY);
        model.addTask(root);
        model.addTask(second);
        assertEquals(Arrays.asList(root, child, second), model.getFlattenTasksList());
        // The model's span uses the child's earlier start and later end although the root's auto
        // calculation is off.
        assertEquals(DAY.minusDays(1), model.getStartTime());
        assertEquals(DAY.plusDays(2), model.getEndTime());
        assertEquals(GANTTCOLUMN.values().length, model.getPrebuiltParametersDescription().size());
    }
}
