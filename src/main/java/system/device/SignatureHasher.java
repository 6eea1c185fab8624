/*
 * Returns the SHA-1 digest of a package's signing certificate. It returns null when the package
 * does not have exactly one signature or no SHA1 digest could be created.
 */
package system.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;


public final class SignatureHasher {

    public static byte[] getSignatureSha1(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        Signature[] signatures = packageInfo.signatures;
        // Multiple signers or none give null rather than a hash of just one certificate.
        if (signatures == null || signatures.length != 1) {
            return null;
        }
        MessageDigest messageDigest = null;
        // Tries getInstance up to twice; a NoSuchAlgorithmException both times leaves the digest
        // null.
        for (int i = 0; i < 2; i++) {
            try {
                messageDigest = MessageDigest.getInstance("SHA1");
                if (messageDigest != null) {
                    break;
                }
            } catch (NoSuchAlgorithmException e) {
            }
        }
        return messageDigest != null ? messageDigest.digest(packageInfo.signatures[0].toByteArray()) : null;
    }

}
