/*
 * Sets up the application process: it measures the screen into public static fields, registers
 * Facebook ad test devices, starts the CMS library, configures the global ImageLoader and loads
 * settings. The screen measurement runs first in onCreate, so WIDTH, HEIGHT, inches and scale are
 * filled before any screen reads them. The static helpers read flags and colours from Constants,
 * where settings are stored as strings.
 */
package com.quavatec.flashlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.CMSMain;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quavatec.flashlight.helpers.Constants;
import com.quavatec.flashlight.parsers.SettingsParser;

public class UIApplication extends MultiDexApplication {




    /**
     * Screen size in pixels from the default display, set by getScreenSizeInInches.
     */
    public static float WIDTH;

    public static float HEIGHT;

    @Override
    public void onCreate() {
        super.onCreate();

        double sizeInInches = getScreenSizeInInches(getApplicationContext());

        screenInches = sizeInInches;

        AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
        AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
        AdSettings.addTestDevice("410280d2fe58bdb324d418d17bdab050");
        AdSettings.addTestDevice("537DB7B75D936D3B9309FC171CF732C6");
        AdSettings.addTestDevice("cb5f3cd797ff5887313100d20203cd6b");
        AdSettings.addTestDevice("6D9E6EB849C8D303D0213185952B70E4");

        AdSettings.addTestDevice("54a9990ced9aefa0083cb42516295dda");
        AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
        AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");

        AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
        AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
        AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");

        AdSettings.addTestDevice("fbbc6bef1e400b99fdaf3d1c206f7dae");
        AdSettings.addTestDevice("5BF96A65BCFF393EF379BD995A5C06D5");



        // Each CMS flag is true only when its string resource reads "YES", ignoring case.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));
        initImageLoader();
        loadSettings();




    }



    protected void loadSettings() {
        SettingsParser sp = new SettingsParser(getApplicationContext());
        try {
            sp.loadSettings();
        } catch (Exception e1) {
            e1.printStackTrace();

        }
    }



    private void initImageLoader() {
        // Images are cached on disk and scaled to the exact target size. RGB_565 uses 2 bytes per
        // pixel instead of 4, at the cost of alpha.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        // The weak memory cache lets the GC reclaim bitmaps. Denying multiple sizes keeps one
        // cached size per image URI.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory();

        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    public static  double screenInches;
    public static  double inches;
    public static float scale;

    /**
     * Returns the diagonal in inches, computed as the square root of the squared pixel sizes
     * divided by densityDpi. For example, 1080x1920 at 480 dpi gives 2.25 and 4 inches, and
     * sqrt(5.0625 + 16) ≈ 4.59. As side effects it sets inches, scale, WIDTH and HEIGHT.
     */
    public static double getScreenSizeInInches(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        double x = 0, y = 0;
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        x = Math.pow(wi, 2);
        y = Math.pow(hi, 2);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();


        // Computes the same diagonal again from the resources' display metrics; 1080x1920 at 480
        // dpi gives about 2203 / 480 ≈ 4.59.
        inches = Math.sqrt(metrics.widthPixels *metrics.widthPixels +metrics.heightPixels *metrics.heightPixels )/metrics.densityDpi;
        scale = metrics.density;

        // Enlarges scale on big screens: it doubles the density above 9 inches and multiplies it
        // by 1.5 above 6 inches. A 4.59-inch phone with density 3.0 keeps scale 3.0.
        if(inches > 9){
            scale*=2;
        }else if(inches > 6){
            scale*=1.5;
        }


        Display display = wm.getDefaultDisplay();
        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();



        return Math.sqrt(x + y);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }



    public static boolean checkForNative(String where) {
        // A missing key counts as enabled; otherwise only an exact, case-sensitive "YES" enables
        // it.
        if (Constants.getInstance().getValue(where)==null || Constants.getInstance().getValue(where).equals("YES")) {
            return true;
        } else {
            return false;
        }
    }

    public static int getNativeColor(Context context){

        int nativeColor = Color.WHITE;

        try {

            // "nativeTextColor" wins over "nativeAdsTextColor". A value that fails to parse is
            // swallowed by the catch, leaving white.
            if (Constants.getInstance().getValue("nativeTextColor") !=null) {

               nativeColor = (Color.parseColor("#" + Constants.getInstance().getValue("nativeTextColor")));

            }else if (Constants.getInstance().getValue("nativeAdsTextColor")!=null) {

                nativeColor = (Color.parseColor("#" + Constants.getInstance().getValue("nativeAdsTextColor")));
            }


        }catch (Exception e){

        }

        return nativeColor;

    }

    public static boolean isOnline(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means an active network exists and reports itself as connected.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());

    }
}
