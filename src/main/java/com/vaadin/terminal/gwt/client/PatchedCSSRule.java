package com.vaadin.terminal.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Reads a property of a CSS rule as CSSRule does, but finds the rule in every stylesheet of the
 * page, since the add-on's stylesheet does not lie under VAADIN/themes. Later rules come first.
 */
public class PatchedCSSRule {

    private JavaScriptObject rules;

    /**
     * @param deep whether the search follows @import rules
     */
    public PatchedCSSRule(String selector, boolean deep) {
        rules = fetchRules(selector.toLowerCase(), deep);
    }

    private static native JavaScriptObject fetchRules(String selector, boolean deep)
    /*-{
        var matches = [];
        var search = function(sheet) {
            var list;
            try {
                list = sheet.cssRules || sheet.rules;
            } catch (e) {
                // a sheet of another origin cannot be read
                return;
            }
            for (var i = 0; list && i < list.length; i++) {
                var r = list[i];
                if (r.type == 1) {
                    var selectors = r.selectorText.toLowerCase().split(",");
                    for (var m = 0; m < selectors.length; m++) {
                        if (selectors[m].replace(/^\s+|\s+$/g, "") == selector) {
                            matches.unshift(r);
                            break;
                        }
                    }
                } else if (deep && r.type == 3 && r.styleSheet) {
                    search(r.styleSheet);
                }
            }
        };
        var sheets = $doc.styleSheets;
        for (var i = 0; i < sheets.length; i++) {
            search(sheets[i]);
        }
        return matches;
    }-*/;

    /**
     * @param propertyName camelCase CSS property name
     * @return the value of the first rule that sets it, or null
     */
    public native String getPropertyValue(String propertyName)
    /*-{
        var rules = this.@com.vaadin.terminal.gwt.client.PatchedCSSRule::rules;
        for (var i = 0; i < rules.length; i++) {
            var value = rules[i].style[propertyName];
            if (value) {
                return value;
            }
        }
        return null;
    }-*/;
}
