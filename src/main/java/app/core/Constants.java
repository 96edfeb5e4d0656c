/*
 * Holds global settings: a sandbox switch, the Alipay gateway and its public key. They are public
 * static and not final, so any code can change them at runtime.
 */
package app.core;

public class Constants {
    // 是否开启沙盒环境
    public static boolean sandboxEnabled = false;
    // 支付宝网关
    public static String alipayGateway = "https://mobilegw.alipay.com/mgw.htm";
    // 公钥
    public static String alipayPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";

}
