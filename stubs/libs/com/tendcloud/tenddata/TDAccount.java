/*
 * Stand-in for TalkingData's account kinds (analytics that can't be had here).
 */
package com.tendcloud.tenddata;

public class TDAccount {

    public enum AccountType {
        REGISTERED
    }
}
