package com.jalsazo.graph.constant;

/**This enum defines different modes for data lines.
 *
 */
public enum DataLineState {
   NONE,
   LIVE,// use when dataLine is connected with a Device.
   MANUAL,// use when display data manually using a list of points.
   IMPORTCSV
}
