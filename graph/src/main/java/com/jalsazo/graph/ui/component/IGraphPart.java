/*
 * Gives access to the XYGraphExt held by a part.
 */
package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.XYGraphExt;

public interface IGraphPart
{
  public abstract XYGraphExt getXYGraphExtn();
}
