/*
 * Subclasses JFace's ColorSelector only to create its button in the given parent. All colour
 * handling and dialog behaviour are inherited unchanged.
 */
package com.jalsazo.measurement.presentation.util;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.widgets.Composite;

/**
 * A colour button for a tree cell. Its button is created in the tree itself and placed over the
 * cell by a TreeEditor; the tree item keeps the selector in its data. Pressing the button opens the
 * colour dialog before the caller's selection listeners run, so they read the chosen colour.
 */
public class ColorSelectorExt extends ColorSelector {

	/**
	 * @param parent
	 *            the tree (the cell's control) that holds the button
	 */
	public ColorSelectorExt(Composite parent) {
		super(parent);
	}

}
