/*
 * Tracks a temperature measurement session and turns raw samples into predicted readings.
 * checkStatus is fed each sample and starts a session when a reading below 34.0 rises over the
 * previous sample by more than the params' st threshold. start then takes that previous sample as
 * the origin. predict_1 integrates the rise above the start temperature and interpolates through
 * three target points chosen by mPointIndex, which callers advance with addPointIndex. predict_2
 * is a separate smoother that extrapolates from the change over a 4 to 6 second gap. end clears
 * the session and blocks a restart until the temperature falls below 34.0.
 */
package com.renmenia.common.blecore.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class RiseTempHelper {

    /**
     * Stages of predict_1: P0, P1 and P2 are ramp phases, and P3 holds the final value.
     */
    private static final int Step_P0 = 0;
    private static final int Step_P1 = 1;
    private static final int Step_P2 = 2;
    private static final int Step_P3 = 3;
    /**
     * Readings at or above this never start a session, and after end() a reading below it is
     * needed before a new session can start.
     */
    public static final double Min_Reset_Temp = 34.0;

    private RiseTempParams mRiseTempParams;
    private int mStep = Step_P0;
    private boolean mIsInitSuccess = false;
    private boolean mIsStarted = false;
    private boolean mIsEnded = false;
    /**
     * Previous sample passed to checkStatus, overwritten on every call in its finally block; start
     * uses it as the session origin. A time of 0 means no sample has been recorded.
     */
    private double mLastCheckTemp = 0;
    private long mLastCheckTime = 0;

    /**
     * Session origin, plus the previous sample that predict_1 uses for its trapezoid step.
     */
    private long mStartTime = 0;
    private double mStartTemp = 0;
    private double mPrevTemp = 0;
    private long mPrevTime = 0;
    /**
     * State of predict_2, kept apart from predict_1; a previous temperature of 0 marks the first
     * call.
     */
    private double mPrevTemp_2 = 0;
    private long mPrevTime_2 = 0;
    private boolean is3MinPoint = false;
    /**
     * Sample counter for predict_1. start sets it to 1, and the caller advances it through
     * addPointIndex; 13, 37 and 61 mark the stage boundaries.
     */
    private int mPointIndex = 0;
    /**
     * Running trapezoid area of (temperature minus mStartTemp) over seconds since the origin.
     */
    private double mArea = 0;
    /**
     * Target points: P0 comes from params t1, while P1 and P2 are linear in the area at points 13
     * and 37.
     */
    private double mTempP0 = 0;
    private double mTempP1 = 0;
    private double mTempP2 = 0;
    private double tempPrediction = 0;
    /**
     * Recent smoothed predict_2 values, used by isStable.
     */
    private ArrayList<Double> tempPredictionList = new ArrayList<Double>();
    private double preSmoothed = 0;

    public RiseTempHelper(RiseTempParams riseTempParams) {
        mRiseTempParams = riseTempParams;
        mTempP0 = mRiseTempParams.t1;
        if (mRiseTempParams != null) {
            mIsInitSuccess = true;
        }
    }

    public int getPointIndex() {
        return mPointIndex;
    }

    public void addPointIndex() {
        mPointIndex++;
    }

    public double getArea() {
        return mArea;
    }

    /**
     * Whole seconds since the origin, truncated by integer division, or 0 when no session is
     * running. Example: origin 10000 ms and timestamp 15999 ms give 5.
     */
    public long getTimeOffset(long timestamp) {
        long timeOffset = 0;
        if (mIsStarted) {
            timeOffset = (timestamp - mStartTime) / 1000;
        }
        return timeOffset;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public boolean isEnded() {
        return mIsEnded;
    }

    public void resetIsEnded() {
        mIsEnded = false;
    }

    public boolean isInitSuccess() {
        return mIsInitSuccess;
    }

    /**
     * The origin comes from the previous checked sample rather than from the arguments, so the
     * rise that triggered the start lies inside the session. Calling this again while started
     * changes nothing.
     */
    public synchronized void start(long timestamp, double temp) {
        if (!mIsInitSuccess) {
            return;
        }
        if (!mIsStarted) {
            mIsStarted = true;
            mIsEnded = false;
            mStep = Step_P0;
            // predict_1 treats index 1 as the origin sample, so the first ramp offset ex is 0.
            mPointIndex = 1;

            // 以上一次检测的点作为起点
            mStartTime = mLastCheckTime;
            mStartTemp = mLastCheckTemp;

            mPrevTemp = mStartTemp;
            mPrevTime = mStartTime;
            Log.e("【start】", "mStartTime:" + mStartTime + " mStartTemp:" + mStartTemp);
        }
    }

    public synchronized void end() {
        mIsStarted = false;
        mIsEnded = true;

        // Zeroing the last check sample means any later start takes its origin from a sample
        // recorded after end.
        mStartTime = 0;
        mStartTemp = 0;
        mLastCheckTime = 0;
        mLastCheckTemp = 0;
        mArea = 0;
    }

    /**
     * Blends num1, given the weight, against num2, given weight 1. Example: weightedMean(36.0,
     * 37.0, 9) = (324 + 37) / 10 = 36.1.
     */
    private double weightedMean(double num1, double num2, double weight) {
        return (weight * num1 + num2) / (1 + weight);
    }

    /**
     * Returns true while a session runs or when this sample starts one. Whichever path is taken,
     * the finally block records this sample, so each rise is measured against the immediately
     * preceding sample. Example with st = 0.3: previous 33.0 and now 33.5 gives 0.5 > 0.3, which
     * starts a session; a reading of 34.2 never starts one.
     */
    public boolean checkStatus(long timestamp, double temp) {
        try {
            if (!isInitSuccess()) {
                return false;
            }
            if (isStarted()) {
                return true;
            }
            if (isEnded()) {
                if (temp < Min_Reset_Temp) {
                    resetIsEnded();
                }
                return false;
            }
            if (!(temp < Min_Reset_Temp)) {
                return false;
            }
            if (!(temp >= mLastCheckTemp)) {
                return false;
            }
            if (!(temp - mLastCheckTemp > mRiseTempParams.st)) {
                return false;
            }
            // Without an earlier timestamp the rise has no valid origin, so the first sample only
            // seeds the last check.
            if (mLastCheckTime <= 0) {
                return false;
            }
            start(timestamp, temp);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLastCheckTemp = temp;
            mLastCheckTime = timestamp;
        }
        return false;
    }

    public boolean isTempTooLow(double temp) {
        return false;
    }

    /**
     * 判断是否停止预测倒计时
     *
     * @param showTemp
     * @param realTemp
     * @param timestamp
     * @return
     */
    public boolean isQuit(double showTemp, double realTemp, long timestamp) {
        // True when the displayed and real temperatures differ by less than params dt in either
        // direction.
        double tempSub = showTemp - realTemp;
        return Math.abs(tempSub) < mRiseTempParams.dt;
    }

    /**
     * 温度预测法 2
     *
     * @param temp
     * @param timestamp
     * @return
     */
    public double predict_2(double temp, long timestamp) {
        // Unless this sample comes 4 to 6 whole seconds after the previous one, the raw
        // temperature is returned unchanged.
        double result = temp;
        Log.e("tag", "temp=" + temp + " time=" + timestamp + " mPrevTemp_2=" + mPrevTemp_2 + " mPrevTime_2=" + mPrevTime_2);
        // On the first call, or after a stored 0, this seeds the previous sample and the smoother
        // with the raw value.
        if (mPrevTemp_2 == 0) {
            mPrevTemp_2 = temp;
            mPrevTime_2 = timestamp;
            preSmoothed = temp;
            tempPredictionList.add(temp);
        } else {
            tempPrediction = temp;
            // Each timestamp is divided by 1000 before subtracting, so whole-second counts are
            // compared: 4999 ms and 10000 ms give 10 - 4 = 6.
            long dxTime = timestamp / 1000 - mPrevTime_2 / 1000;
            if (dxTime >= 4 && dxTime <= 6) {
                double dxTemp = 0;
                double tempGap = 0;
                double tempS = 0;
                dxTemp = temp - mPrevTemp_2;
                // The extra gain tempS grows with the rise as 4·x^0.3 + 0.2, and is divided by 1.2
                // or 1.5 once the reading is already high; even a zero rise adds 0.2, and a fall
                // is carried through as is. Example: dxTemp 0.1 at 35.0 gives about 4·0.501 + 0.2
                // = 2.20.
                if (dxTemp > 0.02) {
                    if (temp >= 36) {
                        tempGap = tempGap(dxTemp);
                        tempS = tempGap / 1.2;
                    } else {
                        tempGap = tempGap(dxTemp);
                        tempS = tempGap;
                    }
                } else if (dxTemp >= 0 && dxTemp <= 0.02) {
                    if (temp >= 35) {
                        tempGap = tempGap(dxTemp);
                        tempS = tempGap / 1.5;
                    } else {
                        tempGap = tempGap(dxTemp);
                        tempS = tempGap;
                    }
                } else if (dxTemp < 0) {
                    tempS = dxTemp;
                }
                tempPrediction = temp + tempS;

                // 体温算法
                if (tempPredictionList.size() > 5) {
                    tempPredictionList.remove(0);
                }
                double smoothed;
                boolean isStable = false;
                // Below 35 the smoother follows new predictions quickly (weight 0.5), unless the
                // recent window spans less than 0.6. In that case, and always at or above 35, it
                // keeps nine parts of the previous value. Example: preSmoothed 34.0 and prediction
                // 36.2 at weight 0.5 give (17 + 36.2) / 1.5 ≈ 35.47.
                if (preSmoothed < 35) {
                    isStable = isStable(tempPredictionList);
                    if (isStable) {
                        smoothed = weightedMean(preSmoothed, tempPrediction, 9);
                    } else {
                        smoothed = weightedMean(preSmoothed, tempPrediction, 0.5);
                    }
                } else {
                    smoothed = weightedMean(preSmoothed, tempPrediction, 9);
                }
                tempPredictionList.add(smoothed);
                // The 0.13 offset is taken off the returned value only; the stored smoothed value
                // does not include it.
                result = smoothed - 0.13;
                Log.e("【predict2】", "gap=" + tempS + " dxTemp=" + dxTemp + " dxTime=" + dxTime + " isStable=" + isStable + " smoothed=" + smoothed + " preSmoothed=" + preSmoothed);
                preSmoothed = smoothed;
            } else {
                // Outside the window the raw temp is returned, but the previous sample is still
                // replaced below, so the next interval is measured from this sample.
                result = tempPrediction;
            }
            Log.e("【predict2】", "temp=" + temp + " mPrevTemp_2=" + mPrevTemp_2 + " time=" + timestamp + " mPrevTime_2=" + mPrevTime_2 + " dxTime=" + dxTime + " tempPrediction=" + tempPrediction + " result=" + result);
            mPrevTemp_2 = temp;
            mPrevTime_2 = timestamp;
        }
        return result;
    }

    /**
     * Stable means max minus min of the list is under 0.6; a null or empty list counts as
     * unstable. A sorted copy is used, so the caller's order is left as it was.
     */
    private boolean isStable(ArrayList<Double> tempPredictionList) {

        if (tempPredictionList != null && tempPredictionList.size() > 0) {
            ArrayList<Double> tempList = new ArrayList<Double>();
            tempList.addAll(tempPredictionList);
            Collections.sort(tempList);

            Double max = tempList.get(tempList.size() - 1);
            Double min = tempList.get(0);
            Log.e("【predict2】", "isStable : max=" + max + " min=" + min + " tempList=" + tempList.toString());
            if (max - min < 0.6) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Example: x = 0.02 gives 4·0.309 + 0.2 ≈ 1.44.
     */
    private double tempGap(double x) {
        double y = 0;
        y = 4 * Math.pow(x, 0.3) + 0.2;
        Log.e("【predict2】", "tempGap= " + y);
        return y;
    }

    /**
     * 预测算法 1
     *
     * @param temp
     * @param timestamp
     * @return
     */
    public double predict_1(double temp, long timestamp) {
        double result = temp;

        // Outside a session the sample only becomes the previous one, and the raw temperature is
        // returned.
        if (!mIsStarted) {
            mPrevTemp = temp;
            mPrevTime = timestamp;
        } else {
            // Trapezoid rule: the two heights above the start temperature are summed, multiplied
            // by the interval, then halved. Example: start 33.0, previous 33.4 and now 33.8 over 5
            // s give (0.8 + 0.4)·5·0.5 = 3.0.
            double subSecond = (timestamp - mPrevTime) / (double) 1000;  // x(n+1) - x(n)
            double subTemp = temp - mStartTemp + mPrevTemp - mStartTemp;  // y(n+1) + y(n)，相对起点温度
            double subArea = subTemp * subSecond * 0.5;
            mArea += subArea;
            int ex = 0;
            // P0 ramps linearly from the start temperature to mTempP0 over points 1 to 13. At 13,
            // P1 is fixed from the area so far and the next stage ramps to it by point 37, where
            // P2 is fixed. The ramp reaches P2 by 61, and after that P2 is returned. Example:
            // start 33, P0 37 and index 4 give ex = 3, so 33 + 4/12·3 = 34.0. The ramp only moves
            // if the caller advances mPointIndex between calls.
            if (mStep == Step_P0) {
                ex = mPointIndex - 1;
                result = mStartTemp + (mTempP0 - mStartTemp) / 12.0f * ex;
                if (mPointIndex == 13) {
                    mStep = Step_P1;
                    mTempP1 = mArea * mRiseTempParams.b1 + mRiseTempParams.c1 + mStartTemp;
                }
            } else if (mStep == Step_P1) {
                ex = mPointIndex - 13;
                result = mTempP0 + (mTempP1 - mTempP0) / 24.0f * ex;
                if (mPointIndex == 37) {
                    mStep = Step_P2;
                    mTempP2 = mArea * mRiseTempParams.b2 + mRiseTempParams.c2 + mStartTemp;
                }
            } else if (mStep == Step_P2) {
                ex = mPointIndex - 37;
                result = mTempP1 + (mTempP2 - mTempP1) / 24.0f * ex;
                if (mPointIndex == 61) {
                    mStep = Step_P3;
                }
            } else if (mStep == Step_P3) {
                result = mTempP2;
            }
            Log.e("【predict】", "ex:" + ex + " mStep:" + mStep + " P0:" + mTempP0 + " P1:" + mTempP1 + " P2:" + mTempP2);

            mPrevTemp = temp;
            mPrevTime = timestamp;
        }

        return result;
    }

    /**
     * True only at point 37, the sample where predict_1 fixes P2.
     */
    public boolean getIs3MinPoint() {
        if (mPointIndex == 37) {
            is3MinPoint = true;
        } else {
            is3MinPoint = false;
        }
        return is3MinPoint;
    }

    /**
     * True for every point after 37.
     */
    public boolean getIs3MinLaterPoint() {
        if (mPointIndex > 37) {
            return true;
        } else {
            return false;
        }
    }
}
