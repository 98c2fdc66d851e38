package d.c.b.b;

import android.content.Context;
import android.content.res.Resources;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the obfuscated Huawei AppGallery Connect configuration reader (the app calls it
 * d.c.b.b.a): b(path) reads a value of the app's agconnect configuration, such as
 * "client/app_id". The build keeps these values as string resources named "agc_" plus the
 * upper-case SHA-256 hex of "/" + path (see res/values/strings.xml); null when there is none.
 */
public class a {
    private final Context context;

    private a(Context context) {
        this.context = context.getApplicationContext();
    }

    public static a a(Context context) {
        return new a(context);
    }

    public String b(String path) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("agc_" + sha256Hex("/" + path), "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
