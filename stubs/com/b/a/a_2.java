// Stand-in for the analytics SDK's configuration (obfuscated name): accepts the channel and app key and records nothing.
package com.b.a;

public class a_2 {

    /** Channel. */
    public static void b(String channel) {
    }

    /** App key. */
    public static void a(String appKey) {
    }
}
