/*
 * Draws the chart side of a Gantt view: a two-row time-scale header and a body with one row per
 * task, built from vector shapes next to a companion tree table that is found in the page by a
 * shared uuid. updateFromUIDL parses the server's tasks, control points and dependencies into
 * vGanttTasks, marks the component dirty and calls repaintComponent. repaintComponent paints only
 * once the tree table is clean and has exactly one row per task, because every body row takes its
 * height and colors from the table row at the same index. repaint sizes the canvases and
 * viewports, and drawBody records one background rectangle per row in rowBackgrounds, which the
 * mouse, focus and selection methods later look up by row index. A scroll handler keeps both
 * headers and the table body aligned with the canvas, and iLayout keeps the table's scroll height
 * equal to the canvas height.
 */
package ru.torlarex.vaadin.ganttdiagram.client.ui;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.ContainerResizedListener;
import com.vaadin.terminal.gwt.client.Paintable;
import com.vaadin.terminal.gwt.client.TooltipInfo;
import com.vaadin.terminal.gwt.client.UIDL;
import com.vaadin.terminal.gwt.client.Util;
import com.vaadin.terminal.gwt.client.VTooltip;
import com.vaadin.terminal.gwt.client.ui.VGanttTreeTable;
import com.vaadin.terminal.gwt.client.ui.VScrollTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.vaadin.gwtgraphics.client.DrawingArea;
import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.Line;
import org.vaadin.gwtgraphics.client.VectorObject;
import org.vaadin.gwtgraphics.client.shape.Circle;
import org.vaadin.gwtgraphics.client.shape.Rectangle;
import org.vaadin.gwtgraphics.client.shape.Text;

import ru.torlarex.vaadin.ganttdiagram.client.ui.g2d.VGanttDependecyLineBuilder;
import ru.torlarex.vaadin.ganttdiagram.client.ui.helper.TooltipHelper;
import ru.torlarex.vaadin.ganttdiagram.client.ui.model.VGanttDependecy;
import ru.torlarex.vaadin.ganttdiagram.client.ui.model.VGanttTask;
import ru.torlarex.vaadin.ganttdiagram.client.ui.model.VGanttTaskControlPoint;
import ru.torlarex.vaadin.ganttdiagram.client.ui.style.StyleUtils;
import ru.torlarex.vaadin.ganttdiagram.client.ui.style.VGanttDiagramCanvasStyle;

public class VGanttDiagramCanvas extends FlowPanel implements Paintable, MouseUpHandler,ContainerResizedListener {

	public static final String CLASSNAME = "v-table-body";

	/**
	 * Prefixes for the element ids of the three scroll panels; repaintComponent appends the uuid
	 * so several diagrams on one page get distinct ids.
	 */
	public static final String TOPHEADERDIVID="topHeaderCanvas";
	public static final String BOTTOMHEADERDIVID="bottomHeaderCanvas";
	public static final String CANVASDIVID="canvas";
	
	/**
	 * Viewports for the two header rows and the body; only the body panel shows scrollbars, and
	 * the headers follow its horizontal scroll position.
	 */
	private ScrollPanel topHeaderCanvasDiv;
	private ScrollPanel bottomHeaderCanvasDiv;
	private ScrollPanel canvasDiv ;
	
	/**
	 * Drawing surfaces inside the viewports; repaint resizes and clears each one before shapes are
	 * added again.
	 */
	private DrawingArea topHeaderCanvas;
	private DrawingArea bottomHeaderCanvas;
	private DrawingArea canvas;
	public VGanttDiagramCanvasStyle style;
	/**
	 * Sum of the row heights drawn by the last drawBody, in pixels; it sets the body canvas height
	 * and, in iLayout, the table's scroll height.
	 */
	private int canvasHeight = 0;
	
	/**
	 * Server requests to redraw the header or body; repaint also draws a part whose drawn flag is
	 * false, so each part is painted at least once even if the server never asks.
	 */
	private boolean redrawHeader=false;
	private boolean redrawBody=false;
	/**
	 * Whether the header and body were painted; set by repaint and, when painting is postponed, by
	 * repaintComponent.
	 */
	private boolean headerDrawn = false;
	private boolean bodyDrawn = false;

	private String uidlId;
	private ApplicationConnection client;
	/**
	 * Shared with the tree table; it is appended to element ids to find that table and its body in
	 * the document.
	 */
	private String uuid;
	/**
	 * Set by every processed update and cleared only after repaintComponent has actually painted.
	 */
	private boolean dirty = false;
	private boolean inited = false;
	private boolean scrollHandlerAdded = false;
	/**
	 * Height of the body viewport in pixels; it stays -1 until the first repaint, which makes
	 * iLayout do nothing before then.
	 */
	private int bodyHeight = -1;
	
	
	private int columnCount = 0;
	
