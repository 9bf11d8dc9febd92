/*
 * Builds a demo Gantt diagram in the main window. init makes the window, wraps the model from
 * createModel in a GanttDiagram, registers four scales, shows a notification naming each task the
 * edit window saves, and sets CELL_STYLES. createModel declares the task parameters, a combo
 * editor, a generated status column, the visible prebuilt columns and their order, a percent
 * formatter and a tooltip template, then builds a small task tree with one dependency of each
 * type. The task helper hands only root tasks to the model; children get just their parent in the
 * GanttTask constructor.
 */
package ru.torlarex.vaadin.ganttdiagram.example;

import com.vaadin.Application;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.Window;

import java.util.Arrays;

import org.joda.time.DateTime;

import ru.torlarex.vaadin.ganttdiagram.GanttColumnFormatter;
import ru.torlarex.vaadin.ganttdiagram.GanttDiagram;
import ru.torlarex.vaadin.ganttdiagram.GanttDiagramCellStyleGenerator;
import ru.torlarex.vaadin.ganttdiagram.GanttDiagramCellStyleGeneratorAdapter;
import ru.torlarex.vaadin.ganttdiagram.GanttGeneratedColumn;
import ru.torlarex.vaadin.ganttdiagram.datachanged.GanttTaskChangedListener;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTCOLUMN;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTDEPENDENCYTYPE;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTDIAGRAMSCALE;
import ru.torlarex.vaadin.ganttdiagram.model.GanttDiagramModel;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTaskControlPoint;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTaskGeneratedColumnDescription;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTaskParameterDescription;
import ru.torlarex.vaadin.ganttdiagram.taskediting.ComboBoxGanttFieldEditor;

/**
 * The example: one GanttDiagram in the main window.
 */
@SuppressWarnings("serial")
public class ExampleApplication extends Application {

    /**
     * Composite rows, complete tasks' COMPLETE cells and the responsible column get a style name.
     */
    public static final GanttDiagramCellStyleGenerator CELL_STYLES = new GanttDiagramCellStyleGeneratorAdapter() {
        // Returning null leaves a row unstyled, so only the rows of composite tasks get the style
        // composite.
        @Override
        public String getRowStyle(GanttDiagram diagram, GanttTask task) {
            return task.isComposite() ? "composite" : null;
        }

        @Override
        public String getCellStyle(GanttDiagram diagram, GanttTask task, GANTTCOLUMN column) {
            // Only the COMPLETE cell of a task at exactly 100 gets done; a task at 60 or 99.5 gets
            // nothing.
            return column == GANTTCOLUMN.COMPLETE && task.getCompleteState() == 100 ? "done" : null;
        }

        @Override
        public String getCellStyle(GanttDiagram diagram, GanttTask task, String column) {
            // Among columns given by string id, only responsible gets person; name and status stay
            // unstyled.
            return column.equals("responsible") ? "person" : null;
        }
    };

    @Override
    public void init() {
        setTheme("example");
        final Window main = new Window("GanttDiagram example");
        main.getContent().setSizeFull();
        setMainWindow(main);

        GanttDiagram diagram = new GanttDiagram(createModel());
        // Only these four scales are registered, each paired with the label given here; QUARTER
        // and YEAR are left out.
        diagram.addAvailableScale(GANTTDIAGRAMSCALE.HOUR, "Hours");
        diagram.addAvailableScale(GANTTDIAGRAMSCALE.DAY, "Days");
        diagram.addAvailableScale(GANTTDIAGRAMSCALE.WEEK, "Weeks");
        diagram.addAvailableScale(GANTTDIAGRAMSCALE.MONTH, "Months");
        // main is final so this listener can reach it; the notification reads the name parameter
        // that the task helper sets.
        diagram.addTaskChangedListener(new GanttTaskChangedListener() {
            @Override
            public void dataChanged(GanttTask task) {
                main.showNotification("Saved: " + task.getParameter("name"));
            }
        });
        diagram.setGanttDiagramCellStyleGenerator(CELL_STYLES);
        main.addComponent(diagram);
    }

