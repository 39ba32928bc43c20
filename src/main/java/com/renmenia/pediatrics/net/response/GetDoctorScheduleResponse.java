/*
 * Carries a doctor schedule as a two-dimensional int grid, which has zero rows by default, and
 * offers a builder for sample data.
 */
package com.renmenia.pediatrics.net.response;

public class GetDoctorScheduleResponse extends BaseResponse {
    public int[][] result = new int[0][0];

    /**
     * Builds a 7-by-3 grid with exactly one non-zero cell in each row. From the first row down,
     * those cells hold 3, 3, 2, 2, 1, 1, 1, and their columns cycle 0, 1, 2, 1, 0, 1, 2.
     */
    public static GetDoctorScheduleResponse buildTest() {
        GetDoctorScheduleResponse res = new GetDoctorScheduleResponse();
        res.errorCode = 0;
        res.result = new int[7][3];
        res.result[0][0] = 3;
        res.result[0][1] = 0;
        res.result[0][2] = 0;
        res.result[1][0] = 0;
        res.result[1][1] = 3;
        res.result[1][2] = 0;
        res.result[2][0] = 0;
        res.result[2][1] = 0;
        res.result[2][2] = 2;
        res.result[3][0] = 0;
        res.result[3][1] = 2;
        res.result[3][2] = 0;
        res.result[4][0] = 1;
        res.result[4][1] = 0;
        res.result[4][2] = 0;
        res.result[5][0] = 0;
        res.result[5][1] = 1;
        res.result[5][2] = 0;
        res.result[6][0] = 0;
        res.result[6][1] = 0;
        res.result[6][2] = 1;
        return res;
    }

}