	/**
	 * Tasks in row order; a task's list index must match the index of its tree table row.
	 */
	private List<VGanttTask> vGanttTasks = new LinkedList<VGanttTask>();
	/**
	 * topHeaderSpans[i] is the number of columns covered by topHeader[i], so it needs at least as
	 * many entries as topHeader.
	 */
	private int topHeaderSpans[];
	private String topHeader[];
	private String bottomHeader[];
	/**
	 * One background rectangle per drawn row, indexed like the table rows; used to hit-test mouse
	 * clicks and to show hover and selection colors.
	 */
	private LinkedList<Rectangle> rowBackgrounds = new LinkedList<Rectangle>();
	/**
	 * Index of the row last highlighted by focusRow, reset to -1 by unfocusRow.
	 */
	private int focusedRowIndex = -1;
	/**
	 * Table row whose selection the canvas currently shows; kept so its highlight can be removed
	 * on the next selection change.
	 */
	private VGanttTreeTable.VGanttTreeTableScrollBody.VGanttTreeTableRow selectedRow = null;
	private VTooltip tooltip;

	/**
	 * Stacks header top, header bottom and body inside the flow panel in that order; the initial
	 * 100 by 100 canvas size is replaced in repaint.
	 */
	public VGanttDiagramCanvas() {
		 style =new VGanttDiagramCanvasStyle(this);
		// A mouse-up anywhere on the panel goes to onMouseUp, which maps it to a task row.
		this.addDomHandler(this, MouseUpEvent.getType());
		setStyleName("v-table");
		topHeaderCanvas = new DrawingArea(100, 100);
		topHeaderCanvasDiv= new ScrollPanel(topHeaderCanvas);
		topHeaderCanvasDiv.setStyleName(VScrollTable.CLASSNAME+"-header-wrap");
		bottomHeaderCanvas = new DrawingArea(100, 100);
		bottomHeaderCanvasDiv= new ScrollPanel(bottomHeaderCanvas);
		bottomHeaderCanvasDiv.setStyleName(VScrollTable.CLASSNAME+"-header-wrap");
		canvas = new DrawingArea(100, 100);
		canvasDiv= new ScrollPanel(canvas);
		// The header canvases live as long as the component, so each gets the handler once.
		MouseUpHandler headerMouseUpHandler = new MouseUpHandler() {
			@Override
			public void onMouseUp(MouseUpEvent event) {
				// Asks the server for a context menu at the pointer, sent immediately as "x;y" in
				// client coordinates, e.g. "340;85". It uses client and uidlId, which are set only
				// when the first update arrives.
				client.updateVariable(uidlId, "showContextMenu", event.getClientX()+";"+event.getClientY(), true);
			}
		};
		
		topHeaderCanvas.addMouseUpHandler(headerMouseUpHandler);
		bottomHeaderCanvas.addMouseUpHandler(headerMouseUpHandler);
	
	// Display order puts the body below both header rows; calculateRowNumber relies on the headers
	// being above the body.
	add(topHeaderCanvasDiv);
	add(bottomHeaderCanvasDiv);	
	add(canvasDiv);
	}

	
	/**
	 * Called whenever an update is received from the server.
	 *
	 * Reads the diagram header, its tasks with their control points and
	 * dependencies, and repaints the component.
	 */
	@Override
	public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {

		// If the framework reports the update as fully handled, the diagram data is left as it
		// was.
		if (client.updateComponent(this, uidl, true)) {
			return;
		}
		// Kept for later server calls from the mouse and double-click handlers.
		this.client = client;
		uidlId = uidl.getId();
		Iterator it = uidl.getChildIterator();
		while (it.hasNext()) {
			UIDL ganttDiagram = (UIDL) it.next();
			// Only children with this tag are read; any other child is ignored.
			if (ganttDiagram.getTag().equals("ganntDiagramm")) {
				// The server can ask for the companion table to be marked dirty; repaintComponent
				// does not paint while that table reports itself dirty.
				if(ganttDiagram.getBooleanAttribute("markTreeTableDirty")){
					VGanttTreeTable treeTableWidget = getTreeTableWidget();
					if(treeTableWidget!=null){
						treeTableWidget.markDirty();
					}
				}
				// The empty flag is read from the component's own tag, not from the child. When it
				// is set, the previous tasks and headers are kept and repainted with the freshly
				// read style.
				boolean empty = uidl.getBooleanAttribute("empty");
				if (!empty) {
					uuid = ganttDiagram.getStringAttribute("uuid");
					redrawHeader = ganttDiagram.getBooleanAttribute("redrawHeader");
					redrawBody = ganttDiagram.getBooleanAttribute("redrawBody");
					columnCount = ganttDiagram.getIntAttribute("columnCount");
					topHeaderSpans = ganttDiagram.getIntArrayAttribute("topHeaderSpans");
					topHeader = ganttDiagram.getStringArrayAttribute("topHeader");
					bottomHeader = ganttDiagram.getStringArrayAttribute("bottomHeader");
					style.scale = ganttDiagram.getStringAttribute("scale");
					// Tasks are rebuilt from scratch on every non-empty update, in the order the
					// server sends them, and that order becomes the row order.
					vGanttTasks.clear();
					Iterator childit = ganttDiagram.getChildIterator();
					while(childit.hasNext()){
						UIDL ganttTask =(UIDL) childit.next();
						if (ganttTask.getTag().equals("ganttTask")) {
							VGanttTask task = new VGanttTask();
							task.id=ganttTask.getLongAttribute("id");
							task.rowNumber = ganttTask.getIntAttribute("rowNumber");
							// Start, end and control point positions are in column units and may
							// be fractional; complete is a percentage of the task width.
							task.startColumn = ganttTask.getDoubleAttribute("startColumn");
							task.endColumn  =ganttTask.getDoubleAttribute("endColumn");
							task.complete = ganttTask.getDoubleAttribute("complete");
							task.composite = ganttTask.getBooleanAttribute("composite");
							task.autoCalculation = ganttTask.getBooleanAttribute("autoCalculation");
							task.tooltipText = ganttTask.getStringAttribute("tooltipText");
							Iterator taskChildIterator = ganttTask.getChildIterator();
							
							while(taskChildIterator.hasNext()){
								UIDL ganttTaskElement =(UIDL) taskChildIterator.next();
								// Control points and dependencies are the only task children read;
								// a dependency's id is the id of the other task in the pair.
								if(ganttTaskElement.getTag().equals("ganttTaskControPoint")){
									VGanttTaskControlPoint vcp =new VGanttTaskControlPoint();
									vcp.id=ganttTaskElement.getLongAttribute("id");
									vcp.position = ganttTaskElement.getDoubleAttribute("position");
									vcp.tooltipText = ganttTaskElement.getStringAttribute("tooltipText");
									task.controlPoints.add(vcp);
								}else if(ganttTaskElement.getTag().equals("ganttDependency")){
								  VGanttDependecy dep = new VGanttDependecy();
								  dep.dependentTaskId = ganttTaskElement.getLongAttribute("id");
								  dep.type = ganttTaskElement.getStringAttribute("type");
								  task.dependencies.add(dep);
								}
							}
							vGanttTasks.add(task);
						}
					}
				}

				// The style is read and the tooltip recreated on every update, empty ones
				// included, before the repaint that uses them.
				style.readStyle();
				tooltip = new VTooltip(client);
				// Forces repaintComponent to try painting; if the table is not ready, the dirty
				// flag stays set for a later call.
				markDirty();
				
				repaintComponent();
				
				inited = true;
				
				
				
			}
		}
	}

