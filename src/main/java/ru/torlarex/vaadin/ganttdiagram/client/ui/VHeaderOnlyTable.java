/*
 * A client-side Vaadin table reduced to its header. After the normal UIDL update it collapses the
 * body to zero height and strips resizer and sort indicator elements. It then sizes itself and its
 * parent to the header's measured height. When the server sends a non-empty uuid, a deferred
 * updateWidgets call gives the filter field, apply button and reset button the same height; these
 * are found under the element with id "ganttFilterHeader" plus the uuid. A true resetTextField
 * attribute clears that filter field's text.
 */
package ru.torlarex.vaadin.ganttdiagram.client.ui;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.UIDL;
import com.vaadin.terminal.gwt.client.Util;
import com.vaadin.terminal.gwt.client.ui.VScrollTable;
import com.vaadin.terminal.gwt.client.ui.VTextField;

import ru.torlarex.vaadin.ganttdiagram.client.ui.style.StyleUtils;

public class VHeaderOnlyTable extends VScrollTable {
	
	
	
	/**
	 * Id suffix that ties this table to its own filter header elements; it is replaced on every
	 * UIDL update.
	 */
	private String uuid;

	
	@Override
	public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
		// Runs first so the header reflects this update before it is trimmed and measured.
		super.updateFromUIDL(uidl, client);
		this.uuid = uidl.getStringAttribute("uuid");
		

		// The lookup depends on the uuid read on the line above.
		if (uidl.getBooleanAttribute("resetTextField")) {
			VTextField field = Util.findWidget(
					StyleUtils.getChildElementById(DOM.getElementById("ganttFilterHeader" + this.uuid),
								"ganttFilterHeaderField" + this.uuid), null);
			field.setValue("");
		}
		
		// Scroll bar deleting
		this.getChildren().get(1).setHeight("0px");

		// Searches the whole subtree of the table, not just its direct children.
		this.removeElements(getElement(), "v-table-resizer",
				"v-table-sort-indicator");

		Element headerWrap = StyleUtils.getChildElement(
				getElement(), "v-table-header-wrap");
		// Measured after the removals. A 24px header makes both the table and its parent 24px
		// tall, each set through setHeight, a style value and an HTML attribute.
		int height = headerWrap.getOffsetHeight();
		setHeight(height + "px");
		DOM.setStyleAttribute(this.getElement(), "height", height + "px");
		DOM.setElementAttribute(this.getElement(), "height", height + "px");

		this.getParent().setHeight(height + "px");
		DOM.setStyleAttribute(this.getParent().getElement(),
				"height", height + "px");
		DOM.setElementAttribute(this.getParent().getElement(),
				"height", height + "px");

		// Only the table built with the diagram's uuid stands beside the filter field and icons.
		// Deferred: the layout paints the field, being of relative width, after this table.
		if (this.uuid.length() > 0) {
			Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
				@Override
				public void execute() {
					updateWidgets();
				}
			});
		}
	}

	/**
	 * Measures the header height again, since it runs later than updateFromUIDL. Requires every
	 * filter header element to be in the document, because each lookup result is used directly.
	 */
	public void updateWidgets() {
		Element headerWrap = StyleUtils.getChildElement(
				getElement(), "v-table-header-wrap");
		int height = headerWrap.getOffsetHeight();

		Element ganttFilterHeaderField = StyleUtils.getChildElementById(DOM.getElementById("ganttFilterHeader" + this.uuid),
				"ganttFilterHeaderField" + this.uuid);
		DOM.setStyleAttribute(ganttFilterHeaderField, "height", height + "px");
		DOM.setElementAttribute(ganttFilterHeaderField, "height", height + "px");

		// apply button
		Element ganttFilterApplyButton = StyleUtils.getChildElementById(DOM.getElementById("ganttFilterHeader" + this.uuid),
				"ganttFilterApplyButton" + this.uuid);
		// Apply and reset buttons are each stretched, together with their parent, to the header
		// height.
		ganttFilterApplyButton.getStyle().setCursor(Style.Cursor.POINTER);

		DOM.setStyleAttribute(ganttFilterApplyButton, "height", height + "px");
		DOM.setElementAttribute(ganttFilterApplyButton, "height", height + "px");

		DOM.setStyleAttribute((Element) ganttFilterApplyButton.getParentElement(),
				"height", height + "px");
		DOM.setElementAttribute((Element) ganttFilterApplyButton.getParentElement(),
				"height", height + "px");

		// The button's first child gets both height and width equal to the header height, so a
		// 24px header gives a 24×24 square.
		DOM.setStyleAttribute((Element) ganttFilterApplyButton.getChild(0), "height",
				height + "px");
		DOM.setElementAttribute((Element) ganttFilterApplyButton.getChild(0), "height",
				height + "px");

		DOM.setStyleAttribute((Element) ganttFilterApplyButton.getChild(0), "width",
				height + "px");
		DOM.setElementAttribute((Element) ganttFilterApplyButton.getChild(0), "width",
				height + "px");

		// reset button
		Element ganttFilterResetButton = StyleUtils.getChildElementById(DOM.getElementById("ganttFilterHeader" + this.uuid),
				"ganttFilterResetButton" + this.uuid);
		ganttFilterResetButton.getStyle().setCursor(Style.Cursor.POINTER);

		DOM.setStyleAttribute(ganttFilterResetButton, "height", height + "px");
		DOM.setElementAttribute(ganttFilterResetButton, "height", height + "px");

		DOM.setStyleAttribute((Element) ganttFilterResetButton.getParentElement(),
				"height", height + "px");
		DOM.setElementAttribute((Element) ganttFilterResetButton.getParentElement(),
				"height", height + "px");

		DOM.setStyleAttribute((Element) ganttFilterResetButton.getChild(0), "height",
				height + "px");
		DOM.setElementAttribute((Element) ganttFilterResetButton.getChild(0), "height",
				height + "px");

		DOM.setStyleAttribute((Element) ganttFilterResetButton.getChild(0), "width",
				height + "px");
		DOM.setElementAttribute((Element) ganttFilterResetButton.getChild(0), "width",
				height + "px");

		// The field's parent is stretched as well, so the whole filter row matches the header.
		DOM.setStyleAttribute((Element) ganttFilterHeaderField.getParentElement(),
				"height", height + "px");
		DOM.setElementAttribute((Element) ganttFilterHeaderField.getParentElement(),
				"height", height + "px");

	}

	/**
	 * Removes every element whose class attribute equals one of the given names exactly. An
	 * element with any extra class such as "v-table-resizer x" does not match.
	 */
	private void removeElements(Element element, String... className) {
		NodeList<Node> childNodes = element.getChildNodes();
		// Walks backwards, so removing a child shifts no sibling still to be visited.
		for (int i = childNodes.getLength() - 1; i >= 0; i--) {
			Node node = childNodes.getItem(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) node;
				for (String name : className) {
					if (childElement.getClassName().equals(name)) {
						element.removeChild(childElement);
					}
				}
				// Recurses into every element child, including one just removed, so its
				// descendants are still visited.
				removeElements(childElement, className);
			}
		}
	}

	
}
