/*
 * Wraps a single Mark result, preset to an empty instance.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Mark;

public class MarkResponse extends BaseResponse {

    public Mark result = new Mark();

}
