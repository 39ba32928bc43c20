/*
 * Record of one business event that is uploaded as JSON; the constructor starts every string empty
 * and numbers at zero, never null.
 */
package com.renmenia.common.model;

public class BusinessLog {
    public int businessCode;
    public String cellphone;
    public String result;
    public String extras;
    public long occurrenceTime;
    public BusinessLog(){
        businessCode = 0;
        cellphone = "";
        result = "";
        extras = "";
        occurrenceTime = 0;
    }
}
