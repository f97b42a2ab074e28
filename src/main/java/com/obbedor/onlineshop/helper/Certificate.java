/*
 * Reports the package name and a colon-separated upper-case hex SHA-1 digest of the first signing
 * certificate. It returns an empty string when there is no signature or any step throws.
 */
package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The app's package name and the SHA-1 fingerprint of its signing certificate, as API consoles ask
 * for them.
 */
public class Certificate {

    Context context;

    public Certificate(Context context) {
        this.context = context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getCertificateSHA1Fingerprint() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            Signature signature = info.signatures[0];
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
            // Each digest byte becomes two upper-case hex digits with a colon between pairs, so
            // bytes 0x0A and 0xFF give "0A:FF", and a full SHA-1 gives 20 pairs.
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0) hex.append(':');
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
