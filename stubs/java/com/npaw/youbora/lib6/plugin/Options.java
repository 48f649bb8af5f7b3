// Stand-in for the analytics client's Options: the account the views are reported under.
package com.npaw.youbora.lib6.plugin;

public class Options {
    private String accountCode = "";

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }
}
