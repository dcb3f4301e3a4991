/*
 * Keeps the library's tick mark painting and adds minor ticks at both plot edges, beyond the
 * outermost major ticks. This happens only on a date-enabled axis that uses
 * LinearScaleTickLabelsExtn and has more than ten label positions. The plot start and end widths
 * and the grid step come from that label figure, and the minor step is one sixth of the grid step.
 * AxisExtnClient1 installs this class as its tick marks.
 */
package com.jalsazo.graph.clientspecific.extn;

import java.util.ArrayList;

import org.csstudio.swt.xygraph.linearscale.AbstractScale;
import org.csstudio.swt.xygraph.linearscale.LinearScale;
import org.csstudio.swt.xygraph.linearscale.LinearScaleTickMarks;
import org.eclipse.draw2d.Graphics;

/**Implement overriding methods for scale tick marks.
 *
 */
public class LinearScaleTickMarksExtn extends LinearScaleTickMarks {

   public LinearScaleTickMarksExtn(LinearScale scale) {
      super(scale);
   }

   @Override
   protected void paintClientArea(Graphics graphics) {
      super.paintClientArea(graphics);
      // Plot start and end widths exist only on the extension labels, so other label types get
      // just the stock painting.
      if (getAxis().getScaleTickLabels() instanceof LinearScaleTickLabelsExtn) {
         if(getAxis().isDateEnabled())
         {
            LinearScaleTickLabelsExtn tickLabels = (LinearScaleTickLabelsExtn) getAxis()
                  .getScaleTickLabels();          
            ArrayList<Integer> positions = getAxis().getScaleTickLabels().getTickLabelPositions();
            if(positions.size() > 10){
               // fill minor ticks between the last major tick and the plot end
               Integer lastMajorTick = positions.get(positions.size()-1);
               // With a grid step of 60 the minor step is 10; a last major tick at 400 and a plot
               // end at 425 give ticks at 410 and 420, and 430 breaks the loop.
               if((tickLabels.getPlotEndWidth() > lastMajorTick) && (lastMajorTick > 0)){
                  
                  while(tickLabels.getPlotEndWidth() > lastMajorTick){
                     lastMajorTick += getMinorGridStep();
                     if(lastMajorTick > tickLabels.getPlotEndWidth())
                        break;
                     drawXMinorTicks(graphics, getAxis().getTickLablesSide(),lastMajorTick,0);
                  }                   
               }
               // fill minor ticks between the plot start and the first major tick
               Integer firstMajorTick = positions.get(0);
               int stratWidth = tickLabels.getPlotStartWidth();
               // A tick that lands exactly on the first major tick is still drawn; overshooting
               // returns, which ends painting.
               if((stratWidth <= firstMajorTick) && (stratWidth > 0)){
                  while(stratWidth < firstMajorTick){                                    
                     stratWidth += getMinorGridStep();
                     if(firstMajorTick < stratWidth ) return;
                     drawXMinorTicks(graphics, getAxis().getTickLablesSide(), stratWidth,0);                     
                  }
               }
            }                       
         }
      }
   }

   private int getMinorGridStep()
   {
      if(getAxis().isDateEnabled()){
         // Integer division, so a grid step of 60 gives 10; the step is 0 when the axis is not
         // date-enabled.
         return getAxis().getScaleTickLabels().getGridStepInPixel()/6;
      }else
         return 0;
         
   }

   // minor ticks are 3 pixels long inside the 6 pixel tick mark area
   private void drawXMinorTicks(Graphics gc, AbstractScale.LabelSide tickLabelSide, int x,
         int y) {
      // Strokes are vertical at x: on the primary side they run from y to y + 3, on the secondary
      // side from y + 3 to y + 6.
      if (tickLabelSide == AbstractScale.LabelSide.Primary) {
         gc.drawLine(x, y,
               x, y + 3);
      } else {
         gc.drawLine(x,
               y + 6 - 3, x,
               y + 6);
      }
   }
}
