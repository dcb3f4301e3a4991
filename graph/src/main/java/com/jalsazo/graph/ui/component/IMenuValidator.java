/*
 * Decides whether a menu entry is enabled.
 */
package com.jalsazo.graph.ui.component;

public interface IMenuValidator {
	boolean isEnabled();
}
