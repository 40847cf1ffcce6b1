/*
 * Reads optional attributes from a TypedArray. When the attribute is absent it returns null or
 * false, without passing a fallback to the array's getters.
 */
package mellaria.mobi.utils;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class StyleableUtils {
    public static Drawable getDrawable(TypedArray arr, int res){
        return arr.hasValue(res) ? arr.getDrawable(res) : null;
    }

    public static String getString(TypedArray arr, int res){
        return arr.hasValue(res) ? arr.getString(res) : null;
    }

    /**
     * An absent attribute and an explicit false give the same result, so callers cannot tell them
     * apart.
     */
    public static boolean getBoolean(TypedArray arr, int res){
        return arr.hasValue(res) ? arr.getBoolean(res, false) : false;
    }
}
