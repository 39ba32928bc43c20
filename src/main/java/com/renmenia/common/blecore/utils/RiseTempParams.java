package com.renmenia.common.blecore.utils;

/**
 * Parameters of the rise-temperature algorithm in RiseTempHelper (temperatures in °C, areas in
 * °C·s over the start temperature, points 5 s apart).
 */
public class RiseTempParams {

    /** P0: the first 12 points ramp from the start temperature to t1. */
    public double t1;
    /** A reading below 34 °C more than st above the previous one starts tracking. */
    public double st;
    /** After 120 points tracking ends once |shown - real| < dt. */
    public double dt;
    /** P1 = area * b1 + c1 + start temperature, at point 13 (60 s). */
    public double b1;
    public double c1;
    /** P2 = area * b2 + c2 + start temperature, at point 37 (180 s). */
    public double b2;
    public double c2;

    /**
     * A test set derived from a probe that follows the body temperature as a first-order lag with
     * a 180 s time constant: its rise over the start is then D * (1 - e^(-t/180)) for a final
     * rise D, so the area under it is 8.97 * D after 60 s and 66.2 * D after 180 s. With
     * b = 1 / that factor and c = 0, P1 and P2 both predict start + D, the final temperature.
     * Over the first 5 s the probe gains 2.7 % of D, 0.19 °C for D = 7, so a step of more than
     * 0.1 °C starts tracking; tracking ends when prediction and reading agree within 0.1 °C.
     * The ramp aims at 36.0 °C, the low end of a normal body temperature.
     */
    public static RiseTempParams buildTest() {
        RiseTempParams params = new RiseTempParams();
        params.t1 = 36.0;
        params.st = 0.1;
        params.dt = 0.1;
        params.b1 = 1 / 8.97;
        params.c1 = 0;
        params.b2 = 1 / 66.2;
        params.c2 = 0;
        return params;
    }
}
