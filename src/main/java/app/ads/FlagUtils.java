/*
 * Loads a country flag drawable by building the name "flag_" plus the lowercased code and looking
 * it up among the app's drawable resources. Any failure, a null or unknown code included, is
 * printed and the method returns null.
 */
package app.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class FlagUtils {

    public static Drawable getDrawable(Context context, int id) {
        context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    public static Drawable getFlagDrawable(Context context, String countryCode) {
        try {
            // Locale.ROOT makes the lowercasing independent of the device language, so "TR"
            // becomes "flag_tr" on every device.
            String res = "flag_" + countryCode.toLowerCase(Locale.ROOT);
            int resId = getFlagResourceId(context, res);
            return getDrawable(context, resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int getFlagResourceId(Context context, String res) {
        context = context.getApplicationContext();
        // getIdentifier returns 0 when no drawable has that name. Loading id 0 then throws, and
        // getFlagDrawable catches that.
        return context.getResources().getIdentifier(res, "drawable",
                context.getPackageName());
    }


}
