/*
 * Holds the sizes and looks the chart draws with, all filled by readStyle. The sizes of the header
 * and body come from the rendered tree table element that the canvas supplies; every other value
 * comes from a property of a rule .v-ganttdiagram-NAME through StyleUtils.getStyleProperty. String
 * fields keep the CSS text, some with px removed by number; int and double fields are parsed and
 * throw NumberFormatException when the text is not a plain number. scale must be set before
 * readStyle, since it names the rule that gives the column width.
 */
package ru.torlarex.vaadin.ganttdiagram.client.ui.style;

import com.google.gwt.user.client.Element;

import ru.torlarex.vaadin.ganttdiagram.client.ui.VGanttDiagramCanvas;

/**
 * The look and the sizes of the chart. Sizes and borders come from the tree table beside it, so
 * headers and rows line up; the rest comes from the rules .v-ganttdiagram-* of the add-on's
 * stylesheet.
 */
public class VGanttDiagramCanvasStyle {

    /**
     * rule puts this prefix before a name, so rule("task", "fill") reads fill of
     * .v-ganttdiagram-task.
     */
    private static final String SELECTOR = ".v-ganttdiagram-";

    /**
     * Supplies the tree table element whose header and body are measured.
     */
    private VGanttDiagramCanvas canvas;

    /**
     * Name of the scale; the column width is the width of the rule scale-NAME.
     */
    public String scale;
    /**
     * For scale DAY, a rule scale-DAY with width 24px gives 24.
     */
    public int columnWidth;

    /**
     * headerHeight is the offset height of the table's header wrap, borders included, so the chart
     * header matches it.
     */
    public int headerHeight;
    public int headerBorderTop;
    public int headerBorderBottom;
    public String headerSeparatorColor;
    public String headerTextFontFamily;
    public int headerTextFontSize;
    public String headerTextFontColor;

    public int bodyBorderTop;
    public int bodyBorderBottom;
    public int bodyBorderLeft;

    public String taskHeight;
    /**
     * Taken from minWidth of the task rule, in whole pixels.
     */
    public int taskMinimalWidth;
    public String taskRotatedWidth;
    public String taskFillColor;
    public String taskFillOpacity;
    public String taskBorderColor;
    public String taskBorderOpacity;
    public String taskBorderWidth;
    public String taskRounded;

    public String completeHeight;
    public String completeFillColor;
    public String completeFillOpacity;
    public String completeBorderColor;
    public String completeBorderOpacity;
    public String completeBorderWidth;
    public String completeRounded;

    /**
     * The width of the control-point rule gives this size.
     */
    public String controlPointSize;
    public String controlPointFillColor;
    public String controlPointFillOpacity;
    public String controlPointBorderColor;
    public String controlPointBorderOpacity;
    public String controlPointBorderWidth;

    /**
     * Taken from paddingLeft and paddingTop of the dependency rule, in whole pixels.
     */
    public int taskDependencyHorizontalOffset;
    public int taskDependencyVerticalOffset;
    public String taskDependencyStrokeColor;
    public int taskDependencyStrokeWidth;
    /**
     * Opacities are parsed as doubles, such as 0.5.
     */
    public double taskDependencyStrokeOpacity;
    public String taskDependencyArrowFillColor;
    public double taskDependencyArrowFillOpacity;
    public String taskDependencyArrowStrokeColor;
    public int taskDependencyArrowStrokeWidth;
    public double taskDependencyArrowStrokeOpacity;

    public VGanttDiagramCanvasStyle(VGanttDiagramCanvas canvas) {
        this.canvas = canvas;
    }

    public void readStyle() {
        Element treeTable = canvas.getTreeTableElement();
        // The header wrap and the body are found among the tree table's children by class name.
        Element headerWrap = StyleUtils.getChildElement(treeTable, "v-table-header-wrap");
        headerHeight = headerWrap.getOffsetHeight();
        headerBorderTop = StyleUtils.getElementStylePropertyInt(headerWrap, "borderTopWidth");
        headerBorderBottom = StyleUtils.getElementStylePropertyInt(headerWrap, "borderBottomWidth");
        Element body = StyleUtils.getChildElement(treeTable, "v-table-body");
        bodyBorderTop = StyleUtils.getElementStylePropertyInt(body, "borderTopWidth");
        bodyBorderBottom = StyleUtils.getElementStylePropertyInt(body, "borderBottomWidth");
        bodyBorderLeft = StyleUtils.getElementStylePropertyInt(body, "borderLeftWidth");

        // A null scale would look up the rule scale-null.
        columnWidth = Integer.parseInt(number("scale-" + scale, "width"));

        headerSeparatorColor = rule("header", "borderColor");
        headerTextFontFamily = rule("header", "fontFamily");
        // number strips only px, so 12px gives 12, while 1.5px or 12pt make parseInt throw.
        headerTextFontSize = Integer.parseInt(number("header", "fontSize"));
        headerTextFontColor = rule("header", "color");

        taskHeight = rule("task", "height");
        taskMinimalWidth = Integer.parseInt(number("task", "minWidth"));
        taskRotatedWidth = rule("task", "width");
        taskFillColor = rule("task", "fill");
        taskFillOpacity = rule("task", "fillOpacity");
        taskBorderColor = rule("task", "stroke");
        taskBorderOpacity = rule("task", "strokeOpacity");
        // Bar stroke widths and radii stay strings, so a fraction such as 1.5px passes as 1.5.
        taskBorderWidth = number("task", "strokeWidth");
        taskRounded = number("task", "borderRadius");

        completeHeight = rule("task-complete", "height");
        completeFillColor = rule("task-complete", "fill");
        completeFillOpacity = rule("task-complete", "fillOpacity");
        completeBorderColor = rule("task-complete", "stroke");
        completeBorderOpacity = rule("task-complete", "strokeOpacity");
        completeBorderWidth = number("task-complete", "strokeWidth");
        completeRounded = number("task-complete", "borderRadius");

        controlPointSize = rule("control-point", "width");
        controlPointFillColor = rule("control-point", "fill");
        controlPointFillOpacity = rule("control-point", "fillOpacity");
        controlPointBorderColor = rule("control-point", "stroke");
        controlPointBorderOpacity = rule("control-point", "strokeOpacity");
        controlPointBorderWidth = number("control-point", "strokeWidth");

        taskDependencyHorizontalOffset = Integer.parseInt(number("dependency", "paddingLeft"));
        taskDependencyVerticalOffset = Integer.parseInt(number("dependency", "paddingTop"));
        taskDependencyStrokeColor = rule("dependency", "stroke");
        taskDependencyStrokeWidth = Integer.parseInt(number("dependency", "strokeWidth"));
        taskDependencyStrokeOpacity = Double.parseDouble(rule("dependency", "strokeOpacity"));
        taskDependencyArrowFillColor = rule("dependency-arrow", "fill");
        taskDependencyArrowFillOpacity = Double.parseDouble(rule("dependency-arrow", "fillOpacity"));
        taskDependencyArrowStrokeColor = rule("dependency-arrow", "stroke");
        taskDependencyArrowStrokeWidth = Integer.parseInt(number("dependency-arrow", "strokeWidth"));
        taskDependencyArrowStrokeOpacity = Double.parseDouble(rule("dependency-arrow", "strokeOpacity"));
    }

    private static String rule(String name, String property) {
        return StyleUtils.getStyleProperty(SELECTOR + name, property);
    }

    /**
     * A pixel size without its unit, such as "1" for "1px".
     */
    private static String number(String name, String property) {
        // Every occurrence of px is removed, not only a trailing one.
        return rule(name, property).replace("px", "");
    }
}