    public static GanttDiagramModel createModel() {
        GanttDiagramModel model = new GanttDiagramModel();
        model.addParameterDescription(new GanttTaskParameterDescription("name", String.class, "", "Task"));
        model.addParameterDescription(new GanttTaskParameterDescription("responsible", String.class, "", "Responsible"));
        model.setColumnFieldEditor("responsible", new ComboBoxGanttFieldEditor(Arrays.asList("Anna", "Boris", "Chen")));
        model.addGeneratedColumnDescription(new GanttTaskGeneratedColumnDescription("status", new GanttGeneratedColumn() {
            @Override
            public Component generateCell(Table source, Object itemId, Object columnId) {
                // The table's item ids are the tasks themselves, so itemId is cast to GanttTask.
                double complete = ((GanttTask) itemId).getCompleteState();
                // For example, 100 gives done, 0 gives open and 30 gives running.
                return new Label(complete == 100 ? "done" : complete == 0 ? "open" : "running");
            }
        }, "Status"));
        // Indexed by ordinal, so the names follow the declaration order STARTTIME, ENDTIME,
        // DURATION, COMPLETE; a fifth constant with no name here would throw
        // ArrayIndexOutOfBoundsException.
        String[] names = { "Start", "End", "Duration", "Complete" };
        for (GANTTCOLUMN column : GANTTCOLUMN.values()) {
            model.getPrebuiltParametersDescription().get(column).setVisible(true);
            model.getPrebuiltParametersDescription().get(column).setColumnDisplayName(names[column.ordinal()]);
        }
        // The order mixes parameter ids as strings, prebuilt columns as GANTTCOLUMN constants and
        // the generated column's id status.
        model.getColumnsOrder().addAll(Arrays.asList("name", GANTTCOLUMN.STARTTIME, GANTTCOLUMN.ENDTIME,
                GANTTCOLUMN.DURATION, GANTTCOLUMN.COMPLETE, "responsible", "status"));
        // Keyed by the id complete; the value must be a Double, and 59.6 is shown as 60 %.
        model.setColumnFormatter(GANTTCOLUMN.COMPLETE.getId(), new GanttColumnFormatter() {
            @Override
            public String formatValue(String columnId, Object value) {
                return Math.round((Double) value) + " %";
            }
        });
        // Each ${...} placeholder names a task value that is filled in for the bar's tooltip.
        model.setTaskTooltipTemplate("${name}: ${startTime} - ${endTime}, ${durationDay} days, ${completeState} % done");

        // Every task is placed at a whole-day offset from this anchor at 9:00.
        DateTime day = new DateTime(2026, 3, 2, 9, 0);
        // Project and Design get the anchor as both start and end and 0 complete; Design hangs
        // under Project, and the four leaf tasks hang under Design or Project.
        GanttTask project = task(model, null, "Project", day, day, 0, "");
        GanttTask design = task(model, project, "Design", day, day, 0, "");
        GanttTask analysis = task(model, design, "Analysis", day, day.plusDays(3), 100, "Anna");
        GanttTask specification = task(model, design, "Specification", day.plusDays(3), day.plusDays(6), 60, "Boris");
        GanttTask build = task(model, project, "Build", day.plusDays(7), day.plusDays(14), 30, "Chen");
        // The control point at day 10 lies inside Build's span from day 7 to day 14.
        build.addControlPoint(new GanttTaskControlPoint(day.plusDays(10), "Review"));
        GanttTask release = task(model, project, "Release", day.plusDays(15), day.plusDays(15), 0, "Anna");
        // A null parent makes Documentation a second root task beside Project.
        GanttTask documentation = task(model, null, "Documentation", day.plusDays(3), day.plusDays(15), 20, "Boris");
        // The four dependencies use each GANTTDEPENDENCYTYPE once.
        model.addDependency(specification, analysis, GANTTDEPENDENCYTYPE.END_BEGIN);
        model.addDependency(documentation, specification, GANTTDEPENDENCYTYPE.BEGIN_BEGIN);
        model.addDependency(release, build, GANTTDEPENDENCYTYPE.BEGIN_END);
        model.addDependency(documentation, build, GANTTDEPENDENCYTYPE.END_END);
        return model;
    }

    /**
     * Creates a task with the name and responsible parameters that the columns and the tooltip
     * read; only a task without a parent is added to the model, so nested tasks are reached
     * through their parent.
     */
    private static GanttTask task(GanttDiagramModel model, GanttTask parent, String name, DateTime start,
            DateTime end, double complete, String responsible) {
        GanttTask task = new GanttTask(start, end, complete, parent);
        task.addParameter("name", name);
        task.addParameter("responsible", responsible);
        if (parent == null) {
            model.addTask(task);
        }
        return task;
    }
}
