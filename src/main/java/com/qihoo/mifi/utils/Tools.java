/*
 * Static utility helpers: logging that prints only while DEBUG is true, device and build
 * descriptions, window and content-view geometry, distances between coordinates, private-file read
 * and write, MIME lookup, and slash cleanup in paths. The logging entry points v, d and e all go
 * through log, which picks the Log level and derives the tag from the source object with
 * getLogTag. Several other helpers also log through these methods.
 */
package com.qihoo.mifi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class Tools {
    /**
     * Level codes that log switches on. Any other value is logged as verbose.
     */
    static final byte LOGV = 2;
    static final byte LOGD = 1;
    static final byte LOGE = 0;
    /**
     * Public and mutable. When false, log prints nothing and the methods that log their results
     * skip building the message.
     */
    public static boolean DEBUG = true;

    /**
     * Checks for the Maps add-on by looking up its MapActivity class. Any exception from the
     * lookup means false.
     */
    public static boolean hasGoogleMap() {
        try {
            Class.forName("com.google.android.maps.MapActivity");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Logs sizes of the display, the given view, the content view and the canvas, plus the view's
     * drawing and visible-frame rectangles, all at error level.
     */
    private static void sizePx(Activity act, View view, Canvas canvas) {
        Display d = act.getWindowManager().getDefaultDisplay();
        Log.e("====DisPlay size==", "Height--" + d.getHeight() + "  Width--"
                + d.getWidth());
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        // Prints the Display's height and width again, not the values read into dm.
        Log.e("====DisPlayMetrics size==", "Height--" + d.getHeight()
                + "  Width--" + d.getWidth());
        Log.e("====View size==", "Height--" + view.getHeight() + "  Width--"
                + view.getWidth() + " Top--" + view.getTop() + "  Left--"
                + view.getLeft());

        View v = act.getWindow().findViewById(android.R.id.content);
        Log.e("====CONTENTView size==", "Height--" + v.getHeight()
                + "  Width--" + v.getWidth() + " Top--" + v.getTop()
                + "  Left--" + v.getLeft());

        Log.e("======canvas size==", "height--" + canvas.getHeight()
                + " width--" + canvas.getWidth());

        Rect rect = new Rect();
        view.getDrawingRect(rect);
        Log.e("====view Drawing Rect==", "height--" + rect.height() + " width--"
                + rect.width() + " Top--" + rect.top + "  Left--" + rect.left
                + " scrollx--" + view.getScrollX() + " scrollY--"
                + view.getScrollY());

        view.getWindowVisibleDisplayFrame(rect);
        Log.e("====view WindowVisible rect==", "height--" + rect.height()
                + " width--" + rect.width() + " Top--" + rect.top + "  Left--"
                + rect.left);
    }

    /**
     * Builds a new Drawable from the source's ConstantState, so the copy starts from the same
     * shared state.
     */
    public static Drawable cloneDrawable(Drawable d) {
        Drawable.ConstantState state = d.getConstantState();
        return state.newDrawable();
    }

    /**
     * Returns the top edge of the visible window frame, which is the height above the app window
     * such as the status bar, not the activity's own height.
     */
    public static int activityHeight(Activity act) {
        Rect frame = new Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static Rect activityRect(Activity act) {
        Rect frame = new Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame;
    }

    public static ViewGroup activityGetContentViewGroup(Activity act) {
        ViewGroup ret = (ViewGroup) activityGetContentView(act);
        v(ret, "content view  count:" + ret.getChildCount());
        return ret;
    }

    /**
     * Walks two levels down from the decor view, taking child 0 of the decor and then child 0 of
     * that, and casts each level to ViewGroup. The result depends on the window's view layout and
     * on layout having happened for the sizes logged.
     */
    public static View activityGetContentView(Activity act) {

        ViewGroup dv = (ViewGroup) act.getWindow().getDecorView();
        v(dv, "DecorView  count:" + dv.getChildCount() + "  w="
                + dv.getWidth() + "  h=" + dv.getHeight());
        ViewGroup pv = (ViewGroup) dv.getChildAt(0);
        v(pv, "parent  count:" + pv.getChildCount());
        View ret = pv.getChildAt(0);
        v(ret, "" + ret + "  w=" + ret.getWidth() + "  h="
                + ret.getHeight());
        return ret;
    }

    /**
     * Returns "" only when the package lookup fails. A key absent from the meta-data, or no
     * meta-data at all, returns null.
     */
    public static String getMetaData(Context context, String key) {
        String ret = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            ret = appInfo.metaData == null ? null : appInfo.metaData.getString(key);
            if (Tools.DEBUG)
                Tools.e(context, "getMetaData key:" + key + " value:" + ret);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String phoneInfo() {
        String str = "Product: " + Build.PRODUCT;
        str += ", CPU_ABI: " + Build.CPU_ABI;
        str += ", TAGS: " + Build.TAGS;
        // The BASE entry is written as the constant text 1, not read from Build.
        str += ", VERSION_CODES.BASE: 1";
        str += ", MODEL: " + Build.MODEL;
        str += ", SDK: " + Build.VERSION.SDK;
        str += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
        str += ", DEVICE: " + Build.DEVICE;
        str += ", DISPLAY: " + Build.DISPLAY;
        str += ", BRAND: " + Build.BRAND;
        str += ", BOARD: " + Build.BOARD;
        str += ", FINGERPRINT: " + Build.FINGERPRINT;
        str += ", ID: " + Build.ID;
        str += ", MANUFACTURER: " + Build.MANUFACTURER;
        str += ", USER: " + Build.USER;

        if (Tools.DEBUG)
            Tools.e("Tools", "phoneInfo(): " + str);

        return str;
    }

    public static String newWebViewUa(Context context) {
        WebView webview = new WebView(context);
        webview.layout(0, 0, 0, 0);
        return webview.getSettings().getUserAgentString();
    }

    /**
     * Joins a fixed set of Build fields and truncates the result to its first 99 characters.
     */
    public static String simpleUaInfo() {
        StringBuffer sb = new StringBuffer(128);
        sb.append("Product: ").append(Build.PRODUCT);
        sb.append(", CPU_ABI: ").append(Build.CPU_ABI);
        sb.append(", MODEL: ").append(Build.MODEL);
        sb.append(", VERSION.RELEASE: ").append(Build.VERSION.RELEASE);
        sb.append(", DEVICE: ").append(Build.DEVICE);
        sb.append(", BRAND: ").append(Build.BRAND);
        sb.append(", ID: ").append(Build.ID);
        sb.append(", USER: " + Build.USER);

        String str = "";
        if (sb.length() > 99)
            str = sb.substring(0, 99);
        else
            str = sb.toString();

        if (Tools.DEBUG)
            Tools.e("Tools", "simpleUaInfo(): " + str);

        return str;
    }

    public static String valueString(Object s) {
        return (s != null) ? String.valueOf(s) : "";
    }

    /**
     * The words argument must be an int[]. Each int is cast to a char. A given buffer is cleared
     * and reused, so its earlier contents are lost.
     */
    public static String valueString(StringBuffer sb, Object words) {
        if (sb == null) {
            sb = new StringBuffer(64);
        } else {
            clearStringBuffer(sb);
        }
        int[] chars = (int[]) words;
        for (int i = 0; i < chars.length; i++) {
            sb.append((char) chars[i]);
        }
        return sb.toString();
    }

    public static void clearStringBuffer(StringBuffer sb) {
        sb.delete(0, sb.length());
    }

    public static void v(Object source, Object message) {
        log(LOGV, source, message);
    }

    public static void e(Object source, Object message) {
        log(LOGE, source, message);
    }

    public static void d(Object source, Object message) {
        log(LOGD, source, message);

    }

    /**
     * Logs the message min(1000, repeat - 1) + 1 times. For example, repeat 3 gives loop 2 and
     * three calls, while a very large repeat is capped at 1001 calls and repeat 0 or less logs
     * nothing.
     */
    public static void e(Object source, Object message, int repeat) {
        int loop = Math.min(1000, repeat - 1);
        for (int i = loop; i >= 0; i--) {
            e(source, message);
        }
    }

    static void log(byte level, Object source, Object message) {
        if (Tools.DEBUG) {
            String msg = (null != message) ? message.toString() : "null";

            switch (level) {
                case LOGV:
                    Log.v(getLogTag(source), msg);
                    break;
                case LOGD:
                    Log.d(getLogTag(source), msg);
                    break;
                case LOGE:
                    Log.e(getLogTag(source), msg);
                    break;
                default:
                    Log.v(getLogTag(source), msg);
                    break;
            }
        }
    }

    /**
     * Activities are tagged by their local class name, strings are used as given, null becomes
     * "null", and any other object is tagged by its simple class name.
     */
    public static String getLogTag(Object source) {
        String ret;
        if (source == null) {
            ret = "null";
        } else if (source instanceof Activity) {
            ret = ((Activity) source).getLocalClassName();
        } else if (source instanceof String) {
            ret = source.toString();
        } else {
            ret = source.getClass().getSimpleName();
        }
        return ret;
    }

    /**
     * Both BRAND and MANUFACTURER must equal "huawei", ignoring case.
     */
    public static boolean isHuaWeiMobile() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        boolean ret = false;

        // MANUFACTURER is compared ignoring case. BRAND is upper-cased and compared to "HUAWEI",
        // which also ignores case.
        if (manufacturer.equalsIgnoreCase("huawei")
                && brand.toUpperCase().equals("HUAWEI")) {
            ret = true;

        }

        return ret;
    }

    // 地球半径为（km）
    private static final double EARTH_RADIUS = 6378.137;

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    // 纬度1，经度1，纬度2，经度2 （经度和纬度都是角度值）
    // 返回地球上两点之间的实际距离，单位为：公里
    private static double calDistanceFromGoogle(double lat1, double lng1,
                                                double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s;
    }

    /**
     * Returns metres, computed by Location.distanceBetween, not kilometres as from the haversine
     * helper.
     */
    public static double getDistance(double lat1, double lon1, double lat2,
                                     double lon2) {
        return calDistanceFromLocation(lat1, lon1, lat2, lon2);
    }

    /**
     * 根据两个位置的经纬度，来计算两地的实际距离，单位为米
     */
    private static double calDistanceFromLocation(double lat1, double lng1,
                                                  double lat2, double lng2) {

        // distanceBetween writes the distance into results[0] and the bearings into further slots
        // only when the array is longer, so one slot is enough.
        float[] results = new float[] { 0 };
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);

        return results[0];
    }

    /**
     * Builds two Location objects with placeholder provider names and measures between them, in
     * metres.
     */
    private static double calDistanceFromLocation2(double lat1, double lng1,
                                                   double lat2, double lng2) {
        Location locA = new Location("1");
        locA.setLatitude(lat1);
        locA.setLongitude(lng1);

        Location locB = new Location("2");
        locB.setLatitude(lat2);
        locB.setLongitude(lng2);

        return locB.distanceTo(locA);
    }

    /**
     * Strict bound on the absolute value. For example, withIn(-5, 5) is false and withIn(4, 5) is
     * true.
     */
    public static boolean withIn(int value, int range){
    	return (Math.abs(value) < range);
    }


    /**
     * Opens a file in the app's private storage. The caller must close the stream.
     */
    public static InputStream readFile(Context context, String fname) throws FileNotFoundException{
        return context.openFileInput(fname);
    }

    /**
     * Overwrites the private file, since MODE_PRIVATE does not append. Returns true only when both
     * the write and the close succeed, and failures are logged rather than thrown.
     */
    public static boolean saveFile(Context context, String fname, byte[] data){
        boolean ret = false;
        try {
            OutputStream os = context.openFileOutput(fname, Context.MODE_PRIVATE);
            try {
                os.write(data);
            } finally {
                os.close();
            }
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getMimeType(String extension){
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Guesses the type from the name's extension only, without reading any content.
     */
    public static String getMimeTypeUrl(String url){
        return URLConnection.guessContentTypeFromName(url);
    }

    public static String valueS(Object s) {
        return (s != null) ? String.valueOf(s) : "";
    }

    /**
     * 修复路径：去除连续出现的 ’/‘, 得到一个路径是正常的路径
     */
    public static String fixSlashes(String origPath) {
        boolean lastWasSlash = false;
        char[] newPath = origPath.toCharArray();
        int length = newPath.length;
        int newLength = 0;
        for (int i = 0; i < length; ++i) {
            char ch = newPath[i];
            if (ch == '/') {
                if (!lastWasSlash) {
                    newPath[newLength++] = File.separatorChar;
                    lastWasSlash = true;
                }
            } else {
                newPath[newLength++] = ch;
                lastWasSlash = false;
            }
        }
        if (lastWasSlash && newLength > 1) {
            newLength--;
        }
        return newLength != length ? new String(newPath, 0, newLength)
                : origPath;
    }

    public static boolean SDCardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static long getSDCardFreeSpace() {
        long freeSpace = -1;
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        // Both values are longs, so the product cannot overflow an int.
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        freeSpace = availCount * blockSize;
        return freeSpace;
    }

}