	/**
	 * Paints only when the canvas is dirty, the tree table is not dirty and there is exactly one
	 * table row per task, since drawBody reads each row's height and colors by index. With 12
	 * tasks and 11 table rows nothing is painted and dirty stays true, so a later call can still
	 * paint.
	 */
	public void repaintComponent(){
		if(dirty && !getTreeTableWidget().isDirty() && vGanttTasks.size()==getTreeTableWidget().getRowsCount()){
			repaint();
			// The enclosing split panel container must not scroll by itself; scrolling happens
			// only inside canvasDiv.
			Element parentElement = StyleUtils.getParentElement(getElement(), "v-splitpanel-second-container");
			parentElement.getStyle().setOverflow(Style.Overflow.HIDDEN);
			
			// Ids carry the uuid so each diagram's panels are distinct in the document.
			topHeaderCanvasDiv.getElement().setId(TOPHEADERDIVID+uuid);
			topHeaderCanvasDiv.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
			bottomHeaderCanvasDiv.getElement().setId(BOTTOMHEADERDIVID+uuid);
			bottomHeaderCanvasDiv.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
			canvasDiv.getElement().setId(CANVASDIVID+uuid);
			canvasDiv.getElement().getStyle().setOverflow(Style.Overflow.SCROLL);
			
			
			// Reapplies the table's current selection to the freshly drawn row backgrounds.
			selectedRow  = getTreeTableWidget().getSelectedRow();
			if(selectedRow!=null){
				selectRow(selectedRow);
			}
			// The scroll handler is registered on the first repaint only, so it is not added again
			// on later repaints.
			if (!scrollHandlerAdded) {
				scrollHandlerAdded = true;
				// keep headers and tree table scrolled together with the canvas
				canvasDiv.addScrollHandler(new ScrollHandler() {
					Element tableBody = null;
					@Override
					public void onScroll(ScrollEvent event) {
						// Both header rows take the body's horizontal offset, and the tree table
						// body takes its vertical offset.
						topHeaderCanvasDiv.getElement().setScrollLeft(canvasDiv.getElement().getScrollLeft());	
						bottomHeaderCanvasDiv.getElement().setScrollLeft(canvasDiv.getElement().getScrollLeft());
						// The table body element is looked up once, on the first scroll, and then
						// cached in the handler.
						if(tableBody==null)
							tableBody= DOM.getElementById("ganttTreeTableBody"+VGanttDiagramCanvas.this.uuid);
						tableBody.setScrollTop(canvasDiv.getElement().getScrollTop());
					}
				});
			}
			dirty=false;
		}else{
			// When painting is postponed, these assignments make the next repaint draw both parts
			// as long as the redraw flags are unchanged: a true flag draws anyway, and a false
			// flag leaves the drawn flag false.
			headerDrawn=redrawHeader;
			bodyDrawn=redrawBody;
		}
	}
	
	
	/**
	 * Draws whichever parts are due, then fits the panel and its viewports to the surrounding
	 * split panel and to the tree table body.
	 */
	public void repaint() {
		// Canvas width in pixels; for example, 30 columns of 25 px give 750.
		int componentWidth = columnCount * style.columnWidth;
		if (redrawHeader||!headerDrawn) {
			int nativeScrollbarSize = Util.getNativeScrollbarSize();
			// The header canvases are one native scrollbar wider than the body. The body's
			// vertical scrollbar takes room from its viewport, so this lets the headers scroll
			// exactly as far as the body.
			topHeaderCanvas.setWidth(componentWidth+nativeScrollbarSize);
			topHeaderCanvas.setHeight(style.headerHeight-style.headerBorderTop);
			topHeaderCanvas.clear();
			bottomHeaderCanvas.setWidth(componentWidth+nativeScrollbarSize);
			bottomHeaderCanvas.setHeight(style.headerHeight-style.headerBorderBottom);
			bottomHeaderCanvas.clear();
			drawHeader();
			headerDrawn = true;
		}
		if(redrawBody||!bodyDrawn){
			// The height is set after drawBody because it is the sum of row heights computed
			// there; the vertical lines come last so they can span the full height.
			canvas.clear();
			canvas.setWidth(componentWidth);
			drawBody();
			canvas.setHeight(canvasHeight);
			drawVerticalLines();
			bodyDrawn = true;
		}
		Element elem = getElement();
		// Walks up to the enclosing split panel container and takes its size; the loop expects
		// such an ancestor to exist.
		while(!StyleUtils.isClassName(elem,"v-splitpanel-second-container")){
			elem = (Element) elem.getParentElement();
		}
		setWidth(elem.getOffsetWidth()+"px");
		setHeight(elem.getOffsetHeight()+"px");
		
		topHeaderCanvasDiv.setWidth("100%");
		topHeaderCanvasDiv.setHeight((style.headerHeight-style.headerBorderTop)+"px");
		
		bottomHeaderCanvasDiv.setWidth("100%");
		bottomHeaderCanvasDiv.setHeight((style.headerHeight-style.headerBorderBottom)+"px");
		
		Element vTableBody = StyleUtils.getChildElement(getTreeTableElement(), "v-table-body");
		canvasDiv.setWidth("100%");
		// The body viewport height follows the table body minus its top and bottom borders, so
		// both scroll areas are equally tall.
		bodyHeight = vTableBody.getOffsetHeight()-style.bodyBorderBottom-style.bodyBorderTop;
		canvasDiv.setHeight(bodyHeight+"px");
		// Also brings the table's scroll height in line with canvasHeight.
		iLayout();
	}

