/*
 * Stored form of a business log that adds a row id and app version. getBusinessLog copies the
 * other five fields into a BusinessLog for upload, and the constructor starts strings empty and
 * numbers at zero.
 */
package com.renmenia.common.model;

public class DBBusinessLog {
    public int id;
    public String appVersion;
    public int businessCode;
    public String cellphone;
    public String result;
    public String extras;
    public long occurrenceTime;
    public DBBusinessLog(){
        id = 0;
        appVersion = "";
        businessCode = 0;
        cellphone = "";
        result = "";
        extras = "";
        occurrenceTime = 0;
    }

    /**
     * Drops id and appVersion; BLL.uploadBusinessLog takes the version separately and puts it in
     * the URL.
     */
    public BusinessLog getBusinessLog(){
        BusinessLog log = new BusinessLog();
        log.businessCode = businessCode;
        log.cellphone = cellphone;
        log.result = result;
        log.extras = extras;
        log.occurrenceTime = occurrenceTime;
        return log;
    }

}
