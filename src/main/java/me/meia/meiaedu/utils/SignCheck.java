package me.meia.meiaedu.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Compares the SHA-1 fingerprint of the installed package's signing certificate with the one the
 * app was released with ("AA:BB:..."), so a re-signed copy does not start.
 */
public class SignCheck {

    private final Activity mActivity;
    private final String mRealCer;

    public SignCheck(Activity activity, String realCer) {
        mActivity = activity;
        mRealCer = realCer;
    }

    /**
     * The fingerprint of the first signing certificate, or null when there is none.
     */
    public String getCertificateSHA1Fingerprint() {
        try {
            PackageInfo info = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            Certificate cert = CertificateFactory.getInstance("X509")
                    .generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            byte[] digest = MessageDigest.getInstance("SHA1").digest(cert.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean check() {
        String fingerprint = getCertificateSHA1Fingerprint();
        return fingerprint != null && fingerprint.equalsIgnoreCase(mRealCer);
    }

    /**
     * Tells the user that this copy is not genuine; the only way on is to leave.
     */
    public void showCheckErrorTips() {
        new AlertDialog.Builder(mActivity)
                .setTitle("警告")
                .setMessage("该应用的签名与正版不符，可能已被篡改，请从官方渠道下载安装。")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> mActivity.finish())
                .show();
    }
}
