package com.valmezo.itmooc.itmoocandroid.common.vo;

/**
 * The server's usual reply, {"result": ..., "message": ...}. result is "1" on success (Gson also
 * turns a JSON number into this String). A reply without the keys keeps result "0" and message "".
 */
public class AjaxRetrunVo {
    private String result = "0";  //结果
    private String message = "";  //消息

    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The message, so failure toasts that print the object show what the server said.
     */
    @Override
    public String toString() {
        return message;
    }
}
