/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * shared, cached colours, fonts and cursors (disposed with the display). */
package org.csstudio.swt.xygraph.util;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colours and fonts are cached per value in one lazily created instance, and cursors are cached
 * per type; creating the instance registers a hook on the default display, queued through
 * asyncExec off its thread, that disposes them all.
 */
public class XYGraphMediaFactory {
	public enum CURSOR_TYPE {
		GRABBING
	}

	private static XYGraphMediaFactory instance;
	private static final Map<CURSOR_TYPE, Cursor> cursors = new EnumMap<>(CURSOR_TYPE.class);

	private final Map<RGB, Color> colors = new HashMap<>();
	private final Map<FontData, Font> fonts = new HashMap<>();

	private XYGraphMediaFactory() {
	}

	public static synchronized XYGraphMediaFactory getInstance() {
		if (instance == null) {
			instance = new XYGraphMediaFactory();
			Display display = Display.getDefault();
			if (display.getThread() == Thread.currentThread())
				display.disposeExec(XYGraphMediaFactory::disposeAll);
			else
				display.asyncExec(() -> display.disposeExec(XYGraphMediaFactory::disposeAll));
		}
		return instance;
	}

	private static synchronized void disposeAll() {
		if (instance != null) {
			instance.colors.values().forEach(Color::dispose);
			instance.fonts.values().forEach(Font::dispose);
			instance = null;
		}
		cursors.values().forEach(Cursor::dispose);
		cursors.clear();
	}

	public Color getColor(int red, int green, int blue) {
		return getColor(new RGB(red, green, blue));
	}

	public synchronized Color getColor(RGB rgb) {
		return colors.computeIfAbsent(rgb, key -> new Color(Display.getDefault(), key));
	}

	public synchronized Font getFont(FontData fontData) {
		return fonts.computeIfAbsent(fontData, key -> new Font(Display.getDefault(), key));
	}

	public Font getFont(String name, int height, int style) {
		return getFont(new FontData(name, height, style));
	}

	/** The system font with the given SWT style bits (SWT.BOLD, SWT.ITALIC). */
	public Font getDefaultFont(int style) {
		FontData system = Display.getDefault().getSystemFont().getFontData()[0];
		return getFont(new FontData(system.getName(), system.getHeight(), style));
	}

	/** SWT has no closed-hand cursor, so GRABBING uses the four-way move cursor. */
	public static Cursor getCursor(CURSOR_TYPE type) {
		getInstance(); // registers the dispose hook
		synchronized (XYGraphMediaFactory.class) {
			return cursors.computeIfAbsent(type, key -> new Cursor(Display.getDefault(), SWT.CURSOR_SIZEALL));
		}
	}
}
