/*
 * Holds one ledger line as text, as received: when it happened, whether money went out or came in,
 * the action behind it, the amount, the balance, and the IDs linking it to a ledger entry, an
 * order and a transaction. Every field is a String with a plain getter and setter, so nothing is
 * parsed or checked here.
 */
package cn.zenbebex.android.entity;

/**
 * A line of the account or cash-back ledger (账户流水).
 */
public class AccountWaterEntity {

    private String time; // yyyy-MM-dd HH:mm
    private String type; // 支出 / 收入
    private String action;
    /**
     * The amount is kept as a String, so callers must parse it before doing arithmetic; no number
     * format is enforced.
     */
    private String changeMoney;
    private String balance;
    private String waterId; // 流水号
    private String orderId;
    private String transId;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getChangeMoney() {
        return changeMoney;
    }

    public void setChangeMoney(String changeMoney) {
        this.changeMoney = changeMoney;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getWaterId() {
        return waterId;
    }

    public void setWaterId(String waterId) {
        this.waterId = waterId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }
}
