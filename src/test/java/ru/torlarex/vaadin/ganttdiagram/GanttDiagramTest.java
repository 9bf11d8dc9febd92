/*
 * Exercises the Gantt component's server side without a browser. setUp builds the example model,
 * wraps it in a GanttDiagram and adds that to an application's main window. Tests then send the
 * variables a client would send through changeVariables and read the results by painting into a
 * recording PaintTarget. Helpers find tasks by their name parameter, read generated cells, map
 * painted task ids back to names, find components by debug id prefix, and read the keys Vaadin's
 * KeyMapper gives items and columns. The tests cover layout, scale changes, editing, filtering,
 * collapsing, cell styles, composite tasks and column resizing.
 */
package ru.torlarex.vaadin.ganttdiagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vaadin.Application;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.terminal.KeyMapper;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.terminal.Paintable;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;

import ru.torlarex.vaadin.ganttdiagram.datachanged.GanttTaskChangedListener;
import ru.torlarex.vaadin.ganttdiagram.example.ExampleApplication;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTCOLUMN;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTDIAGRAMSCALE;
import ru.torlarex.vaadin.ganttdiagram.model.GanttDiagramModel;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;
import ru.torlarex.vaadin.ganttdiagram.taskediting.GanttDiagramEditTaskWindow;

/**
 * The jobs' server side, through GanttDiagram with the example's model.
 */
@SuppressWarnings("serial")
public class GanttDiagramTest {

    private GanttDiagramModel model;
    private GanttDiagram diagram;
    private Window main;

    /**
     * Runs before every test, so each starts from a fresh model and diagram; the main window lets
     * the menus and edit window the diagram opens be found among its child windows.
     */
    @Before
    public void setUp() {
        model = ExampleApplication.createModel();
        diagram = new GanttDiagram(model);
        Application application = new Application() {
            @Override
            public void init() {
            }
        };
        main = new Window();
        application.setMainWindow(main);
        main.addComponent(diagram);
    }

