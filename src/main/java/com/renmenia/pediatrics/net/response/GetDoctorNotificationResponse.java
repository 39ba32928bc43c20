/*
 * Carries a list of DoctorNotification items and offers a builder for fixed sample data. buildTest
 * creates a successful response with four notifications. All four share one title and one body and
 * differ only in time. They are added newest first.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.DoctorNotification;
import com.renmenia.pediatrics.utilities.TimeUtil;

import java.util.ArrayList;

/**
 * 获取我的医生通知的结果
 */
public class GetDoctorNotificationResponse extends BaseResponse {
    public ArrayList<DoctorNotification> result = new ArrayList<>();

    /**
     * Returns a new instance on each call, so callers can change its list without affecting later
     * calls.
     */
    public static GetDoctorNotificationResponse buildTest() {
        GetDoctorNotificationResponse res = new GetDoctorNotificationResponse();
        res.errorCode = 0;
        DoctorNotification item = new DoctorNotification();
        item.title = "公益答疑有更新";
        item.content = "患者在入院之后和出院之前都要给患者做全程的、连续的、一体化的健康指导患者在入院之后和出院之...";
        // Each time comes from parsing full date-time text with TimeUtil and then calling
        // getTime() on the parsed value.
        item.time = TimeUtil.getDateByENAll("2016-06-14 19:27:33").getTime();
        res.result.add(item);
        item = new DoctorNotification();
        item.title = "公益答疑有更新";
        item.content = "患者在入院之后和出院之前都要给患者做全程的、连续的、一体化的健康指导患者在入院之后和出院之...";
        item.time = TimeUtil.getDateByENAll("2016-06-13 19:27:33").getTime();
        res.result.add(item);
        item = new DoctorNotification();
        item.title = "公益答疑有更新";
        item.content = "患者在入院之后和出院之前都要给患者做全程的、连续的、一体化的健康指导患者在入院之后和出院之...";
        item.time = TimeUtil.getDateByENAll("2016-06-13 18:27:33").getTime();
        res.result.add(item);
        item = new DoctorNotification();
        item.title = "公益答疑有更新";
        item.content = "患者在入院之后和出院之前都要给患者做全程的、连续的、一体化的健康指导患者在入院之后和出院之...";
        item.time = TimeUtil.getDateByENAll("2016-06-10 18:27:33").getTime();
        res.result.add(item);
        return res;
    }
}
