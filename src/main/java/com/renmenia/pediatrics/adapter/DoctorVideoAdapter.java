package com.renmenia.pediatrics.adapter;

/**
 * Adapter slot for a doctor's videos (影音) on the doctor detail screen. The screen only declares it
 * and never fills that list, so it has no rows.
 */
public class DoctorVideoAdapter {
}
