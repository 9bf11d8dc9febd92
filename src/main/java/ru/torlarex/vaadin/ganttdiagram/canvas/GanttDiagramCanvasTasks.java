/*
 * Turns the model's tasks into client-side VGanttTask records, one for each task the tree table
 * currently shows. Each record gets a row number, start and end columns, control point positions,
 * dependencies and tooltip text. buildTasks walks the flattened task list in order, skips tasks
 * that are absent from the table's container or have a collapsed ancestor, and numbers the kept
 * tasks consecutively from zero. Columns and positions are counted in units of the scale's period
 * from the diagram start time, normalized with the header shift. The public vGanttTasks list is
 * cleared and refilled on each call.
 */
package ru.torlarex.vaadin.ganttdiagram.canvas;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

import ru.torlarex.pstring.ParametrizedString;
import ru.torlarex.vaadin.ganttdiagram.client.ui.model.VGanttDependecy;
import ru.torlarex.vaadin.ganttdiagram.client.ui.model.VGanttTask;
import ru.torlarex.vaadin.ganttdiagram.client.ui.model.VGanttTaskControlPoint;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTDIAGRAMPERIOD;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTDIAGRAMSCALE;
import ru.torlarex.vaadin.ganttdiagram.model.GanttDependency;
import ru.torlarex.vaadin.ganttdiagram.model.GanttDiagramModel;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTaskControlPoint;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTaskParameterDescription;
import ru.torlarex.vaadin.ganttdiagram.utils.GJodaUtils;

public class GanttDiagramCanvasTasks {

	/**
	 * Supplies the header shift, the scale, and the diagram with its tree table and model.
	 */
	private GanttDiagramCanvas canvas;
	
	/**
	 * Refilled in place by buildTasks, so anyone holding this reference sees the new contents.
	 */
	public List<VGanttTask> vGanttTasks = new LinkedList<>();

	public GanttDiagramCanvasTasks(GanttDiagramCanvas canvas) {
		this.canvas = canvas;
	}

	public void buildTasks(GanttDiagramModel model) {
		int shift = canvas.header.shift;
		vGanttTasks.clear();
		int rowNumber = 0;
		// Fetched once before the loop; a task missing from the container gets no record and no
		// row.
		Collection<?> itemIds = this.canvas.getDiagram().treeTable.getContainerDataSource().getItemIds();
		for (GanttTask task : model.getFlattenTasksList()) {
			// Every ancestor must be expanded in the tree table, as the table shows the rows. A
			// task with no parent is always a candidate.
			GanttTask parent = task.getParent();
			while (parent != null && !this.canvas.getDiagram().treeTable.isCollapsed(parent)) {
				parent = parent.getParent();
			}
			// parent is null only when the walk reached past the root without meeting a collapsed
			// ancestor. For example, with tasks A, B and C where B's parent is collapsed, A gets
			// row 0 and C gets row 1.
			if (itemIds.contains(task) && parent == null) {
				VGanttTask vtask = new VGanttTask();
				vtask.id = task.getId();
				vtask.rowNumber = rowNumber;
				vtask.complete = task.getCompleteState();
				vtask.composite = task.isComposite();
				vtask.autoCalculation = task.isAutoCalculation();
				
				vtask.tooltipText = getTaskTooltipValue(task);
	
				calculateTaskBounds(vtask, model.getStartTime(),
						task.getStartTime(), task.getEndTime(), canvas.scale, shift);
				calculateTaskControlPointPosition(vtask, model.getStartTime(), task.getControlPoints(), canvas.scale, shift);
	
				// A task with no entry keeps VGanttTask's own dependencies value. Each dependency
				// carries the other task's id and the type's enum constant name.
				if (model.getDependecies().containsKey(task)) {
					List<VGanttDependecy> vDeps = new LinkedList<>();
					for (GanttDependency dependecy : model.getDependecies().get(task)) {
						VGanttDependecy d = new VGanttDependecy();
						d.dependentTaskId = dependecy.getTask().getId();
						d.type = dependecy.getType().name();
						vDeps.add(d);
					}
					vtask.dependencies = vDeps;
				}
	
				vGanttTasks.add(vtask);
				rowNumber++;
			}
		}
	}

