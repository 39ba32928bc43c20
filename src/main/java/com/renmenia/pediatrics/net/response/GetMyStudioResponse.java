/*
 * Carries a list of MyStudio entries and offers a builder that returns fixed sample data.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.MyStudio;

import java.util.ArrayList;

/**
 * 获取我的工作室的结果
 */
public class GetMyStudioResponse extends BaseResponse {
    public ArrayList<MyStudio> result = new ArrayList<MyStudio>();

    /**
     * Returns a new successful response holding two MyStudio items. Each item has its name, avatar
     * URL and summary filled in, and its other fields keep their defaults.
     */
    public static GetMyStudioResponse buildTest() {
        GetMyStudioResponse res = new GetMyStudioResponse();
        res.errorCode = 0;
        MyStudio item = new MyStudio();
        item.name = "神经科研究小组";
        item.avatarUrl = "http://img3.redocn.com/tupian/20120916/daizhuokouzhaodeyisheng_1587213_small.jpg";
        item.summary = "复旦大学附属华山医院";
        res.result.add(item);

        item = new MyStudio();
        item.name = "神经病研究巨组";
        item.avatarUrl = "http://i5.qhimg.com/dr/250_500_/t0109ec6d6db26e9a5e.png";
        item.summary = "复蛋大学附属滑山医院";
        res.result.add(item);
        return res;
    }
}
