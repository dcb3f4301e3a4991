package com.jalsazo.graph.constant;

/**This class defines all the default properties (Values) for the graph.
 *
 */
public class DefaultPropertyValue {
   
   // Default buffer duration value for each dataline.
   public static final int DEFAULT_DATALINE_DISPLAY_BUFFER_DURATION = 180000; // Display buffer time  
   /**
    * Leaves 60000 of overlap beyond the display buffer of 180000.
    */
   public static final int DEFAULT_TOTAL_BUFFER_DURATION = 240000; // Sum of Display and overlapped buffer
   // Default Simple Date Format
   public static final String SIMPLE_DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
   // This value defines how many pixels the XY Graph will be moved right per button click
   public static final int AXIS_MOVE_PIXELS = 5; 
   // This value decides how much pixel on each side of the buffer will be used for recognize mouse over when mouse over on the buffer
   public static final int MOUSE_MOTION_SENSITIVE_LENGTH = 5;
   // Defines Zoom percentage for zooming matrix calculations.
   public static final double ZOOM_RATIO = .2;
   // Defines Zoom percentage for zooming matrix calculations for different type of buffer length.
   public static final int ZOOM_SPEED = 10;
   // Default timeSliceLength This value used to set interval of Device buffer
   public static final int DEVICE_BUFFER_TIME_SLICE = 100;
   // This value is being used to indicate the time interval that need to be used to refresh the graph for moving axis.
   public static final int GRAPH_REFRESH_TIME_SLICE = 10;
   // true = Updates single buffer, False = multiple buffers.
   public static final boolean BUFFER_UPDATE = true;
   // Delimiter between each value in CSV file. Default is comma (',').
   public static final String CSV_DELIMITER = ",";
   // This value is the pixel numbers from which the red cursor should be started from each edge of the plot area
   public static double XAXIS_CURSOR_DIFF = 6;
   // This character is used to append to the axis title, so when display error can be determine what axis has the issue.
   public static final String AXIS_NAME_DELIMITER = "#";
}
