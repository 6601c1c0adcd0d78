/*
 * Computes a digest of the app's first signing certificate and uses it in two ways.
 * verifySignature takes the SHA256 digest, passes it through EncodeUtils.decrypt and compares the
 * result with the caller's string. checkBlackSign, when the config switch allows, sends the SHA1
 * digest with device and product ids to a server and only logs the verdict. Both go through
 * getSignatureDigest, which formats the digest with bytesToHex as colon-separated uppercase hex.
 * Each turns any exception into false or into silence.
 */
package com.xm.ark.adcore.utils.ap;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.net.NetUrlBuilder;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.ModuleServices;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.encode.EncodeUtils;
import com.xm.ark.standard.SdkStandard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名校验类
 */
public final class SignatureCheckUtil {

    public static boolean verifySignature(Context context, String signature){
        SdkStandard.check(2);

        // An empty or null signature fails at once, without reading the package.
        if (TextUtils.isEmpty(signature))
        {
            LogUtils.logi(null,"请传入的签名");
            return false;
        }
        try{
            String mSignatureSHA256 = getSignatureDigest(context,SignatureCheckUtil.EncodedType.SHA256);
            // The colon-separated SHA256 digest goes through decrypt before the comparison. Any
            // exception on the way, including a package lookup failure, yields false.
            String decryptSignature = EncodeUtils.decrypt(mSignatureSHA256);
            return TextUtils.equals(decryptSignature,signature);
        }catch (Exception e){
            return false;
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // toHexString sign-extends negative bytes, so -1 gives "ffffffff". The
            // last-two-characters cut below turns it into "ff", and single digits get a leading
            // zero. For {0x0A, -1} the result is "0A:FF".
            String hexString = Integer.toHexString(bytes[i]);
            int length = hexString.length();
            if (length == 1) {
                hexString = "0" + hexString;
            }
            if (length > 2) {
                hexString = hexString.substring(length - 2, length);
            }
            sb.append(hexString.toUpperCase());
            if (i < bytes.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    private static String getSignatureDigest(Context context, EncodedType type) throws Exception {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES);
        // Only the first signature is hashed, and the digest covers the whole encoded certificate,
        // not only its public key.
        byte[] signatureBytes = packageInfo.signatures[0].toByteArray();
        InputStream inputStream = new ByteArrayInputStream(signatureBytes);
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        X509Certificate cert = (X509Certificate) cf.generateCertificate(inputStream);
        MessageDigest md = MessageDigest.getInstance(type.type);
        byte[] publicKey = md.digest(cert.getEncoded());
        return bytesToHex(publicKey);
    }

    /**
     * 黑签名检测
     *
     * 获取签名失败时直接忽略，服务端返回的blackSign结果只输出日志
     *
     */
    public static void checkBlackSign(Context context) {
        // When the switch is off, nothing is computed or sent.
        if(!AdConfigSwitch.isBlackSignCheckEnabled()) {
            return;
        }
        try{
            // 1、获取签名
            String mSignatureSHA1 = getSignatureDigest(context,SignatureCheckUtil.EncodedType.SHA1);
            // 2、校验签名
            String host = "";
            IModuleSceneAdService moduleSceneAdService = ModuleServices.getService(IModuleSceneAdService.class);
            // 切换测试环境
            if(moduleSceneAdService.getNetMode() == 0) {
                host = "http://commerce-test.adsdk.example/";
            } else {
                host = "https://commerce.adsdk.example/";
            }
            String url = NetUrlBuilder.buildUrl(host, "commerce_common_service", "/blackSign/checkSign");
            JSONObject jo = new JSONObject();
            try {
                jo.put("deviceId", AdConfigSwitch.getDeviceId(AdConfigSwitch.getApplication()));
                jo.put("prdId",AdConfigSwitch.getPrdId());
                jo.put("sign",mSignatureSHA1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((NetRequest) NetRequest.requestBuilder(context).url(url).json(jo).method(1).success(response -> {
                // A missing field reads as -1, so only an explicit 1 is logged as blacklisted and
                // any other value is logged as normal. Neither outcome changes any state here.
                if(response.optInt("blackSign",-1) == 1) {//1 表示黑签名
                    LogUtils.loge("xmscenesdk_USER",
                            "黑签名校验成功：签名已被拉黑");
                }else {
                    LogUtils.logi("xmscenesdk_USER",
                            "黑签名校验成功：签名状态正常");
                }
            }).fail(error -> {
                LogUtils.logi("xmscenesdk_USER",
                        "黑签名校验失败");
            }).build()).request();
        }catch (Exception e){

        }
    }

    /**
     * Holds the algorithm name that getSignatureDigest hands to MessageDigest.getInstance.
     */
    enum EncodedType {
        MD5("MD5"),
        SHA1("SHA1"),
        SHA256("SHA256");

        EncodedType(String  type){
            this.type = type;
        }
        String type;
    }
}