	/**
	 * Draws a faint line at the start of each column, beginning at the left body border. With a
	 * border of 1, 25 px columns and a 750 px canvas, lines fall at 1, 26, ..., 726, 30 in total.
	 */
	private void drawVerticalLines() {
		for(int x = style.bodyBorderLeft; x < canvas.getWidth(); x += style.columnWidth) {
			Line line = new Line(x, 0, x, canvas.getHeight());
			line.setStrokeColor(style.headerSeparatorColor);
			line.setStrokeOpacity(0.5);
			canvas.add(line);
		}
	}
	
	/**
	 * Top header cells each span several columns, while bottom header cells are one column wide.
	 * Each label is centered horizontally in its cell, and a separator is drawn at the cell's left
	 * edge.
	 */
	private void drawHeader() {
		int columnNumber = 0;
		int xPosition = 0;
		for (String s : topHeader) {
			// A span of 7 with 20 px columns gives a 140 px cell; a 40 px label in the second cell
			// lands at (140 - 40) / 2 + 140 = 190.
			int cellWidth = topHeaderSpans[columnNumber] * style.columnWidth;
			Text t = new Text(0, 0, s);
			t.setFontFamily(style.headerTextFontFamily);
			t.setFontSize(style.headerTextFontSize);
			t.setFillColor(style.headerTextFontColor);
			t.setStrokeWidth(0);
			t.setX((cellWidth - t.getTextWidth()) / 2 + xPosition);
			// With a 24 px header, a 2 px top border and 12 px text, y = 24 - (24 - 2 - 12) / 2 =
			// 19.
			t.setY(style.headerHeight-(style.headerHeight-style.headerBorderTop -t.getTextHeight()) / 2 );
			topHeaderCanvas.add(t);
			Line l = new Line(xPosition, 0, xPosition, style.headerHeight);
			l.setStrokeColor(style.headerSeparatorColor);
			topHeaderCanvas.add(l);
			xPosition += cellWidth;
			columnNumber++;
		} 
		
		columnNumber = 0;
		for (String s : bottomHeader) {
			Text t = new Text(0, 0, s);
			t.setFontFamily(style.headerTextFontFamily);
			t.setFontSize(style.headerTextFontSize);
			t.setFillColor(style.headerTextFontColor);
			t.setStrokeWidth(0);
			t.setX((style.columnWidth - t.getTextWidth()) / 2 + columnNumber * style.columnWidth);
			t.setY(style.headerHeight-(style.headerHeight - t.getTextHeight()) / 2 );
			bottomHeaderCanvas.add(t);
			Line l = new Line(columnNumber * style.columnWidth, 0, columnNumber * style.columnWidth, style.headerHeight);
			l.setStrokeColor(style.headerSeparatorColor);
			bottomHeaderCanvas.add(l);
			columnNumber++;
		}
	}
	
