/*
 * Wraps a single Medicine result, preset to an empty instance.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Medicine;

public class MedicineResponse extends BaseResponse {

    public Medicine result = new Medicine();
}
