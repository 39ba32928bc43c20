/*
 * Exception report record sent in uploads; the constructor leaves no field null.
 */
package com.renmenia.common.model;

public class ExceptionInfo {
    public String exception;
    public String cellphone;
    public String extras;
    public long occurrenceTime;
    public ExceptionInfo(){
        exception = "";
        cellphone = "";
        extras = "";
        occurrenceTime = 0;
    }
}