	/**
	 * Lays rows out top to bottom with heights taken from the table rows. Row backgrounds are
	 * added first, then dependency lines, then task shapes, so later layers cover earlier ones.
	 */
	private void drawBody() {
		rowBackgrounds.clear();
		VGanttTreeTable treeTableWidget = getTreeTableWidget();
		canvasHeight = 0;
		int rowIndex = 0;
		Map<Long,Rectangle> taskRectangles = new LinkedHashMap<Long, Rectangle>();
		List<VectorObject> toAdd = new LinkedList<VectorObject>();
		for (VGanttTask task : vGanttTasks) {
			List<VectorObject> taskElements = new LinkedList<VectorObject>();
			VScrollTable.VScrollTableBody.VScrollTableRow taskRow = treeTableWidget.getRowByIndex(rowIndex);
			// The table row at the same index must exist; repaintComponent checks the row count
			// before painting.
			int rowHeight = taskRow.getOffsetHeight();
			
			Rectangle rowBackground  = new Rectangle(0, canvasHeight, canvas.getWidth(), rowHeight);
			DOM.setStyleAttribute(rowBackground.getElement(), "cursor", "pointer");
			rowBackground.setStrokeWidth(0);
			// A stroke width of -1 from the helper is treated as no stroke.
			int rowStrokeWidth = StyleUtils.getElementStylePropertyInt(taskRow.getElement(), "strokeWidth");
			if(rowStrokeWidth!=-1) rowBackground.setStrokeWidth(rowStrokeWidth);
			else rowBackground.setStrokeWidth(0);
			
			String rowStrokeColor = StyleUtils.getElementStyleProperty(taskRow.getElement(), "strokeColor");
			if(rowStrokeColor!=null) rowBackground.setStrokeColor(rowStrokeColor);
			
			String rowBackgroundColor = StyleUtils.getElementStyleProperty(taskRow.getElement(), "backgroundColor");
			if(rowBackgroundColor!=null) rowBackground.setFillColor(rowBackgroundColor);
			
			// Backgrounds go onto the canvas at once so they lie beneath everything added later;
			// rowBackgrounds keeps them by row index.
			canvas.add(rowBackground);
			rowBackgrounds.add(rowBackground);

			Rectangle taskRectangle = getTaskRectangle(task, canvasHeight, rowHeight);
			// If two tasks share an id, the later rectangle replaces the earlier one for
			// dependency lines.
			taskRectangles.put(task.id,taskRectangle);
			
			taskElements.add(taskRectangle);
			toAdd.add(taskRectangle);
			
			Rectangle taskCompleteRectangle = getTaskCompleteRectangle(task, taskRectangle);
			taskElements.add(taskCompleteRectangle);
			toAdd.add(taskCompleteRectangle);
			
			// Tooltip keys combine a prefix and the task id, so the bar and the progress bar of
			// one task share a single registered tooltip.
			String tooltipKey = "taskTooltip"+task.id;
			client.registerTooltip(this, tooltipKey, new TooltipInfo(task.tooltipText));
			TooltipHelper.addTootipListeners(tooltip, this, tooltipKey, taskRectangle, taskCompleteRectangle);
			
			for(VGanttTaskControlPoint controlPoint:task.controlPoints){
				VectorObject cp = getTaskControlPoint(controlPoint, taskRectangle);
				taskElements.add(cp);
				toAdd.add(cp);
			}
			
			// Composite tasks whose values are calculated automatically get no double-click
			// editing.
			if(!(task.composite && task.autoCalculation))
				addTaskEditHandler(task.id, taskElements.toArray(new VectorObject[0]));
			
			// canvasHeight also serves as the y offset of the next row.
			canvasHeight += rowHeight;
			rowIndex++;
		}
		// Dependencies are drawn in a second pass because the other task's rectangle may belong to
		// a later row; a dependency whose task was not drawn is skipped.
		for (VGanttTask task : vGanttTasks){
			for (VGanttDependecy d : task.dependencies) {
				if(taskRectangles.containsKey(d.dependentTaskId)){
					Rectangle taskA = taskRectangles.get(task.id);
					Rectangle taskB = taskRectangles.get(d.dependentTaskId);
					Group dependecyLine = VGanttDependecyLineBuilder.getDependecyLine(taskA,taskB, d.type,style);
					canvas.add(dependecyLine);
				}
			}
		}
		// task shapes are added last so they are drawn above the dependency lines
		for (VectorObject rect : toAdd) {
			canvas.add(rect);
		}
	}