	/**
	 * Uses the same normalized origin and period as calculateTaskBounds, so a control point dated
	 * on a task's start time gets the same value as that task's startColumn.
	 */
	private void calculateTaskControlPointPosition(VGanttTask vtask,
			DateTime diagramStartTime, List<GanttTaskControlPoint> controlPoints,
			GANTTDIAGRAMSCALE scale, int shift) {
		DateTime normalizedDiagramStartTime = GJodaUtils.normalizeDateTime(
				diagramStartTime, shift, scale.getGanttDiagramPeriod());

		for (GanttTaskControlPoint cp : controlPoints) {
			VGanttTaskControlPoint vcp = new VGanttTaskControlPoint();
			vcp.id = cp.getId();
			vcp.position = GJodaUtils.unitBetween(normalizedDiagramStartTime,
					cp.getDateTime(), canvas.scale.getGanttDiagramPeriod());
			vcp.tooltipText = cp.getTooltipText();
			vtask.controlPoints.add(vcp);
		}
	}

	/**
	 * startColumn and endColumn are both unitBetween counts from the same normalized origin, so
	 * their difference is the task length in scale periods.
	 */
	private void calculateTaskBounds(VGanttTask vtask, DateTime diagramStartTime,
			DateTime startTime, DateTime endTime, GANTTDIAGRAMSCALE scale, int shift) {
		DateTime normalizedDiagramStartTime = GJodaUtils.normalizeDateTime(
				diagramStartTime, shift, scale.getGanttDiagramPeriod());

		vtask.startColumn = GJodaUtils.unitBetween(
				normalizedDiagramStartTime, startTime,
				canvas.scale.getGanttDiagramPeriod());
		vtask.endColumn = GJodaUtils.unitBetween(normalizedDiagramStartTime,
				endTime, canvas.scale.getGanttDiagramPeriod());
	}

	
	
	
	/**
	 * Fills the model's tooltip template with values taken from one task. startTime and endTime
	 * are formatted with the model's date format, and completeState is passed through as is.
	 */
	private String getTaskTooltipValue(GanttTask task) {
		ParametrizedString ps = new ParametrizedString(
				this.canvas.getDiagram().getModel().getTaskTooltipTemplate());
		for (String varName : ps.getParsedParameterNames()) {
			if (varName.equals("startTime")) {
				ps.setParameter(varName, task.getStartTime().toDate(),
						this.canvas.getDiagram().getModel().getDateFormat());
			} else if (varName.equals("endTime")) {
				ps.setParameter(varName, task.getEndTime().toDate(),
						this.canvas.getDiagram().getModel().getDateFormat());
			} else if (varName.equals("completeState")) {
				ps.setParameter(varName, task.getCompleteState());
			} else if (varName.startsWith("duration")) {
				// The rest of the name, upper-cased, is the period constant, so "durationXyz"
				// becomes XYZ. A suffix that names no constant makes valueOf throw
				// IllegalArgumentException.
				String unit = varName.substring("duration".length(),
						varName.length());
				GANTTDIAGRAMPERIOD period = GANTTDIAGRAMPERIOD.valueOf(unit
						.toUpperCase());
				ps.setParameter(varName, task.getDuration(period));
			} else {
				// Any other name is set only if a parameter description has exactly that name, and
				// its value comes from the task's parameter map. Unmatched names stay unset.
				for (GanttTaskParameterDescription pd : this.canvas.getDiagram().getModel()
						.getParametersDescription().values()) {
					if (pd.getName().equals(varName)) {
						ps.setParameter(varName, task.getParameters().get(
								pd.getName()));
					}
				}
			}

		}
		return ps.prepareString();
	}

}
