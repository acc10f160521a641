/*
 * A saved invoice: title, content type, class, mailing address and zip code, plus the taxpayer
 * number and the company address, phone, bank and account. It implements Serializable so an
 * instance can travel in an Intent extra, and the receiving screen gets a copy. Any field added
 * later must itself be serializable; every field here is an int or a String. userId,
 * invoiceTypeStr and invoiceClassStr can be set but have no getter.
 */
package cn.zenbebex.android.bean;

import java.io.Serializable;

/**
 * A saved invoice title and mailing address (常用发票). Passed to AddInvoiceActivity as a
 * Serializable extra.
 */
public class InvoiceBean implements Serializable {

    /**
     * Fixed so the serialized form keeps one version id. Changing it makes instances serialized
     * under the old id fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private String invoiceHead; // 发票抬头
    /**
     * An int, so it reads 0 when never set, which lies outside 1-4 and marks the value as unset.
     */
    private int invoiceType; // 发票内容 1-4
    private String invoiceTypeStr;
    /**
     * Also defaults to 0, which is neither of the two listed classes, until a setter runs.
     */
    private int invoiceClass; // 2 普通发票, 1 增值税专用发票
    private String invoiceClassStr;
    private String invoiceAdress; // 邮寄地址
    private String invoiceZipCode; // 邮政编码
    private String taxpayerID; // 纳税人识别号
    private String compAdd;
    private String compTel;
    private String compBank;
    private String compAccount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getInvoiceHead() {
        return invoiceHead;
    }

    public void setInvoiceHead(String invoiceHead) {
        this.invoiceHead = invoiceHead;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setInvoiceTypeStr(String invoiceTypeStr) {
        this.invoiceTypeStr = invoiceTypeStr;
    }

    public int getInvoiceClass() {
        return invoiceClass;
    }

    public void setInvoiceClass(int invoiceClass) {
        this.invoiceClass = invoiceClass;
    }

    public void setInvoiceClassStr(String invoiceClassStr) {
        this.invoiceClassStr = invoiceClassStr;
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
}
