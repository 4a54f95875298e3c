/*
 * Holds the server base address and the API path as static, non-final strings.
 */
package brivaza.androidAM.net;

/**服务器端参数*/
public final class ApiConfig {
    public static String BASE_URL = "https://api.vendor.example:443";

    public static String API_PATH = "/api5/";
}
