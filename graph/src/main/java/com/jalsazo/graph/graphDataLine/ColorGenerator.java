/*
 * Supplies colors for chart data lines. Most lines take them from a fixed palette of 16 SWT colors
 * that is created on first use on the current display. getNextColor walks the palette through a
 * shared static counter that wraps modulo 16, so the seventeenth call returns the first color
 * again. Helper methods scale RGB triples by powers of 0.7 to lighten or darken them, and a random
 * color is darkened one step before use.
 */
package com.jalsazo.graph.graphDataLine;

import java.util.Random;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Display;

/**
 * Provides the colors used for the chart data lines
 *
 */
public class ColorGenerator {
    private static Color[] baseColors;
    private static int baseColorIndex;

    /**
     * Each channel is divided by 0.7^steps and capped at 255. Example: steps 1 on (100, 0, 2)
     * lifts blue to 3 first and returns (142, 0, 4). Pure black returns (3, 3, 3) whatever the
     * step count.
     */
    public static int[] brighter(int steps, int red, int green, int blue) {
        if (steps == 0)
            steps = 1;
        int r = red;
        int g = green;
        int b = blue;

        // Scaling zero leaves it at zero, so black is given a small nonzero value that later
        // brighten steps can grow.
        if (r == 0 && g == 0 && b == 0) {
            return new int[] { 3, 3, 3 };
        }
        // Channels of 1 or 2 are raised to 3; zero channels stay zero.
        if (r > 0 && r < 3)
            r = 3;
        if (g > 0 && g < 3)
            g = 3;
        if (b > 0 && b < 3)
            b = 3;
        double factor = Math.pow(0.7, steps);
        return new int[] { Math.min((int) (r / factor), 255), Math.min((int) (g / factor), 255),
                Math.min((int) (b / factor), 255) };
    }

    /**
     * Each channel is multiplied by 0.7^steps and truncated; for example, steps 2 turns 200 into
     * 98. A step count of 0 is treated as 1, as in brighter.
     */
    public static int[] darker(int steps, int red, int green, int blue) {
        if (steps == 0)
            steps = 1;
        double factor = Math.pow(0.7, steps);
        return new int[] { Math.max((int) (red * factor), 0),
                Math.max((int) (green * factor), 0), Math.max((int) (blue * factor), 0) };
    }

    public static Color generateRandomColor(Display disp) {
        Random random = new Random();
        int red = random.nextInt(256);
        int green = random.nextInt(256);
        int blue = random.nextInt(256);
        // Darkening a random color by one step limits each channel to at most 178 (255 × 0.7,
        // truncated).
        int[] set = darker(1, red, green, blue);
        red = set[0];
        green = set[1];
        blue = set[2];
        // A new Color is allocated on every call, separate from the shared palette.
        return new Color(disp, red, green, blue);
    }

    /**
     * Returns the next color of the base palette
     * 
     * @return the next base color
     */
    public static Color getNextColor() {
        return getColor(baseColorIndex++);
    }

    public static Color getColor(int idx) {
        if (baseColors == null) {
            initcolors(Display.getCurrent());
        }
        // The index wraps modulo 16, so idx 16 and idx 0 return the same palette entry.
        return baseColors[idx % 16];
    }

    /**
     * Initialises all the chart color that will be used sequentially
     * 
     * @param device
     */
    private static void initcolors(Device device) {
        // The palette is built once on the device passed in; every later getColor call reuses
        // these instances.
        baseColors = new Color[16];
        baseColors[0] = new Color(device, 128, 128, 000);
        baseColors[1] = new Color(device, 128, 128, 255);
        baseColors[2] = new Color(device, 128, 000, 128);
        baseColors[3] = new Color(device, 128, 000, 255);
        baseColors[4] = new Color(device, 255, 128, 000);
        baseColors[5] = new Color(device, 255, 128, 128);
        baseColors[6] = new Color(device, 255, 128, 255);
        baseColors[7] = new Color(device, 255, 255, 000);
        baseColors[8] = new Color(device, 255, 000, 000);
        baseColors[9] = new Color(device, 255, 000, 128);
        baseColors[10] = new Color(device, 255, 000, 255);
        baseColors[11] = new Color(device, 000, 128, 000);
        baseColors[12] = new Color(device, 000, 128, 128);
        baseColors[13] = new Color(device, 000, 128, 255);
        baseColors[14] = new Color(device, 000, 255, 000);
        baseColors[15] = new Color(device, 000, 000, 128);
    }

    private void disposeColors() {
        for (int i = 0; i < baseColors.length; i++) {
            if (baseColors[i] != null)
                baseColors[i].dispose();
        }
    }
}
