/*
 * Integer status codes for individual requests. Several names share one value; for example, -2 is
 * used by NotExistsPhoneNumber, InvalidDoctor and ExistsPhoneNumber. The constant to compare
 * against therefore depends on the request. Success here is 1, while BaseResponse.SUCCESS is 0.
 */
package com.renmenia.pediatrics.net.response;

public class ResponseStatus {
    public final static int NotExistsPhoneNumber = -2;

    public final static int Timeout = 0;// 请求超时
    public final static int UnauditedDoctor = -1;// 未审核的医生
    public final static int InvalidDoctor = -2;// 无效的医生
    public final static int InvalidUser = -3;// 无效的用户
    public final static int InvalidTime = -4;// 非法时间
    public final static int InvalidAccount = -5;// 非法账号




    public final static int InvalidPhoneNumber = -1;// 无效的手机号
    public final static int ExistsPhoneNumber = -2;// 注册号码已存在

    public final static int InvalidSMSCode = -1;// 验证码错误

    public final static int RepeatingData = -1;//重复的数据
    public final static int RepeatingQuestion = 2; //重复提问

    public final static int Success = 1;

    //检查版本号时的返回值
    public final static int CanUpdateApp = 1;
    public final static int ForceUpdate = 2;


}
