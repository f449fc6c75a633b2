/*
 * Binds the shared signer in Util.SignUtils to the key and secret that SkinDetectSDK holds, so
 * callers pass only their params.
 */
package com.brirotro.meiyi.skin.detect.net;

import com.brirotro.meiyi.skin.detect.SkinDetectSDK;

import java.util.Map;

/*
 * 鉴权工具类：用本SDK初始化时传入的 Key 与 Secret 签名
 */
public class SignUtils {

  /**
   * Returns the params plus api_key, nounce and sign, signed as Util.SignUtils does with this
   * facade's key and secret.
   */
  public static Map<String, String> signParams(Map<String, String> params) {
    // The key and secret are read at each call.
    return com.brirotro.meiyi.skin.detect.Util.SignUtils.signParams(params, SkinDetectSDK.getAppKey(), SkinDetectSDK.getAppSecret());
  }
}
