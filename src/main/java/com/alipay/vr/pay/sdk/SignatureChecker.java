/*
 * Decides whether the payment app package is installed, new enough and signed with an expected
 * key. queryPackage reads the package's version and signing certificates from PackageManager.
 * getSignatureHashes turns each certificate into an uppercase, colon-separated SHA-256 hex string.
 * verifyFingerprint compares those strings with two fingerprints stored in this app's own manifest
 * meta-data. checkVrPay runs these checks in order and returns the first failure as a ResultCode.
 */
package com.alipay.vr.pay.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class SignatureChecker {

    /**
     * 签名检查结果
     */
    public static class PackageCheckResult {
        /**
         * Stays false when the lookup throws, for example when the package is absent; the other
         * fields then keep their defaults.
         */
        public boolean installed = false;
        public int versionCode;
        /**
         * One fingerprint string per signing certificate, in the order PackageManager returns
         * them.
         */
        public List<String> signatureHashes;
    }

    public static PackageCheckResult queryPackage(Context context, String packageName) {
        PackageCheckResult result = new PackageCheckResult();
        PackageInfo pkgInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pkgInfo != null) {
                result.installed = true;
                result.signatureHashes = getSignatureHashes(pkgInfo, packageName);
                result.versionCode = pkgInfo.versionCode;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 检查VrPay是否满足要求 该方法是线程安全的
     */
    public synchronized static ResultCode checkVrPay(Context context, int minimumVersion) {

        PackageCheckResult pcResult = queryPackage(context, "com.alipay.vr.vrpay");
        if (!pcResult.installed) {
            return ResultCode.ALIPAY_NOT_INSTALL;
        } else if (pcResult.versionCode < minimumVersion) {
            return ResultCode.ALIPAY_VERSION_NOT_MATCH;
        } else {
            if (!verifyFingerprint(context, pcResult)) {
                return ResultCode.ALIPAY_CHECK_SIGN_ERROR;
            }
        }

        return ResultCode.SUCCESS;
    }


    /**
     * 获取指定包名的应用签名SHA256指纹列表。
     */
    public static List<String> getSignatureHashes(PackageInfo pkgInfo, String packageName) {
        try {
            Signature[] signatures = pkgInfo.signatures;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            List<String> result = new ArrayList<String>();

            for (int i = 0; i < signatures.length; i++) {
                byte[] sig = digest.digest(signatures[i].toByteArray());
                // A 32-byte SHA-256 digest gives 32 hex pairs joined by 31 colons, so 95
                // characters, which is why the capacity is sig.length * 3 - 1.
                StringBuilder builder = new StringBuilder(sig.length * 3 - 1);
                final int lastIndex = sig.length - 1;
                for (int c = 0; c <= lastIndex; c++) {
                    byte b = sig[c];
                    // High nibble first, then low: byte 0x3A appends '3' and then 'A'.
                    builder.append(HEX_DIGITS[(b & 0xF0) >> 4]).append(HEX_DIGITS[b & 0x0F]);
                    if (c < lastIndex) {
                        builder.append(':');
                    }
                }
                result.add(builder.toString());
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when hashing throws, so callers then get a null list.
        return null;
    }

    /**
     * 获取支付宝安装包签名指纹，并与本地存储的指纹进行比较。
     */
    private static boolean verifyFingerprint(Context context, PackageCheckResult pcResult) {
        boolean ret = false;
        PackageManager pm;
        ApplicationInfo ai;
        String cFingerprint = "";
        String pFingerprint = "";
        try {
            pm = context.getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            cFingerprint = ai.metaData.getString("fingerprint_release");
            pFingerprint = ai.metaData.getString("fingerprint_debug");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Both meta-data values must be non-empty, otherwise the result stays false.
        if (!TextUtils.isEmpty(cFingerprint) && !TextUtils.isEmpty(pFingerprint)) {
            for (int i = 0; i < pcResult.signatureHashes.size(); i++) {
                // A match with either stored fingerprint is enough; equals is exact, so stored
                // values must use the same uppercase colon format.
                if (cFingerprint.equals(pcResult.signatureHashes.get(i)) || pFingerprint.equals(pcResult.signatureHashes.get(i))) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

}
