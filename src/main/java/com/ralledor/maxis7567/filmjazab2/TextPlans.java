/*
 * Holds shared text and link values as static fields that start empty, so any code in the process
 * reads whatever was last assigned.
 */
package com.ralledor.maxis7567.filmjazab2;

public class TextPlans {

    public static String daily_post_where_to_go = "";
    public static String daily_post_film_not_found = "";

    public static String shareAppText = "";
    public static String pricePackage = "";
    public static String pricePackageText = "";

    public static String telegramAccountUrl = "";
    public static String instaAccountUrl = "";
    public static String whatsappAccountUrl = "";
    public static String telegramSupportUrl = "";
}