    /**
     * Linear search in row order returning the first task whose name parameter matches; an unknown
     * name throws with that name, so a typo fails the test at once.
     */
    private GanttTask task(String name) {
        for (GanttTask task : model.getFlattenTasksList()) {
            if (name.equals(task.getParameter("name"))) {
                return task;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Calls the generator registered under the column's id directly; the cast assumes it returns a
     * Label whose value is the shown text.
     */
    private String cell(GANTTCOLUMN column, String task) {
        Table.ColumnGenerator generator = diagram.treeTable.getColumnGenerator(column.getId());
        return (String) ((Label) generator.generateCell(diagram.treeTable, task(task), column.getId())).getValue();
    }

    /**
     * Paints a component into lines "<tag" and "name=value".
     */
    static List<String> paint(Paintable component) throws Exception {
        final List<String> lines = new ArrayList<String>();
        // The proxy records only startTag, as "<tag", and addAttribute, as "name=value"; every
        // other PaintTarget call is ignored.
        PaintTarget target = (PaintTarget) Proxy.newProxyInstance(PaintTarget.class.getClassLoader(),
                new Class<?>[] { PaintTarget.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("startTag")) {
                            lines.add("<" + args[0]);
                        } else if (method.getName().equals("addAttribute")) {
                            // Object arrays become lists so they print as [a, b, c], the form the
                            // assertions compare.
                            Object value = args[1] instanceof Object[] ? Arrays.asList((Object[]) args[1]) : args[1];
                            lines.add(args[0] + "=" + value);
                        }
                        // A proxy must not return null for a primitive boolean, so those methods
                        // answer false.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        component.paint(target);
        return lines;
    }

    /**
     * Returns the first match, or null. Every task paints the same attribute names, so callers
     * narrow the list with subList to reach a later task's values.
     */
    static String attribute(List<String> lines, String name) {
        for (String line : lines) {
            if (line.startsWith(name + "=")) {
                return line.substring(name.length() + 1);
            }
        }
        return null;
    }

    /**
     * The painted tasks' names, in row order.
     */
    private List<String> chartRows() throws Exception {
        List<String> rows = new ArrayList<String>();
        List<String> lines = paint(diagram.ganttCanvas);
        for (int i = 0; i < lines.size(); i++) {
            // The entry after each ganttTask tag is expected to be its id attribute; substring(3)
            // drops "id=".
            if (lines.get(i).equals("<ganttTask")) {
                long id = Long.parseLong(lines.get(i + 1).substring(3));
                // An id matching no model task adds nothing.
                for (GanttTask task : model.getFlattenTasksList()) {
                    if (task.getId() == id) {
                        rows.add((String) task.getParameter("name"));
                    }
                }
            }
        }
        return rows;
    }

    private List<String> tableRows() {
        List<String> rows = new ArrayList<String>();
        // The table's item ids are the GanttTask objects themselves.
        for (Object id : diagram.treeTable.getVisibleItemIds()) {
            rows.add((String) ((GanttTask) id).getParameter("name"));
        }
        return rows;
    }

    private Component component(ComponentContainer container, String debugIdStart) {
        // Depth-first: each component is checked before its own children; null when nothing
        // matches.
        for (Iterator<Component> i = container.getComponentIterator(); i.hasNext();) {
            Component c = i.next();
            if (c.getDebugId() != null && c.getDebugId().startsWith(debugIdStart)) {
                return c;
            }
            Component found = c instanceof ComponentContainer ? component((ComponentContainer) c, debugIdStart) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void click(String debugIdStart) {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put("mouseDetails", "1,0,0,false,false,false,false,8,0,0");
        // Sends a client-style click with mouse details. A prefix matching no component makes
        // component return null, and this call then throws NullPointerException.
        component(diagram, debugIdStart).changeVariables(this, Collections.<String, Object>singletonMap("click", details));
    }

    private void click(Button button) {
        // Simulates the client pressing the button by setting its state variable.
        button.changeVariables(button, Collections.<String, Object>singletonMap("state", true));
    }

    private String key(Class<?> owner, String mapper, Object id) throws Exception {
        // The KeyMapper is private, so it is read by reflection from the class declaring it, e.g.
        // AbstractSelect's itemIdMapper for rows or Table's columnIdMap for columns; key gives the
        // string the client would send for that id.
        Field field = owner.getDeclaredField(mapper);
        field.setAccessible(true);
        return ((KeyMapper) field.get(diagram.treeTable)).key(id);
    }

    @Test
    public void showsTheTasksInTheTableAndTheChart() throws Exception {
        // The seven visible columns, in the model's column order.
        assertEquals(Arrays.asList("name", "startTime", "endTime", "duration", "complete", "responsible", "status"),
                Arrays.asList(diagram.treeTable.getVisibleColumns()));
        assertEquals(task("Design"), diagram.treeTable.getParent(task("Analysis")));
        // Analysis is a leaf, so the tree table allows it no children.
        assertFalse(diagram.treeTable.areChildrenAllowed(task("Analysis")));
        assertEquals("30 %", cell(GANTTCOLUMN.COMPLETE, "Build"));
        assertEquals("09.03.2026 09:00", cell(GANTTCOLUMN.STARTTIME, "Build"));
        assertEquals("7.0", cell(GANTTCOLUMN.DURATION, "Build"));

        List<String> lines = paint(diagram.ganttCanvas);
        assertEquals("false", attribute(lines, "empty"));
        // Day scale: 18 columns under one top-header group covering all of them.
        assertEquals("18", attribute(lines, "columnCount"));
        assertEquals("[18]", attribute(lines, "topHeaderSpans"));
        assertEquals("[01, 02, 03, 04, 05, 06, 07, 08, 09, 10, 11, 12, 13, 14, 15, 16, 17, 18]",
                attribute(lines, "bottomHeader"));
        assertEquals(7, Collections.frequency(lines, "<ganttTask"));
        String build = String.valueOf(task("Build").getId());
        // Narrowed to start at Build's id so attribute reads Build's values and not the first
        // task's.
        List<String> buildLines = lines.subList(lines.indexOf("id=" + build), lines.size());
        // 8.375 is eight whole day columns plus 9 hours of 24 (0.375); the end is seven columns
        // later, matching the 7.0 duration.
        assertEquals("8.375", attribute(buildLines, "startColumn"));
        assertEquals("15.375", attribute(buildLines, "endColumn"));
        assertEquals("Build: 09.03.2026 09:00 - 16.03.2026 09:00, 7.0 days, 30.0 % done",
                attribute(buildLines, "tooltipText"));
        // Build's control point tag comes right after its tooltip; its position, 11.375, is three
        // days after Build's start.
        assertEquals("<ganttTaskControPoint", buildLines.get(buildLines.indexOf("tooltipText=" + attribute(buildLines, "tooltipText")) + 1));
        assertEquals("11.375", attribute(buildLines, "position"));
        assertEquals("Review", buildLines.get(buildLines.indexOf("position=11.375") + 1).substring("tooltipText=".length()));

        List<String> documentation = lines.subList(lines.indexOf("id=" + task("Documentation").getId()), lines.size());
        // Entries 8 to 13 after Documentation's id hold its two dependencies, each as a tag, the
        // id of the task depended on and the type.
        assertEquals(Arrays.asList("<ganttDependency", "id=" + task("Specification").getId(), "type=BEGIN_BEGIN",
                "<ganttDependency", "id=" + build, "type=END_END"), documentation.subList(8, 14));
    }

    @Test
    public void changesTheScaleFromCodeAndFromTheHeaderMenu() throws Exception {
        // With no scale offered, the context menu request opens no window.
        diagram.ganttCanvas.changeVariables(this, Collections.<String, Object>singletonMap("showContextMenu", "300;40"));
        assertTrue("no scale offered, no menu", main.getChildWindows().isEmpty());

        diagram.addAvailableScale(GANTTDIAGRAMSCALE.WEEK, "Weeks");
        diagram.addAvailableScale(GANTTDIAGRAMSCALE.MONTH, "Months");
        // The "300;40" value places the menu; its first part becomes the window's x position.
        diagram.ganttCanvas.changeVariables(this, Collections.<String, Object>singletonMap("showContextMenu", "300;40"));
        Window menu = main.getChildWindows().iterator().next();
        assertEquals(300, menu.getPositionX());
        Iterator<Component> buttons = menu.getComponentIterator();
        // Buttons appear in the order the scales were added.
        assertEquals("Weeks", ((Button) buttons.next()).getCaption());
        paint(diagram.ganttCanvas);
        // Clicking the first button picks WEEK and closes the menu.
        click((Button) menu.getComponentIterator().next());

        assertTrue(main.getChildWindows().isEmpty());
        assertEquals(GANTTDIAGRAMSCALE.WEEK, diagram.getScale());
        // Durations now count weeks: Build's 7 days become 1.0.
        assertEquals("1.0", cell(GANTTCOLUMN.DURATION, "Build"));
        List<String> lines = paint(diagram.ganttCanvas);
        assertEquals("WEEK", attribute(lines, "scale"));
        assertEquals("true", attribute(lines, "redrawHeader"));
        // Five week columns, which the top header groups as 1 and 4 by the larger period.
        assertEquals("[9, 10, 11, 12, 13]", attribute(lines, "bottomHeader"));
        assertEquals("[1, 4]", attribute(lines, "topHeaderSpans"));

        diagram.setScale(GANTTDIAGRAMSCALE.MONTH);
        // Month scale leaves 3 columns for the same tasks.
        assertEquals("3", attribute(paint(diagram.ganttCanvas), "columnCount"));
    }

    @Test
    public void editsATaskFromTheChart() throws Exception {
        final List<GanttTask> told = new ArrayList<GanttTask>();
        // Collects each task the diagram reports as changed.
        diagram.addTaskChangedListener(new GanttTaskChangedListener() {
            @Override
            public void dataChanged(GanttTask task) {
                told.add(task);
            }
        });
        GanttTask build = task("Build");
        // Sending the task's id as editTask opens the edit window as a child of main.
        diagram.ganttCanvas.changeVariables(this, Collections.<String, Object>singletonMap("editTask", build.getId()));
        assertTrue(main.getChildWindows().iterator().next() instanceof GanttDiagramEditTaskWindow);

        // Keys are GANTTCOLUMN constants for built-in columns and plain names for parameters; the
        // end date goes in as java.util.Date.
        Map<Object, Object> changed = new LinkedHashMap<Object, Object>();
        changed.put(GANTTCOLUMN.ENDTIME, new DateTime(2026, 3, 20, 9, 0).toDate());
        changed.put(GANTTCOLUMN.COMPLETE, 80.0);
        changed.put("responsible", "Anna");
        paint(diagram.ganttCanvas);
        diagram.dataChanged(build, changed);
        assertEquals(80.0, build.getCompleteState(), 0);
        assertEquals(new DateTime(2026, 3, 20, 9, 0), build.getEndTime());
        assertEquals("Anna", diagram.treeTable.getItem(build).getItemProperty("responsible").getValue());
        // Duration grows from 7.0 to 11.0 days because the end moved four days later while the
        // start stayed.
        assertEquals("11.0", cell(GANTTCOLUMN.DURATION, "Build"));
        assertEquals("true", attribute(paint(diagram.ganttCanvas), "redrawBody"));
        // The listener hears about the edit exactly once, with Build.
        assertEquals(Arrays.asList(build), told);

        // 150 is over 100, so the change is refused with IllegalArgumentException; the complete
        // state keeps 80 and the listener is not called again.
        changed.put(GANTTCOLUMN.COMPLETE, 150.0);
        try {
            diagram.dataChanged(build, changed);
            fail("a complete state over 100 is refused");
        } catch (IllegalArgumentException e) {
            assertEquals(80.0, build.getCompleteState(), 0);
            assertEquals(1, told.size());
        }
    }

    @Test
    public void filtersTasksByRowAndByColumnAndResets() throws Exception {
        TextField field = (TextField) component(diagram, "ganttFilterHeaderField");
        // The filter text goes into the header field and takes effect when the apply button is
        // clicked.
        field.setValue("bor SPEC");
        click("ganttFilterApplyButton");
        // Matching rows keep their ancestors, so Project and Design stay above Specification;
        // chart rows match table rows and stay the same after a scale change.
        List<String> kept = Arrays.asList("Project", "Design", "Specification");
        assertEquals(kept, tableRows());
        assertEquals(kept, chartRows());
        diagram.setScale(GANTTDIAGRAMSCALE.WEEK);
        assertEquals(kept, chartRows());

        diagram.setFilterColumn("status");
        // Empty text on another column keeps all seven rows.
        field.setValue("");
        click("ganttFilterApplyButton");
        assertEquals(7, tableRows().size());

        diagram.setFilterColumn("responsible");
        // Upper-case text still finds the responsible person's rows, ancestors included.
        field.setValue("ANN");
        click("ganttFilterApplyButton");
        assertEquals(Arrays.asList("Project", "Design", "Analysis", "Release"), tableRows());

        // Reset restores all seven tasks in the chart and the container, and tells the header
        // field to clear its text.
        click("ganttFilterResetButton");
        assertEquals(7, chartRows().size());
        assertEquals(7, ((HierarchicalContainer) diagram.treeTable.getContainerDataSource()).size());
        assertEquals("true", attribute(paint(component(diagram, "headerOnlyTableRight")), "resetTextField"));
    }

    @Test
    public void collapsedTasksLeaveTheChart() throws Exception {
        GanttTask design = task("Design");
        // toggleCollapsed takes the row's KeyMapper key, as a client sends it; collapsing Design
        // marks the task collapsed and drops its children from the chart.
        diagram.treeTable.changeVariables(this, Collections.<String, Object>singletonMap("toggleCollapsed", key(AbstractSelect.class, "itemIdMapper", design)));
        assertTrue(design.isCollapsed());
        assertEquals(Arrays.asList("Project", "Design", "Build", "Release", "Documentation"), chartRows());

        diagram.treeTable.changeVariables(this, Collections.<String, Object>singletonMap("toggleCollapsed", key(AbstractSelect.class, "itemIdMapper", design)));
        assertEquals(7, chartRows().size());

        String project = key(AbstractSelect.class, "itemIdMapper", task("Project"));
        // Design is collapsed again, then Project is collapsed and reopened; Design stays
        // collapsed, so its children stay out of the chart.
        diagram.treeTable.changeVariables(this, Collections.<String, Object>singletonMap("toggleCollapsed", key(AbstractSelect.class, "itemIdMapper", design)));
        diagram.treeTable.changeVariables(this, Collections.<String, Object>singletonMap("toggleCollapsed", project));
        diagram.treeTable.changeVariables(this, Collections.<String, Object>singletonMap("toggleCollapsed", project));
        assertTrue(diagram.treeTable.isCollapsed(design));
        assertEquals(Arrays.asList("Project", "Design", "Build", "Release", "Documentation"), chartRows());
    }

    @Test
    public void chartRowsFollowTheTableRowsAndWaitForThem() throws Exception {
        paint(diagram.treeTable);
        paint(diagram.ganttCanvas);
        // Both are painted first; the canvas then reports no pending table change.
        assertEquals("false", attribute(paint(diagram.ganttCanvas), "markTreeTableDirty"));
        // Collapsing and reopening leaves the same rows but still sets markTreeTableDirty, and the
        // chart rows equal the table rows.
        diagram.treeTable.setCollapsed(task("Project"), true);
        diagram.treeTable.setCollapsed(task("Project"), false);
        assertEquals("true", attribute(paint(diagram.ganttCanvas), "markTreeTableDirty"));
        assertEquals(tableRows(), chartRows());
    }

    @Test
    public void aSecondModelReplacesTheColumnsOfTheFirst() {
        // A second setModel leaves seven columns, not the first model's plus the second's.
        diagram.setModel(ExampleApplication.createModel());
        assertEquals(7, diagram.treeTable.getVisibleColumns().length);
    }

    @Test
    public void cellStylesComeFromTheGenerator() {
        // With a null column id the generator gives the row style; with a column id, that cell's
        // style or null.
        diagram.setGanttDiagramCellStyleGenerator(ExampleApplication.CELL_STYLES);
        Table.CellStyleGenerator generator = diagram.treeTable.getCellStyleGenerator();
        assertEquals("composite", generator.getStyle(task("Design"), null));
        assertNull(generator.getStyle(task("Build"), null));
        assertEquals("done", generator.getStyle(task("Analysis"), "complete"));
        assertNull(generator.getStyle(task("Build"), "complete"));
        assertEquals("person", generator.getStyle(task("Build"), "responsible"));
        // Passing null removes the table's style generator.
        diagram.setGanttDiagramCellStyleGenerator(null);
        assertNull(diagram.treeTable.getCellStyleGenerator());
    }

    @Test
    public void compositeTasksFollowTheirChildren() throws Exception {
        GanttTask project = task("Project");
        // Project spans from its earliest child start to its latest child end.
        assertEquals(new DateTime(2026, 3, 2, 9, 0), project.getStartTime());
        assertEquals(new DateTime(2026, 3, 17, 9, 0), project.getEndTime());
        // The mean of three children's states, (80 + 30 + 0) / 3 = 36.67, is shown rounded as 37
        // %.
        assertEquals((80 + 30 + 0) / 3.0, project.getCompleteState(), 1e-9);
        assertEquals("37 %", cell(GANTTCOLUMN.COMPLETE, "Project"));
        List<String> lines = paint(diagram.ganttCanvas);
        List<String> projectLines = lines.subList(lines.indexOf("id=" + project.getId()), lines.size());
        // An end at 09:00 after sixteen whole day columns gives 16 + 9/24 = 16.375.
        assertEquals("16.375", attribute(projectLines, "endColumn"));
        assertEquals("true", attribute(projectLines, "autoCalculation"));
    }

    @Test
    public void aResizedColumnRedrawsTheChart() throws Exception {
        assertEquals("false", attribute(paint(diagram.treeTable), "columnResized"));
        Map<String, Object> resize = new HashMap<String, Object>();
        // A resize names the column by its columnIdMap key and gives the old and new widths.
        resize.put("columnResizeEventColumn", key(Table.class, "columnIdMap", "name"));
        resize.put("columnResizeEventPrev", 100);
        resize.put("columnResizeEventCurr", 150);
        diagram.treeTable.changeVariables(this, resize);
        assertEquals("true", attribute(paint(diagram.treeTable), "columnResized"));

        paint(diagram.ganttCanvas);
        // The table's redrawCanvas variable makes the canvas repaint its body.
        diagram.treeTable.changeVariables(this, Collections.<String, Object>singletonMap("redrawCanvas", true));
        assertEquals("true", attribute(paint(diagram.ganttCanvas), "redrawBody"));
    }
}
