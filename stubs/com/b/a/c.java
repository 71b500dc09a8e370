// Stand-in for the analytics SDK's agent (obfuscated name): accepts every call and records nothing.
package com.b.a;

import android.content.Context;

import java.util.HashMap;

public class c {

    public static void a(boolean flag) {
    }

    public static void b(boolean flag) {
    }

    public static void c(boolean flag) {
    }

    /** Session start. */
    public static void c(Context context) {
    }

    /** Activity resume. */
    public static void b(Context context) {
    }

    /** Activity pause. */
    public static void a(Context context) {
    }

    /** Page start. */
    public static void a(String pageName) {
    }

    /** Page end. */
    public static void b(String pageName) {
    }

    public static void a(Context context, String eventId) {
    }

    public static void a(Context context, String eventId, HashMap<String, String> params) {
    }

    public static void a(Context context, String eventId, HashMap<String, String> params, int duration) {
    }
}
