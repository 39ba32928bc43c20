/*
 * Lists thermometer models; Unknown is DeviceInfo's default type.
 */
package com.renmenia.common.blecore.model;

public enum DeviceType {
    Unknown,
    MH70N,
    MH80N,
    MH90N,
    MH70N1,
    MH70N2,
    MH70N3,
	MH70N4,
	MH80N1,
	MH80N2,
	MH90N1,
	MH90N2,
	MH90N3;
}
