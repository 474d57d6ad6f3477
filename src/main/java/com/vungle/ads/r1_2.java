/*
 * Holds two int resource identifiers, and the private constructor blocks instances.
 */
package com.vungle.ads;

public final class r1_2 {
    public static final int omid_session_client_v1_5_7 = 2131886090;

    public static final int omsdk_v1_5_7 = 2131886092;

    private r1_2() {
    }
}
