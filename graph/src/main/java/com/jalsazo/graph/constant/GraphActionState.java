package com.jalsazo.graph.constant;

/**This enum indicates each action state of the graph
 *
 */
public enum GraphActionState {
   START,
   STOP,
   PAUSE,
   PAUSE_AND_STOP,
   IMPORTCSV,
}
