/*
 * Holds one payment request as a mutable bean. Every string field starts as an empty string rather
 * than null, roleLevel starts at 1 and price at 0. dkmHttp.SdkCreateOrder sends most fields as
 * form values, with the numbers turned into text, and SdkPay sends orderID; the setters accept
 * null without checks.
 */
package cc.sylerel.framework.bean;

/**
 * 支付参数
 */
public class AkPayParam {

    /**
     * Sent by SdkPay as order_id; SdkCreateOrder does not send it.
     */
    private String orderID = "";
    /**
     * Sent as cp_bill when the order is created.
     */
    private String cpBill = "";
    private String productId = "";
    private String productName = "";
    private String productDesc = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    /**
     * Sent as text, so level 1 goes out as "1".
     */
    private int roleLevel = 1;
    /**
     * Defaults to 0.0f and is sent as float text, so a price of 6 goes out as "6.0".
     */
    private float price;
    /**
     * Passed to the server unchanged as extension.
     */
    private String extension = "";

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getCpBill() {
        return cpBill;
    }

    public void setCpBill(String cpBill) {
        this.cpBill = cpBill;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
