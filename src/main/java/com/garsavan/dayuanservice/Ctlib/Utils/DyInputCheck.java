/*
 * Length and prefix checks for phone numbers, verification codes and passwords, each returning 1
 * when valid or a negative code naming the failed rule. Only lengths and the first character are
 * checked, so the contents need not be digits, and a null argument throws.
 */
package com.garsavan.dayuanservice.Ctlib.Utils;

public class DyInputCheck {

    public static final int  RET_VALID_PHONE_NUMBER_OK = 1;
    public static final int  RET_VALID_PHONE_NUMBER_ERR_INPUT_NUM = -1;
    public static final int  RET_VALID_PHONE_NUMBER_ERR_HEAD = -2;

    public static final int  RET_VALID_VERIFY_CODE_OK = 1;
    public static final int  RET_VALID_VERIFY_CODE_ERR_INPUT_NUM = -1;

    public static final int  RET_VALID_PWD_OK = 1;
    public static final int  RET_VALID_PWD_ERR_INPUT_NUM = -1;

    /**
     * Plain holder pairing a numeric message id with its text, defaulting to 0 and an empty
     * string.
     */
    public static class retMsg{
        public int msgId = 0;
        public String msg = "";
    }

    public static int isPhoneNumberValid(String phoneNumber){
        int ret;
        // Needs exactly 11 characters: "12345678901" passes, "123" gives -1, and "23456789012"
        // passes the length test but fails the head check with -2.
        if(phoneNumber.length()!=11){
            ret = RET_VALID_PHONE_NUMBER_ERR_INPUT_NUM;
            return  ret;
        }
        if(!phoneNumber.substring(0, 1).equals("1")){
            ret = RET_VALID_PHONE_NUMBER_ERR_HEAD;
            return  ret;
        }
        ret = RET_VALID_PHONE_NUMBER_OK;
        return  ret;
    }

    public static int isVerifyCodeValid(String verifyCode){
        int ret;
        if(verifyCode.length()!=4){
            ret = RET_VALID_VERIFY_CODE_ERR_INPUT_NUM;
            return  ret;
        }
        ret = RET_VALID_VERIFY_CODE_OK;
        return ret;
    }

    public static int isPwdValid(String pwd){
        int ret;
        // Inclusive range 6..18: a 5-character password gives -1, while 6 and 18 characters give
        // 1.
        if(pwd.length() < 6 || pwd.length() > 18){
            ret = RET_VALID_PWD_ERR_INPUT_NUM;
            return ret;
        }
        ret = RET_VALID_PWD_OK;
        return ret;
    }

}
