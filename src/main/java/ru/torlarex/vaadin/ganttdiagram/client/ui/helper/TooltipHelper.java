/*
 * Connects vector shapes to a Vaadin tooltip. Mouse over, move, out, click and key-down on any
 * given shape are each passed to the tooltip as a native event, together with the parent and key.
 * One instance of each handler is created per call and shared by every object in the list, so all
 * of those objects report the same parent and key.
 */
package ru.torlarex.vaadin.ganttdiagram.client.ui.helper;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.Event;
import com.vaadin.terminal.gwt.client.Paintable;
import com.vaadin.terminal.gwt.client.VTooltip;

import org.vaadin.gwtgraphics.client.VectorObject;

public class TooltipHelper {

    /**
     * Passing no objects creates the handlers but registers nothing. The registrations returned by
     * the add calls are discarded, so this method offers no way to remove the listeners.
     */
    public static void addTootipListeners(final VTooltip tooltip, final Paintable parent,
                                          final String key, VectorObject... objects) {

        // All five handlers do the same thing and differ only in the event type they subscribe to.
        // Event.as reinterprets the native event as the type handleTooltipEvent takes.
        MouseOverHandler mouseOverHandler = new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                tooltip.handleTooltipEvent(Event.as(event.getNativeEvent()), parent, key);
            }
        };

        MouseMoveHandler mouseMoveHandler = new MouseMoveHandler() {
            @Override
            public void onMouseMove(MouseMoveEvent event) {
                tooltip.handleTooltipEvent(Event.as(event.getNativeEvent()), parent, key);
            }
        };

        MouseOutHandler mouseOutHandler = new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                tooltip.handleTooltipEvent(Event.as(event.getNativeEvent()), parent, key);
            }
        };

        ClickHandler clickHandler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                tooltip.handleTooltipEvent(Event.as(event.getNativeEvent()), parent, key);
            }
        };

        KeyDownHandler keyDownHandler = new KeyDownHandler() {
            @Override
            public void onKeyDown(KeyDownEvent event) {
                tooltip.handleTooltipEvent(Event.as(event.getNativeEvent()), parent, key);
            }
        };

        for (VectorObject vb : objects) {
            vb.addClickHandler(clickHandler);
            vb.addMouseOverHandler(mouseOverHandler);
            vb.addMouseMoveHandler(mouseMoveHandler);
            vb.addMouseOutHandler(mouseOutHandler);
            // Key-down is registered as a DOM handler, so the browser event is sunk.
            vb.addDomHandler(keyDownHandler, KeyDownEvent.getType());
        }

    }

}
