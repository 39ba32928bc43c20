/*
 * Scan-result callback whose four methods are empty, so a subclass overrides only the events it
 * needs. The Code_ constants are int codes declared alongside onFailure(int).
 */
package com.renmenia.common.blecore.model;

import com.renmenia.common.blecore.DeviceBroadcast;

import java.util.Collection;

public class OnSearchReturn {
    public final static int Code_Disabled = 0;
    public final static int Code_Scanning = 1;
    public final static int Code_NotFound = 2;

    public void onFoundBond(DeviceBroadcast deviceBroadcasts){}
    public void onFoundNew(Collection<DeviceBroadcast> deviceBroadcasts){}
    public void onNoFoundBond(Collection<DeviceBroadcast> deviceBroadcasts ){}
    public void onFailure(int code){}
}
