// Stand-in for the in-app billing service, which can't be had here (see README): it answers "not paid".
// Only a test's own call to setPaid may change that.
package com.garrivia.chickenfree.stubs;

public final class Billing {

    private static boolean paid = false;

    public static boolean isPaid() {
        return paid;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }
}
