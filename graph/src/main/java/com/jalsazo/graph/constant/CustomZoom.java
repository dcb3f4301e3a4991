package com.jalsazo.graph.constant;

/** Different Custom Zoom types.
 *
 */
public enum CustomZoom {
   NONE, // No extended zooming
   CURSOR_ZOOM; // extended zooming by Curosr zooming
}
