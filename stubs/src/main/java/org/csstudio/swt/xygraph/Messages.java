/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * the library texts the project reads (and overwrites: the fields are not final). */
package org.csstudio.swt.xygraph;

public class Messages {
	public static String Annotation_XAxis = "X-Axis: ";
	public static String Annotation_Name = "Name: ";
	public static String Annotation_Trace = "Trace: ";
	public static String Annotation_TraceSnapTT = "Snap the annotation to this trace";
	public static String Annotation_Color = "Color: ";
	public static String Annotation_ChangeFont = "Change Font...";
	public static String Annotation_Font = "Font: ";
	public static String Annotation_SystemDefault = "System Default";

	private Messages() {
	}
}
