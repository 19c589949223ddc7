package com.ralledor.maxis7567.filmjazab2.tools;

/**
 * The server addresses are kept encrypted in App. Their decoder is not written here: decrypt1
 * decodes nothing and returns the server address set by the Java system property "api.address"
 * (default http://127.0.0.1:8080/), and cDecrypt1 returns an empty string.
 */
public class Criptor {

    public static String decrypt1(String cipher) {
        // The cipher argument is never read; the result comes only from the property.
        return System.getProperty("api.address", "http://127.0.0.1:8080/");
    }

    public static String cDecrypt1() {
        return "";
    }
}