	/**
	 * Places a circle on the task's vertical center, at the control point's position in column
	 * units measured from the canvas left edge, not from the task. Its radius is half of
	 * controlPointSize: "50%" of a 16 px task gives 8 / 2 = 4, "10px" gives 5, and any other unit
	 * gives 0.
	 */
	private VectorObject getTaskControlPoint(VGanttTaskControlPoint controlPoint,Rectangle taskRectangle) {
		int radius=0;
		if (style.controlPointSize.endsWith("%")) {
			int p = Integer.parseInt(style.controlPointSize.substring(0, style.controlPointSize.length() - 1));
			radius = (int)(taskRectangle.getHeight()/100. * p)/2;
		} else if (style.controlPointSize.endsWith("px")) {
			radius = Integer.parseInt(style.controlPointSize.substring(0, style.controlPointSize.length() - 2))/2;
		}
		Circle circle = new Circle((int)(style.columnWidth * controlPoint.position), taskRectangle.getY()+taskRectangle.getHeight()/2, radius);
		circle.setFillColor(style.controlPointFillColor);
		// Opacity and width style values are strings parsed here; a value that is not a number
		// throws NumberFormatException.
		circle.setFillOpacity(Double.parseDouble(style.controlPointFillOpacity));
		circle.setStrokeWidth(Integer.parseInt(style.controlPointBorderWidth));
		circle.setStrokeColor(style.controlPointBorderColor);
		circle.setStrokeOpacity(Double.parseDouble(style.controlPointBorderOpacity));
		String tooltipKey = "taskControlPointTooltip"+controlPoint.id;
		client.registerTooltip(this, tooltipKey, new TooltipInfo(controlPoint.tooltipText));
		TooltipHelper.addTootipListeners(tooltip, this, tooltipKey, circle);
		return circle;
	}

