/*
 * Carries one invoice request as text: its order, status, type and class codes, the heading,
 * mailing address and zip code, the requesting user, the company's tax and bank details and two
 * money fields. All values are Strings with no parsing or validation, so codes such as status and
 * invoiceClass are compared as text by whoever reads them. Some fields, such as id, orderId and
 * userID, can only be set here.
 */
package cn.zenbebex.android.entity;

/**
 * An invoice the user asked for (我的发票).
 */
public class InvoiceEntity {

    private String id;
    private String orderId;
    private String status; // 0 未邮寄, 1 已邮寄, else 已取消
    private String invoiceType; // 1-4
    private String invoiceHead;
    private String invoiceAdress;
    private String invoiceZipCode;
    private String userID;
    private String invoiceClass; // 1 增值税专用发票, 2 普通发票
    /**
     * The taxpayer ID and the company address, phone, bank and account that follow form the
     * company block; this class stores them whatever invoiceClass holds.
     */
    private String taxpayerID;
    private String compAdd;
    private String compTel;
    private String compBank;
    private String compAccount;
    /**
     * invoicemoney and invoicemoneys are two separate money strings, each set on its own and never
     * derived from the other in this class.
     */
    private String invoicemoney;
    private String invoicemoneys;

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the raw code text, one of "1" to "4" per the field note; the setter does no range
     * check.
     */
    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceHead() {
        return invoiceHead;
    }

    public void setInvoiceHead(String invoiceHead) {
        this.invoiceHead = invoiceHead;
    }

    public String getInvoiceAdress() {
        return invoiceAdress;
    }

    public void setInvoiceAdress(String invoiceAdress) {
        this.invoiceAdress = invoiceAdress;
    }

    public String getInvoiceZipCode() {
        return invoiceZipCode;
    }

    public void setInvoiceZipCode(String invoiceZipCode) {
        this.invoiceZipCode = invoiceZipCode;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getInvoiceClass() {
        return invoiceClass;
    }

    public void setInvoiceClass(String invoiceClass) {
        this.invoiceClass = invoiceClass;
    }

    public String getTaxpayerID() {
        return taxpayerID;
    }

    public void setTaxpayerID(String taxpayerID) {
        this.taxpayerID = taxpayerID;
    }

    public String getCompAdd() {
        return compAdd;
    }

    public void setCompAdd(String compAdd) {
        this.compAdd = compAdd;
    }

    public String getCompTel() {
        return compTel;
    }

    public void setCompTel(String compTel) {
        this.compTel = compTel;
    }

    public String getCompBank() {
        return compBank;
    }

    public void setCompBank(String compBank) {
        this.compBank = compBank;
    }

    public String getCompAccount() {
        return compAccount;
    }

    public void setCompAccount(String compAccount) {
        this.compAccount = compAccount;
    }

    public void setInvoicemoney(String invoicemoney) {
        this.invoicemoney = invoicemoney;
    }

    public String getInvoicemoneys() {
        return invoicemoneys;
    }

    public void setInvoicemoneys(String invoicemoneys) {
        this.invoicemoneys = invoicemoneys;
    }
}
