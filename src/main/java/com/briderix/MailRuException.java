/*
 * Carries an API error code, message and request url; the captcha fields stay unset here.
 */
package com.briderix;

public class MailRuException extends Exception {
    public int error_code;
    public String captcha_img;
    public String captcha_sid;
    public String url;

    MailRuException(int error_code, String error_msg, String url) {
        super(error_msg);
        this.error_code = error_code;
        this.url = url;
    }
}
