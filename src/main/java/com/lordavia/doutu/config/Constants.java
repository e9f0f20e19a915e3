/*
 * Holds DEFAULT_PREFIX, a public static prefix string that is not final.
 */
package com.lordavia.doutu.config;

public final class Constants {
    public static String DEFAULT_PREFIX = "PRE_DEFAULT";
}
