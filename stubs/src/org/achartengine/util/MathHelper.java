/*
 * A small replacement for the AChartEngine chart library, which the project uses and no registry
 * serves in the form called. Only the members that ParamTimeChart, ParamTimeChartYLabels and the
 * mode screens call are here.
 */
package org.achartengine.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Axis label arithmetic.
 */
public class MathHelper {

    /**
     * "Nice" label values between start and end (both included when they fall on a step): about
     * approxNumLabels of them, evenly spaced by 1, 2 or 5 times a power of ten, in the order from
     * start to end (so getLabels(max, min, n) is descending). For example getLabels(0, 120, 12)
     * gives 0, 10, ..., 120 and getLabels(130, -40, 12) gives 120, 100, ..., -40.
     */
    public static List<Double> getLabels(double start, double end, int approxNumLabels) {
        double min = Math.min(start, end);
        double max = Math.max(start, end);
        double raw = (max - min) / approxNumLabels;
        int exponent = (int) Math.floor(Math.log10(raw));
        double fraction = raw / Math.pow(10, exponent);
        int mantissa = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        double step = mantissa * Math.pow(10, exponent);
        List<Double> labels = new ArrayList<>();
        long last = (long) Math.floor(max / step + 1e-9);
        for (long k = (long) Math.ceil(min / step - 1e-9); k <= last; k++) {
            // Multiplying by whole numbers (and dividing by 10^n below 1) keeps the values exact.
            labels.add(exponent >= 0 ? k * step : k * mantissa / Math.pow(10, -exponent));
        }
        if (start > end) {
            Collections.reverse(labels);
        }
        return labels;
    }
}
