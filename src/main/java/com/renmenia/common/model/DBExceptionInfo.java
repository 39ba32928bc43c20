/*
 * Stored form of an exception report with a row id and app version. getExceptionInfo copies the
 * remaining four fields into an ExceptionInfo for upload, and the constructor starts strings empty
 * and numbers at zero.
 */
package com.renmenia.common.model;

public class DBExceptionInfo {
    public int id;
    public String appVersion;
    public String exception;
    public String cellphone;
    public String extras;
    public long occurrenceTime;
    public DBExceptionInfo(){
        id = 0;
        appVersion = "";
        exception = "";
        cellphone = "";
        extras = "";
        occurrenceTime = 0;
    }

    public ExceptionInfo getExceptionInfo(){
        ExceptionInfo exceptionInfo = new ExceptionInfo();
        exceptionInfo.exception = exception;
        exceptionInfo.cellphone = cellphone;
        exceptionInfo.extras = extras;
        exceptionInfo.occurrenceTime = occurrenceTime;
        return exceptionInfo;
    }

}
