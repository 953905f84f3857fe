/*
 * Static helpers for the image package. They convert dp and sp to pixels, look up screen size and
 * status-bar height, check SDK versions, convert HSV to RGB, size bitmaps, and write images under
 * the shared Pictures directory. The screen and status-bar lookups cache their first answer in
 * static fields for the rest of the process. createImageFile calls getAlbumDir, which calls
 * getPicturesDir, and scanMediaFile asks the media scanner to index a saved file.
 */
package cool.writeon.lovely.image;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import org.apache.commons.lang3.StringUtils;

import cool.writeon.lovely.storage.FileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static void blockTouches(ViewGroup v) {
        TouchConsumer tc = new TouchConsumer();
        v.setOnTouchListener(tc);
        // Covers the group itself and its direct children that are ViewGroups; grandchildren and
        // leaf views keep their own listeners.
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup)
                child.setOnTouchListener(tc);
        }
    }

    /**
     * @param ctx 上下文
     *
     * @return 返回dip像素对应的屏幕像素
     */
    public static int dpToPx(Context ctx, float dip) {
        Resources r = ctx.getResources();
        // Scales by densityDpi over 160 and truncates. For example, densityDpi 480 and 10 dip give
        // 480 * 10 / 160 = 30 px.
        return (int) (r.getDisplayMetrics().densityDpi * dip / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * @param ctx 上下文
     *
     * @return 返回最小屏幕宽度(dp)
     */
    public static float getSmallestScreenWidthDp(Context ctx) {

        Configuration con = ctx.getResources().getConfiguration();
        int widthDP = con.screenWidthDp;
        int smallestScreenWidthDp = con.smallestScreenWidthDp;
        Logger.info("NUtils", "NUtils screenWidthDp = " + widthDP + " smallestScreenWidthDp" + smallestScreenWidthDp);
        return smallestScreenWidthDp;
    }

    /**
     * @param ctx 上下文
     *
     * @return 返回sp像素对应的屏幕像素
     */
    public static int spToPx(Context ctx, float sp) {
        Resources r = ctx.getResources();
        // scaledDensity includes the user's font scale; the result is truncated, so 3.0 * 14.5 =
        // 43.5 becomes 43.
        return (int) (r.getDisplayMetrics().scaledDensity * sp);
    }

    /**
     * -1 means not yet looked up; after the first call the value stays fixed for the process.
     */
    private static int statusBarHeight = -1;

    public static int getStatusBarHeight(Context context){

        if(statusBarHeight == -1){
            try{
                // Set to 0 before the lookup, so a missing resource or an exception caches 0 and
                // the lookup is not retried.
                statusBarHeight = 0;
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
            }catch (Exception e){}
        }

        return statusBarHeight;
    }


    @TargetApi(VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapSize(Bitmap bitmap) {
        // getByteCount needs API 12; older systems use bytes per row times height, which gives the
        // same total.
        if (hasHoneycombMr1()) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * hsv To color
     */
    public static int hsvToColor(float hsv[]) {
        // All three components are expected in 0..1. For example, h=0.5, s=1, v=1 gives h*6=3,
        // i=3, f=0, p=0, q=255, so case 3 yields rgb(0,255,255).
        double r, g, b;
        double h = hsv[0];
        double s = hsv[1];
        double v = hsv[2];

        if (s > 0) {
            // A hue of 1 wraps to 0, so h*6 stays below 6 and i falls in 0..5 for hues in 0..1.
            h = h >= 1 ? 0 : h;
            h = h * 6;
            double f;
            double p, q, t, i;
            i = Math.floor(h);
            f = h - Math.floor(h);
            p = Math.round(255 * v * (1 - s));
            q = Math.round(255 * v * (1 - (s * f)));
            t = Math.round((1 - (s * (1 - f))) * (255 * v));
            switch ((int) i) {
                case 0:
                    r = v * 255;
                    g = t;
                    b = p;
                    break;
                case 1:
                    r = q;
                    g = v * 255;
                    b = p;
                    break;
                case 2:
                    r = p;
                    g = v * 255;
                    b = t;
                    break;
                case 3:
                    r = p;
                    g = q;
                    b = v * 255;
                    break;
                case 4:
                    r = t;
                    g = p;
                    b = v * 255;
                    break;
                case 5:
                    r = v * 255;
                    g = p;
                    b = q;
                    break;
                default:
                    r = 0;
                    g = 0;
                    b = q;
                    break;
            }
            return Color.rgb((int) Math.round(r), (int) Math.round(g), (int) Math.round(b));
        } else {
            int a = (int) Math.round(v * 255);
            return Color.rgb(a, a, a);
        }
    }

    /**
     * 将Bitmap 转换成文件
     * 保存文件
     * @return 保存成功返回文件，否则返回 null
     */
    public static File saveBitmap(Bitmap bm, String fileName, Bitmap.CompressFormat format, int quality) {

        File file = null;
        if(bm != null) {
            FileOutputStream out = null;
            try {
                File target = new File(fileName);
                File parent = target.getParentFile();
                // Returns null when the parent directory is missing and
                // FileManager.ensureDirectory cannot create it.
                if(!parent.exists() && !FileManager.ensureDirectory(parent)) {
                    return file;
                }

                out = new FileOutputStream(target);
                boolean compressed = bm.compress(format, quality, out);
                out.flush();
                out.close();

                // Returns null if compress reports failure, even though the file may already exist
                // on disk.
                return compressed ? target : file;
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }finally {
                try {
                    if(out != null) {
                        out.close();
                    }
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    static Boolean isSmallScreenCache;
    static Boolean isLargeScreenCache;

    /* smallestScreenWidthDp < 600dp */
    public static boolean isSmallScreen(Context context){
        // Cached on the first call for the life of the process; a later configuration change is
        // not read again.
        if(isSmallScreenCache == null) {
            isSmallScreenCache = Utils.getSmallestScreenWidthDp(context) < 600;
        }
        return isSmallScreenCache;
    }
    /* smallestScreenWidthDp >= 600dp */
    public static boolean isLargeScreen(Context context){
        if(isLargeScreenCache == null) {
            isLargeScreenCache = Utils.getSmallestScreenWidthDp(context) >= 600;
        }
        return isLargeScreenCache;
    };

    public static boolean hasHoneycombMr1() {
        return VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB_MR1;
    }

    @TargetApi(VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View view, Drawable drawable) {
        if (hasJellyBean()) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static boolean hasJellyBean() {
        return VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitKat() {
        return VERSION.SDK_INT >= VERSION_CODES.KITKAT;
    }

    public static File getPicturesDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }

    public static File getAlbumDir(String albumName) {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = getPicturesDir(albumName);
            if (storageDir != null) {
                // mkdirs returns false both when creation fails and when the directory already
                // exists, so the exists check separates the two cases.
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()) {
                        Logger.info("getAlbumDir", "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
            // storageDir stays null here, so callers get null when storage is not mounted.
            Logger.error("getAlbumDir", "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    @SuppressLint("SimpleDateFormat")
    public static File createImageFile(String albumName, String fileName) throws IOException {

        File image;
        File albumF = Utils.getAlbumDir(albumName);

        if (StringUtils.isNotEmpty(fileName)) {
            image = new File(albumF, fileName + ".png");
        }
        else {
            // Without a name, the file is called IMG_ followed by the current time in
            // yyyyMMdd_HHmmss form, with a .png suffix.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "IMG_" + timeStamp + ".png";
            image = new File(albumF, imageFileName);
        }

        // The boolean result is ignored, so an existing file of that name is returned as it is.
        image.createNewFile();

        return image;
    }

    public static void scanMediaFile(String path, Context context) {
        // Broadcasts the file Uri so the media scanner indexes the file and it appears in media
        // queries.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileURI = Uri.fromFile(new File(path));
        scanIntent.setData(fileURI);
        context.sendBroadcast(scanIntent);
    }
}
