/*
 * Carries Medicine entries, typed as List but initialised with an ArrayList that starts empty.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Medicine;

import java.util.ArrayList;
import java.util.List;

public class GetMedicineResponse  extends BaseResponse{

    public List<Medicine> result = new ArrayList<Medicine>();
}
