/*
 * Static helpers for reading the DOM: finding elements by class token or id among ancestors or
 * descendants, reading element properties and computed styles, and reading a CSS rule's value by
 * selector. Class checks split the class attribute on single spaces and compare whole tokens. The
 * two exclude-values readers climb through parents until the value is not in a skip list.
 */
package ru.torlarex.vaadin.ganttdiagram.client.ui.style;

import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.vaadin.terminal.gwt.client.ComputedStyle;
import com.vaadin.terminal.gwt.client.PatchedCSSRule;

public class StyleUtils {

    /**
     * Checks the element itself first, then its ancestors, for the class token styleName, as
     * isClassName does. Returns null if nothing matches.
     */
    public static Element getParentElement(Element el, String styleName) {
        while (el != null && !isClassName(el, styleName)) {
            el = (Element) el.getParentElement();
        }
        return el;
    }

    public static Element getChildElement(Element el, String styleName) {
        return getChildElement(el, styleName, null);
    }

    /**
     * Depth-first, pre-order search of el's descendants, not el itself, in which the first match
     * in document order wins. A non-null elName is compared to the tag name with exact,
     * case-sensitive equality.
     */
    public static Element getChildElement(Element el, String styleName, String elName) {
        NodeList<Node> nodes = el.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.getItem(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element slave = (Element) node;
                if (elName == null || (elName != null && slave.getTagName().equals(elName))) {
                    String[] classNames = slave.getClassName().split(" ");
                    for (String className : classNames) {
                        if (className.equals(styleName))
                            return slave;
                    }
                }
                // A child that fails the tag or class test is still searched, so a match may sit
                // under a non-matching element.
                slave = getChildElement(slave, styleName, elName);
                if (slave != null)
                    return slave;
            }
        }
        return null;
    }

    /**
     * Same depth-first descendant search as getChildElement, matching the id exactly; it returns
     * null when no descendant has that id.
     */
    public static Element getChildElementById(Element el, String id) {
        NodeList<Node> nodes = el.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.getItem(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element slave = (Element) node;
                if (slave.getId().equals(id))
                    return slave;
                slave = getChildElementById(slave, id);
                if (slave != null)
                    return slave;
            }
        }
        return null;
    }

    public static int getElementPropertyInt(Element el, String property) {
        return DOM.getElementPropertyInt(el, property);
    }

    public static String getElementProperty(Element el, String property) {
        return DOM.getElementProperty(el, property);
    }

    /**
     * While the value equals an exclude entry, the read is retried on the parent. Example:
     * excluding "auto", with a child value of "auto" and a parent value of "10px", gives "10px".
     * The topmost element's value is returned even if it is excluded, and a null value matches no
     * entry.
     */
    public static String getElementPropertyExcludeValues(Element el, String property, String... exclude) {
        String result = getElementProperty(el, property);
        if (el.getParentElement() != null) {
            for (String values : exclude) {
                if (values.equals(result))
                    return getElementPropertyExcludeValues((Element)el.getParentElement(), property, exclude);
            }
            return result;
        } else return result;
    }

    public static int getElementStylePropertyInt(Element el, String property) {
        return new ComputedStyle(el).getIntProperty(property);
    }

    public static String getElementStyleProperty(Element el, String property) {
        return new ComputedStyle(el).getProperty(property);
    }

    /**
     * Same upward walk on the computed style, so a value such as "transparent" can be skipped to
     * reach the first ancestor with a different one.
     */
    public static String getElementStylePropertyExcludeValues(Element el, String property, String... exclude) {
        String result = getElementStyleProperty(el, property);
        if (el.getParentElement() != null) {
            for (String value : exclude) {
                if (value.equals(result))
                    return getElementStylePropertyExcludeValues((Element)el.getParentElement(), property, exclude);
            }
            return result;
        } else return result;
    }

    public static String getStyleProperty(String selector, String property) {
        return new PatchedCSSRule(selector, true).getPropertyValue(property);
    }

    /**
     * Only whole tokens match: "task-bar" does not match "task".
     */
    public static boolean isClassName(Element el, String className) {
        for (String s : el.getClassName().split(" ")) {
            if (s.equals(className))
                return true;
        }
        return false;
    }

}
