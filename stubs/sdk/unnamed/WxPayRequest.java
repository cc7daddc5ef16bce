package unnamed;

/** Stand-in for the WeChat SDK's PayReq: the fields of a WeChat payment request. */
public class WxPayRequest {
    public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign, extData, transaction, openid, signType;
}
