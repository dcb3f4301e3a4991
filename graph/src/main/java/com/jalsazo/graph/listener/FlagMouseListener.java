/*
 * Mouse listener that fires the abstract mouseClicked only when a button is released inside a
 * stored rectangle; press and double-click do nothing. Subclasses supply the click action and keep
 * the rectangle current through updateRectangle.
 */
package com.jalsazo.graph.listener;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.swt.graphics.Rectangle;

public abstract class FlagMouseListener implements MouseListener {
	
	/**
	 * Hit area tested against release coordinates; it stays null until updateRectangle is called,
	 * so that call must come before any release is delivered.
	 */
	private Rectangle rectangle;

	@Override
	public void mouseDoubleClicked(MouseEvent event) {
    }

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		System.out.println("> arg.x =>" + event.x + " y"+event.y);
        if(rectangle.contains(event.x,event.y))
            mouseClicked(event);
	}
	public abstract void mouseClicked(MouseEvent event);
	
	public void updateRectangle(int x, int y, int width, int height) {
		this.rectangle = new Rectangle(x, y, width, height);
	}

}
