/*
 * Signs request parameters for the skin detection service. signParams copies the caller's map into
 * a TreeMap ordered by ParamComparator and adds api_key and a seconds-based nounce. It then joins
 * every value in that order, appends the secret and stores the digest under sign. sign chains md5
 * into getSHA256, each giving lowercase hex, so the SHA-256 input is the MD5 hex string.
 */
package com.brirotro.meiyi.skin.detect.Util;

import android.util.Log;

import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/*
 * 鉴权工具类
 */
public class SignUtils {

  //签名流程：参数按 ParamComparator 排序，依次拼接参数值，再拼接 app_secret，先 MD5 后 SHA-256
  public static Map<String,String> signParams(Map<String, String> signParams) {
    // Uses the key and secret currently held by SkinDetectSDK.
    return signParams(signParams, SkinDetectSDK.getAppKey(), SkinDetectSDK.getAppSecret());
  }

  // 同一签名规则，使用调用方自己的 key 与 secret
  public static Map<String,String> signParams(Map<String, String> signParams, String appKey, String appSecret) {
    // The caller's map is only copied, never changed here; keys the comparator treats as equal
    // collapse to one entry.
    Map<String ,String > temp = new TreeMap<>(new ParamComparator());
    if(signParams!=null){
      temp.putAll(signParams);
    }
    // api_key and nounce overwrite any caller values under those keys.
    temp.put("api_key",appKey);
    // Seconds, not milliseconds: 1700000000999 ms becomes 1700000000.
    temp.put("nounce", String.valueOf(System.currentTimeMillis()/1000));
    StringBuilder builder = new StringBuilder();
    for (Map.Entry<String,String> entry:temp.entrySet()) {
      // Only values enter the string, not keys; a null value is appended as the text null.
      builder.append(entry.getValue());
    }
    builder.append(appSecret);
    // sign is added after the string is built, so it is not part of its own input.
    temp.put("sign", sign(builder.toString()));
    Log.d("TAG", "signParams: "+temp);
   return temp;
  }

  public static String sign(String param) {
    return getSHA256(md5(param));
  }

  /**
   * MD5加密
   */
  public static String md5(String string) {
    StringBuilder sb = new StringBuilder();
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      // Uses the platform default charset; if anything throws, such as on a null input, the result
      // is the empty string.
      md.update(string.getBytes());
      byte[] byteArray = md.digest();

      for (byte b : byteArray) {
        // Masking maps a negative byte into 0 to 255 and single digits get a leading zero, so a
        // successful digest gives 32 characters.
        int anInt = b & 0xFF;
        String hex = Integer.toHexString(anInt);
        if(hex.length() == 1){
          sb.append("0").append(hex);
        }else {
          sb.append(hex);
        }
      }
    }catch (Exception e){
        e.printStackTrace();
    }
    return sb.toString();
  }


  /**
   * 生成SHA256
   */
  public static String getSHA256(String strSrc) {
    String encodeStr = "";
    try {
      MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
      msgDigest.update(strSrc.getBytes("UTF-8"));
      encodeStr = byte2Hex(msgDigest.digest());
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // Stays empty when SHA-256 or UTF-8 is unavailable.
    return encodeStr;
  }
  private static String byte2Hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    String tmp = "";
    for (byte aByte : bytes) {
      // Example: byte -1 masks to 255 and gives ff; byte 10 gives a, padded to 0a.
      tmp = Integer.toHexString(aByte & 0xFF);
      if (tmp.length() == 1) {
        sb.append("0");
      }
      sb.append(tmp);
    }
    return sb.toString();
  }
}
