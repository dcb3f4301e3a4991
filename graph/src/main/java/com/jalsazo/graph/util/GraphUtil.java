/*
 * Loads bundle images through a shared cache keyed by path, and opens a native file dialog that
 * returns the chosen path.
 */
package com.jalsazo.graph.util;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class GraphUtil {
	/**
	 * Shared static cache, so each path is loaded at most once and later calls return the same
	 * Image.
	 */
	private static ImageRegistry imageRegistry = new ImageRegistry();
	
	// Loads the image from this bundle once and caches it by path.
	public static Image getImageFromPath(String imagePath) {
		Image image = imageRegistry.get(imagePath);
		if (image == null) {
			Bundle bundle = FrameworkUtil.getBundle(GraphUtil.class);
			// The path is resolved inside the bundle that holds this class, not the working
			// directory.
			URL url = FileLocator.find(bundle, new Path(imagePath), null);
			ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(url);
			image = imageDescriptor.createImage();
			imageRegistry.put(imagePath, image);
		}
		return image;
	}
	
	public static String openFileDialog(Composite composite,  int dialogType, String dialogText, String[] filterExtn, String defaultPath) {
		FileDialog dialog = new FileDialog(composite.getShell(), dialogType);
		dialog.setText(dialogText);
		dialog.setFilterPath(defaultPath);
		dialog.setFilterExtensions(filterExtn);
		// Blocks until the dialog closes; SWT returns null when the user cancels.
		return dialog.open();
	}

}
