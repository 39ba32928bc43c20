/*
 * Carries a list of Child records; it starts empty, so callers can iterate it without a null
 * check.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Child;

import java.util.ArrayList;

/**
 * 获取儿童列表的结果
 */
public class GetChildrenResponse extends BaseResponse {
    public ArrayList<Child> result = new ArrayList<Child>();
}
