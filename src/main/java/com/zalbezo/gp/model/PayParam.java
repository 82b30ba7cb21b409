/*
 * Carries one payment order's fields as public strings, the amount included, with no checks or
 * conversion.
 */
package com.zalbezo.gp.model;

public class PayParam {
    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String googleSku;
    public String cpOrderId;
    public String ctext;
}
