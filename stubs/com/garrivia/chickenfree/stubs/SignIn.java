// Stand-in for Google sign-in, which can't be had here (see README): it signs no one in and answers
// "not signed in". Only a test's own call to setEmail may change that.
package com.garrivia.chickenfree.stubs;

import android.app.Activity;

public final class SignIn {

    private static String email = "";

    public static void setEmail(String value) {
        email = value;
    }

    public static String getEmail() {
        return email;
    }

    public static boolean isSignedIn() {
        return !email.isEmpty();
    }

    public static boolean signInWithGoogle(Activity activity) {
        return isSignedIn();
    }

    public static void manageGoogleAccount(Activity activity) {
    }
}
