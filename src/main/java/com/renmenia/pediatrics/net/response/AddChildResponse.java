/*
 * Wraps the Child record returned when a child is added.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Child;

/**
 * 添加儿童的结果
 */
public class AddChildResponse extends BaseResponse {
    public Child result = new Child();
}