	/**
	 * Double-clicking any of the given shapes sends the task id to the server at once as editTask.
	 */
	private void addTaskEditHandler(final long taskId, VectorObject... vectorObject) {
		DoubleClickHandler doubleClickHandler = new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				client.updateVariable(uidlId, "editTask", taskId, true);
			}
		};
		for (VectorObject vb : vectorObject) {
			vb.addDoubleClickHandler(doubleClickHandler);
		}
	}

	/**
	 * x and the end are each truncated to whole pixels before subtracting: with 20 px columns,
	 * start 1.5 and end 4.25 give x = 30 and width 85 - 30 = 55. The task height is 20 px by
	 * default, a percentage of the row height, or a pixel value, and the bar is centered
	 * vertically in the row.
	 */
	private Rectangle getTaskRectangle(VGanttTask task,int y,int rowHeight) {
		int x =(int) ( style.columnWidth * task.startColumn);
		int width = (int)(style.columnWidth * task.endColumn) - x;
		int tHeight = 20;
		if (style.taskHeight.endsWith("%")) {
			int p = Integer.parseInt(style.taskHeight.substring(0, style.taskHeight.length() - 1));
			tHeight=(int) (rowHeight / 100. * p);
		} else if (style.taskHeight.endsWith("px")) {
			tHeight = Integer.parseInt(style.taskHeight.substring(0, style.taskHeight.length() - 2));
		}
		// With a 24 px row and taskHeight "50%", the bar is 12 px tall and padding is 6.
		int padding = (rowHeight - tHeight) / 2;
		y+=padding;
		Rectangle retVal;
		if (width >=  style.taskMinimalWidth) {
			retVal = new Rectangle(x, y, width, tHeight);
		} else {
			// too narrow tasks are drawn as a square rotated by 45 degrees
			if (style.taskRotatedWidth.endsWith("%")) {
				int p = Integer.parseInt(style.taskRotatedWidth.substring(0, style.taskRotatedWidth.length() - 1));
				tHeight = (int) (tHeight / 100. * p);
			} else if (style.taskRotatedWidth.endsWith("px")) {
				tHeight = Integer.parseInt(style.taskRotatedWidth.substring(0, style.taskRotatedWidth.length() - 2));
			}
			// The square's side comes from taskRotatedWidth, as a percentage of the bar height or
			// in pixels. It is centered on the start x, and y - padding returns to the row top so
			// the square is centered in the row: a 24 px row and a 10 px side put it 7 px below
			// the row top.
			retVal = new Rectangle(x - tHeight / 2, y-padding+(rowHeight - tHeight)/ 2, tHeight, tHeight);
			retVal.setRotation(45);
		}
		
		retVal.setFillColor(style.taskFillColor);
		retVal.setFillOpacity(Double.parseDouble(style.taskFillOpacity));
		retVal.setStrokeColor(style.taskBorderColor);
		retVal.setStrokeOpacity(Double.parseDouble(style.taskBorderOpacity));
		retVal.setStrokeWidth(Integer.parseInt(style.taskBorderWidth));
		// The rounded corner radius is parsed as an integer.
		retVal.setRoundedCorners(Integer.parseInt(style.taskRounded));
		
		return retVal;
	}
	
	/**
	 * Builds the progress bar inside the task: 10 px tall by default, or a percentage of the task
	 * height, or pixels, centered vertically and starting at the task's left edge. Its width is
	 * complete percent of the task width; for example, 40 of a 55 px task gives 22.
	 */
	private Rectangle getTaskCompleteRectangle(VGanttTask task, Rectangle taskRectangle) {
		
		int height = 10;
		if (style.completeHeight.endsWith("%")) {
			int p = Integer.parseInt(style.completeHeight.substring(0, style.completeHeight.length() - 1));
			height = (int) (taskRectangle.getHeight() / 100. * p);
		} else if (style.completeHeight.endsWith("px")) {
			height = Integer.parseInt(style.completeHeight.substring(0, style.completeHeight.length() - 2));
		}
		int padding=(taskRectangle.getHeight()-height)/2;
		int y = taskRectangle.getY()+padding;
		int width = (int) (taskRectangle.getWidth()/100. * task.complete);
		
		Rectangle retVal = new Rectangle(taskRectangle.getX(), y, width, height);
		// A diamond's progress shape takes the same 45 degree rotation.
		if(taskRectangle.getRotation()!=0)
			retVal.setRotation(taskRectangle.getRotation());
		
		retVal.setFillColor(style.completeFillColor);
		retVal.setFillOpacity(Double.parseDouble(style.completeFillOpacity));
		retVal.setStrokeColor(style.completeBorderColor);
		retVal.setStrokeOpacity(Double.parseDouble(style.completeBorderOpacity));
		retVal.setStrokeWidth(Integer.parseInt(style.completeBorderWidth));
		retVal.setRoundedCorners(Integer.parseInt(style.completeRounded));
		
		return retVal;
	}
	
	/**
	 * Turns a click on the panel into a row, lets the tree table select it, then mirrors that
	 * selection; clicks in the headers or below the last row do nothing here.
	 */
	@Override
	public void onMouseUp(MouseUpEvent event) {
		int rowNumber = calculateRowNumber(event.getX(),event.getY());
		if(rowNumber!=-1){
			selectRow(getTreeTableWidget().selectRow(rowNumber));
		}
	}

	
	/**
	 * y is relative to this panel. The heights of both header viewports are subtracted and the
	 * body's scroll offset is added, then rows are walked while their heights are summed. Headers
	 * of 20 + 20, y = 100 and scrollTop 50 give canvasY 110, which with 24 px rows falls in row 4
	 * (96 to 119).
	 */
	private int calculateRowNumber(int x,int y){
		int headerHeight = topHeaderCanvasDiv.getOffsetHeight()+ bottomHeaderCanvasDiv.getOffsetHeight();
		if(y>headerHeight){
			int canvasY=y-headerHeight+canvasDiv.getElement().getScrollTop();
			int currentY = 0;
			int rowNumber = -1;
			for(Rectangle rowBounds:rowBackgrounds){
				rowNumber++;
				if(canvasY>=currentY && canvasY<currentY+rowBounds.getHeight())
					return rowNumber;
				currentY+=rowBounds.getHeight();
			}
			return -1;
		}else{
			return -1;
		}
	}
	
	
	/**
	 * Looks up the companion table by an id built from the shared uuid, so both must be rendered
	 * with the same uuid.
	 */
	public Element getTreeTableElement(){
		return DOM.getElementById("ganttTreeTable"+uuid);
	}
	
	/**
	 * Returns the widget that owns that element, as found by Util.findWidget.
	 */
	public VGanttTreeTable getTreeTableWidget(){
		return (VGanttTreeTable) Util.findWidget(getTreeTableElement(),null);
	}
	
	/**
	 * Mirrors the table's pointer events on the canvas: hovering highlights the matching row
	 * background, leaving restores it, and a mouse-up copies the table's new selection.
	 */
	public void onTreeTableBrowserEvent(Event event,VGanttTreeTable.VGanttTreeTableScrollBody.VGanttTreeTableRow row) {
		switch (event.getTypeInt()) {
		case Event.ONMOUSEOVER:
			focusRow(row);
			break;
		case Event.ONMOUSEOUT:
			unfocusRow(row);
			break;
		case Event.ONMOUSEUP:
			// a click in the table has just changed its selection
			selectRow(getTreeTableWidget().getSelectedRow());
			break;
		
		default:
			break;
		}
			
	}
	
	
	/**
	 * Only the fill is copied, from the row's current background color, so the canvas shows the
	 * table's selection color. A null row clears the selection, and rows beyond those drawn are
	 * not highlighted.
	 */
	public void selectRow(VGanttTreeTable.VGanttTreeTableScrollBody.VGanttTreeTableRow row){
		// The row selected before gets its own colors back, from the table row now at its index,
		// since a table update replaces the row objects.
		if(selectedRow!=null){
			unfocusRow(getTreeTableWidget().getRowByIndex(selectedRow.getIndex()));
		}
		selectedRow = row;
		if(row!=null && row.getIndex() < rowBackgrounds.size()){
			Rectangle rectangle = rowBackgrounds.get(row.getIndex());
			rectangle.setFillColor(StyleUtils.getElementStyleProperty(row.getElement(), "backgroundColor"));
		}
	}
	
	private void unfocusRow(VGanttTreeTable.VGanttTreeTableScrollBody.VGanttTreeTableRow row) {
		// A selected row keeps its colors when the pointer leaves it. Rows beyond those drawn on
		// the canvas are ignored.
		if (!row.isSelected() && row.getIndex() < rowBackgrounds.size()) {
			// Stroke and fill are read back from the table row's current style.
			Rectangle rowBackground = rowBackgrounds.get(row.getIndex());
			rowBackground.setStrokeColor(StyleUtils.getElementStyleProperty(row.getElement(), "strokeColor"));
			rowBackground.setFillColor(StyleUtils.getElementStyleProperty(row.getElement(), "backgroundColor"));
			focusedRowIndex = -1;
		}
	}
	
	/**
	 * Copies the table row's current stroke and fill to the matching background. Selected rows are
	 * skipped so they keep the selection color, and a null style value leaves the old color.
	 */
	private void focusRow(VScrollTable.VScrollTableBody.VScrollTableRow row) {
		if (!row.isSelected()) {
			focusedRowIndex = row.getIndex();
			if (focusedRowIndex < rowBackgrounds.size()) {
				Rectangle rowBackground = rowBackgrounds.get(focusedRowIndex);
				String rowStrokeColor = StyleUtils.getElementStyleProperty(row.getElement(), "strokeColor");
				if (rowStrokeColor != null)	rowBackground.setStrokeColor(rowStrokeColor);
				String rowBackgroundColor = StyleUtils.getElementStyleProperty(row.getElement(), "backgroundColor");	
				if (rowBackgroundColor != null) rowBackground.setFillColor(rowBackgroundColor);
			}
		}
	}


	/**
	 * True once the first diagram tag has been processed.
	 */
	public boolean isInited() {
		return inited;
	}
	
	

	/**
	 * Runs only after the first repaint. It refits the body viewport when the table body's height
	 * has changed, and it sets the table body's first child to canvasHeight so the table can
	 * scroll exactly as far as the canvas and the shared vertical scroll lines up.
	 */
	@Override
	public void iLayout() {
		if(bodyHeight!=-1)
		{
			Element vTableBody = StyleUtils.getChildElement(getTreeTableElement(), "v-table-body");
			int bh = vTableBody.getOffsetHeight()-style.bodyBorderBottom-style.bodyBorderTop;
			if(bh!=bodyHeight){
				bodyHeight = bh;
				canvasDiv.setHeight(bodyHeight+"px");
			}
			Element element = (Element)vTableBody.getChild(0);
			int oh = element.getOffsetHeight();
			if (oh!=canvasHeight) {
				element.getStyle().setHeight(canvasHeight, Style.Unit.PX);
			}
		}
	}


	/**
	 * Called on every update; repaintComponent clears the flag once it has painted.
	 */
	public void markDirty() {
		dirty=true;
	}
	
	public boolean isDirty() {
		return dirty;
	}



}
