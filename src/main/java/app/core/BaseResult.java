/*
 * Holds the return code and message shared by server responses; handlers in this package treat
 * code 200 as success and may toast the message.
 */
package app.core;

/**
 * 网络请求的结果基类
 */
public class BaseResult {

    // 服务器返回码
    private int return_code;
    //服务的返回提示文字
    private String return_msg;

    public int getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }
}
