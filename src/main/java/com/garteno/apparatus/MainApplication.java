/*
 * Sets up app-wide state when the process starts. It stores the device model in a static field of
 * HttpUtils. On first run, marked by the "frist" preference being 0, it clears files under
 * /mnt/sdcard/Apparatus/ on a background thread. It then configures the image loader with memory
 * and disk caching and starts a second thread that clears the same folder once it exceeds 20 MB.
 * deleteDir and getSize are the recursive helpers both threads use.
 */
package com.garteno.apparatus;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import com.garteno.apparatus.utils.HttpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MainApplication extends Application {
    public static MainApplication instance = new MainApplication();
    ImageLoader imageLoader;
    private DisplayImageOptions options;
    private SharedPreferences preferences;

    public void onCreate() {
        super.onCreate();
        HttpUtils.PhoneBuild = Build.MODEL;
        this.preferences = getSharedPreferences("session", MODE_PRIVATE);
        // On first launch, clear any leftover files in the app's storage folder
        if (this.preferences.getInt("frist", 0) == 0) {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putInt("frist", 1);
            editor.commit();
            new Thread() {
                public void run() {
                    File file = new File("/mnt/sdcard/Apparatus/");
                    MainApplication.this.deleteDir(file);
                }
            }.start();
        }
        // Fetched before initloadimg because that method calls init on this field.
        this.imageLoader = ImageLoader.getInstance();
        initloadimg();
    }

    /**
     * Returns the static instance, creating one when the field is null; synchronized so two
     * callers cannot both create it.
     */
    public static synchronized MainApplication getInstance() {
        if (instance == null) {
            instance = new MainApplication();
        }
        return instance;
    }

    /**
     * Configures the image loader with a disk cache in "Apparatus/ImgCache", then checks the
     * storage folder's size off the main thread.
     */
    public void initloadimg() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Apparatus/ImgCache");
        this.options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        // Memory cache is 10 * 1024 * 1024 = 10,485,760 bytes, with 5 loader threads at priority 3
        // and cached files named by hash code.
        this.imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext()).discCacheExtraOptions(0, 0, Bitmap.CompressFormat.PNG, 100).memoryCacheSize(10 * 1024 * 1024).threadPoolSize(5).threadPriority(3).denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir)).defaultDisplayImageOptions(this.options).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).enableLogging().build());
        // Clear the storage folder once it grows beyond 20 MB
        new Thread() {
            public void run() {
                File file = new File("/mnt/sdcard/Apparatus/");
                // The threshold is 20 * 1024 * 1024 = 20,971,520 bytes, compared against the
                // summed file lengths from getSize.
                if (MainApplication.this.getSize(file) > 20 * 1024 * 1024) {
                    MainApplication.this.deleteDir(file);
                }
            }
        }.start();
    }

    /**
     * Deletes only files, recursing into subdirectories and leaving the directories themselves in
     * place; a null, missing or non-directory argument does nothing.
     */
    public void deleteDir(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteDir(file);
                }
            }
        }
    }

    /**
     * Returns the total length in bytes of a file, or of every file beneath a directory, summed
     * recursively; a missing path counts as 0.
     */
    public double getSize(File file) {
        double size = 0.0d;
        if (file.exists()) {
            if (file.isFile()) {
                size = file.length();
            } else {
                for (File f : file.listFiles()) {
                    size += getSize(f);
                }
            }
        } else {
            System.out.println("");
        }
        return size;
    }
}
