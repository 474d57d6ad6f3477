// Stand-in for the premium/ads SDK's configuration (com.telriro.premiumhelper), written from this
// app's calls in app.common.PremiumFacade; the real library can't be had.
package com.telriro.premiumhelper.configuration.appconfig;

import android.app.Application;

public class PremiumHelperConfiguration {
    public final Application application;
    public final boolean first;
    public final boolean second;

    private PremiumHelperConfiguration(Application application, boolean first, boolean second) {
        this.application = application;
        this.first = first;
        this.second = second;
    }

    /** Builder: {@code new a_2(app, flag).b(flag).a()}. */
    public static class a_2 {
        private final Application application;
        private final boolean first;
        private boolean second;

        public a_2(Application application, boolean first) {
            this.application = application;
            this.first = first;
        }

        public a_2 b(boolean value) {
            second = value;
            return this;
        }

        public PremiumHelperConfiguration a() {
            return new PremiumHelperConfiguration(application, first, second);
        }
    }
}
