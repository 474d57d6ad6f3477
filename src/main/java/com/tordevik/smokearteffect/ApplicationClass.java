package com.tordevik.smokearteffect;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.io.File;

import app.common.PremiumFacade;

import qe.c_2;
import qe.d_2;
import qe.e_2;

import re.g_2;

/**
 * Holds three shared display option sets, built once in onCreate. They stay null until onCreate
 * has run, and in any process other than the main one.
 */
public class ApplicationClass extends Application {
    private static c_2 defaultOptions;
    private static c_2 thumbnailOptions;
    private static c_2 placeholderOptions;

    public static c_2 getDefaultOptions() {
        return defaultOptions;
    }

    public static c_2 getThumbnailOptions() {
        return thumbnailOptions;
    }

    public static c_2 getPlaceholderOptions() {
        return placeholderOptions;
    }

    public static void initImageLoader(Context context) {
        // getDir creates this private directory if it is missing. It is then handed to the loader
        // config below.
        File cacheDir = new ContextWrapper(context).getDir("image_loader", MODE_PRIVATE);
        e_2 config = new e_2.b_2(context)
                .C(3)
                .B(3)
                .u()
                .A(g_2.FIFO)
                .z(new pe.b_2(100 * 1024 * 1024))
                .v(new le.b_2(cacheDir))
                .x(new ve.a_2(context))
                .w(new te.a_2(false))
                .t();
        d_2.i().j(config);
        ze.c_2.g(false);
        ze.c_2.h(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup is only done in the main process.
        if (!PremiumFacade.isMainProcess(this)) {
            return;
        }
        PremiumFacade.initPremiumHelper(this);
        defaultOptions = new c_2.b_2()
                .A(true)
                .C(R.drawable.univarsal_loader_square)
                .B(R.drawable.univarsal_loader_square)
                .v(true)
                .w(true)
                .t(Bitmap.Config.RGB_565)
                .u();
        thumbnailOptions = new c_2.b_2()
                .y(new ue.b_2(300))
                .A(true)
                .w(true)
                .t(Bitmap.Config.RGB_565)
                .z(re.d_2.IN_SAMPLE_POWER_OF_2)
                .u();
        placeholderOptions = new c_2.b_2()
                .D(new ColorDrawable(Color.LTGRAY))
                .A(true)
                .w(true)
                .t(Bitmap.Config.RGB_565)
                .z(re.d_2.EXACTLY)
                .u();
        // Runs last, after all three option sets exist.
        initImageLoader(getApplicationContext());
    }
}
