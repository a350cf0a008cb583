/*
 * Stand-in for the platform SDK's billing (pay) server. The SignInServer stand-in decodes each
 * packet with the project's code and hands the pay actions here; this class keeps the account's
 * balance, pay password, vouchers, bound bank cards and the cashier orders, and answers each pay
 * request in the fields the pay coders read. Every order it takes stays unpaid (status 0,
 * submitted) unless a test's own call marks it paid (setPaid / payAll). Pages the server would hand
 * out (provider pay pages, QR pages) are URLs on this stand-in.
 */
package com.baidu.platformsdk.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingServer {

    /** A cashier order as this server keeps it. */
    public static class Order {
        public final String serial;
        public final String cooperatorOrderSerial;
        public final String itemName;
        public final long amountCent;
        public final String payType;
        public final int action;
        public final String time;
        public boolean paid;

        Order(String serial, String cooperatorOrderSerial, String itemName, long amountCent, String payType,
              int action) {
            this.serial = serial;
            this.cooperatorOrderSerial = cooperatorOrderSerial;
            this.itemName = itemName;
            this.amountCent = amountCent;
            this.payType = payType;
            this.action = action;
            this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    /** Pay actions served here (the cloud-mode twins included). */
    private static final List<Integer> ACTIONS = Arrays.asList(300, 301, 303, 304, 305, 306, 307, 0x12e,
            350, 351, 354, 355, 357, 358, 359, 360, 361, 362, 363, 364, 365, 366, 367, 368, 369, 374, 376,
            379, 380, 381, 382, 383, 386, 400, 401, 402);

    public static final String SMS_CODE = "246810";

    /** The account balance (pay-password balance), the kubi coins and the 91 beans, in cents. */
    public long balanceCent = 10000;
    public long kubiCent = 5000;
    public long bean91Cent = 5000;
    /** The account's pay password; null when none is set. */
    public String payPassword = "135790";
    public boolean payAll;
    public final List<JSONObject> vouchers = new ArrayList<JSONObject>();
    public final List<JSONObject> bankCards = new ArrayList<JSONObject>();
    public final List<JSONObject> channels = new ArrayList<JSONObject>();
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** Each pay request served, "action json", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final String pageBase;
    private int nextSerial = 1;

    public BillingServer(String pageBase) {
        this.pageBase = pageBase;
        try {
            addChannel("KubiPay", "Kubi", "Kubi", "1", null);
            addChannel("Bean91Pay", "Bean91", "Bean91", "2", null);
            // AmountList: the card values, in yuan as the pay code reads them
            addChannel("RechargeCardPay", "RechargeCard", "RechargeCard", "3",
                    new JSONObject().put("BankID", "SZX").put("AmountList", "10,30,50,100")
                            .put("CardNoLengthLimit", "17").put("CardPswLengthLimit", "18"));
            addChannel("GameCardPay", "GameCard", "GameCard", "4",
                    new JSONObject().put("BankID", "JUNNET").put("AmountList", "10,30,50")
                            .put("Ratio", "1").put("CardNoLengthLimit", "16").put("CardPswLengthLimit", "16"));
            addChannel("QuickPay", "CreditCard", "CreditCard", "5",
                    new JSONObject().put("CardNoLengthLimit", "16").put("CardValidLengthLimit", "4")
                            .put("CardChecksumLengthLimit", "3"));
            addChannel("YiBaoCashCardPay", "YiBaoCashCard", "YiBaoCashCard", "6",
                    new JSONObject().put("CardNoLengthLimit", "16,19"));
            addChannel("Mo9Pay", "Mo9Credit", "Mo9Credit", "7", null);
            addChannel("TencentPay", "TencentWap", "TencentWap", "8", null);
            addChannel("AliPay", "AliKuai", "AliKuai", "9", null);
            addChannel("QQWalletPay", "QQWallet", "QQWallet", "10", null);
            addChannel("WeixinWallet", "WeixinWallet", "WeixinWallet", "11", null);
            addChannel("WeixinQr", "WeixinQr", "WeixinQr", "12", null);
            addChannel("AliQrPay", "AliQrPay", "AliQrPay", "13", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean serves(int action) {
        return ACTIONS.contains(action);
    }

    /** A channel the cashier lists: its group id, its one option's id, and option fields. */
    public void addChannel(String groupId, String name, String optionId, String payId, JSONObject extra)
            throws Exception {
        JSONObject option = extra == null ? new JSONObject() : extra;
        option.put("ID", optionId).put("Name", name).put("PayID", payId).put("PayType", name)
                .put("AmountLimit", "1,500000").put("QueryTime", "30");
        channels.add(new JSONObject().put("ID", groupId).put("Name", name)
                .put("Channel", new JSONArray().put(option)));
    }

    /** A voucher the account holds: type 2 is a balance voucher, 1 an original one. */
    public void addVoucher(double faceValueYuan, int type, String ableUser) throws Exception {
        vouchers.add(new JSONObject().put("VouchersMoney", faceValueYuan).put("ExpireTime", "2099-12-31")
                .put("ActionInfo", "voucher-" + (vouchers.size() + 1)).put("VoucherType", type)
                .put("AbleUser", ableUser).put("VoucherName", "voucher").put("RebateType", 0));
    }

    public void addBankCard(String bindId, String last, String bank) throws Exception {
        bankCards.add(new JSONObject().put("BindId", bindId).put("CardLast", last).put("CardName", bank));
    }

    /** Marks one order paid (a test's own call). */
    public synchronized void setPaid(String serial) {
        Order order = orders.get(serial);
        if (order != null) {
            order.paid = true;
        }
    }

    public synchronized Order lastOrder() {
        Order last = null;
        for (Order order : orders.values()) {
            last = order;
        }
        return last;
    }

    public synchronized JSONObject answer(int action, JSONObject request) throws Exception {
        requests.add(action + " " + request);
        switch (action) {
            case 300:
            case 400:
                return ok().put("PaymentChannel", new JSONArray(channels));
            case 301:
            case 401:
                return balance(request.optInt("BalanceType"));
            case 306:
            case 368:
                payPassword = request.optString("PayPassword");
                return ok();
            case 307:
                return passwordMatches(request) ? ok() : fail(1001, "wrong pay password");
            case 350:
            case 365:
            case 366:
            case 376:
                return balancePay(action, request);
            case 369:
                return ok().put("CashOrderSerial", newOrder(action, request).serial);
            case 351:
                return pageOrder(action, request, "Parameter");
            case 354:
            case 355:
                return pageOrder(action, request, "JumpURL");
            case 386:
            case 402:
                return pageOrder(action, request, "Parameter").put("UpgradeUrl", "").put("UpgradeVersion", 0);
            case 361:
            case 362:
            case 367:
                return ok().put("CashOrderSerial", newOrder(action, request).serial);
            case 357:
                return ok().put("CardList", new JSONArray(bankCards));
            case 358:
            case 359:
            case 379:
            case 380:
                return ok().put("SmsConfirm", "1").put("CashOrderSerial", newOrder(action, request).serial)
                        .put("BankOrderSerial", "B" + nextSerial);
            case 363:
            case 382:
                return ok();
            case 360:
            case 381:
                return SMS_CODE.equals(request.optString("ValidateCode")) ? ok() : fail(1002, "wrong SMS code");
            case 364:
            case 383:
                return unbind(request.optString("BindId"));
            case 304:
            case 305:
                return orderStatus(request);
            case 303:
            case 0x12e:
                return history(action);
            case 374:
            default:
                return fail(1, "action " + action + " has nothing to answer");
        }
    }

    private JSONObject balance(int balanceType) throws Exception {
        long money = balanceType == 1 ? kubiCent : balanceType == 2 ? bean91Cent : balanceCent;
        JSONObject reply = ok().put("AccountMoney", yuan(money)).put("VoucherIsSupFloat", 0)
                .put("KudianSupFloat", 1);
        if (!vouchers.isEmpty()) {
            reply.put("VouchersList", new JSONArray(vouchers));
        }
        boolean set = payPassword != null;
        if (balanceType == 0) {
            reply.put("PayPasswordSet", set ? "1" : "0");
        } else {
            reply.put("PayPasswordSet", set ? "2" : "0");
        }
        return reply;
    }

    private boolean passwordMatches(JSONObject request) {
        return payPassword == null || payPassword.equals(request.optString("PayPassword"));
    }

    /** Pay from the balance: refused when the balance is short or a given pay password is wrong. */
    private JSONObject balancePay(int action, JSONObject request) throws Exception {
        if (request.has("PayPassword") && !passwordMatches(request)) {
            return fail(1001, "wrong pay password");
        }
        long amount = request.optLong("BankAmount");
        if (amount <= 0) {
            amount = request.optLong("TotalAmount");
        }
        long money = action == 376 ? kubiCent : action == 350 ? bean91Cent : balanceCent;
        if (amount > money) {
            return fail(1003, "balance too low");
        }
        Order order = newOrder(action, request);
        return ok().put("CashOrderSerial", order.serial).put("AccountMoney", yuan(money));
    }

    private JSONObject pageOrder(int action, JSONObject request, String key) throws Exception {
        Order order = newOrder(action, request);
        return ok().put("CashOrderSerial", order.serial).put(key, pageBase + "/pay/" + order.serial);
    }

    private JSONObject unbind(String bindId) throws Exception {
        for (int i = 0; i < bankCards.size(); i++) {
            if (bankCards.get(i).optString("BindId").equals(bindId)) {
                bankCards.remove(i);
                return ok();
            }
        }
        return fail(1004, "no such card");
    }

    private JSONObject orderStatus(JSONObject request) throws Exception {
        Order order = orders.get(request.optString("CashOrderSerial"));
        if (order == null) {
            for (Order o : orders.values()) {
                if (o.cooperatorOrderSerial.equals(request.optString("CooperatorOrderSerial"))) {
                    order = o;
                }
            }
        }
        if (order == null) {
            return fail(1005, "no such order");
        }
        boolean paid = payAll || order.paid;
        return ok().put("CashOrderSerial", order.serial).put("CooperatorOrderSerial", order.cooperatorOrderSerial)
                .put("OrderMoney", yuan(order.amountCent)).put("OrderStatus", paid ? "1" : "0")
                .put("StatusMsg", paid ? "paid" : "submitted, not paid");
    }

    private JSONObject history(int action) throws Exception {
        JSONArray list = new JSONArray();
        for (Order order : orders.values()) {
            boolean paid = payAll || order.paid;
            if (action == 303) {
                list.put(new JSONObject().put("AppName", "game").put("OrderType", "1")
                        .put("CashOrderSerial", order.serial).put("ItemName", order.itemName)
                        .put("Amount", yuan(order.amountCent)).put("StartDateTime", order.time)
                        .put("OrderStatus", paid ? "1" : "0").put("StateMsg", paid ? "paid" : "not paid")
                        .put("PayName", order.payType).put("VoucherOutMoney", "0"));
            } else {
                list.put(new JSONObject().put("OrderType", 1).put("OrderSerial", order.serial)
                        .put("Amount", yuan(order.amountCent)).put("StartDateTime", order.time)
                        .put("Channel", order.payType).put("OrderMoney", yuan(order.amountCent))
                        .put("ItemName", order.itemName));
            }
        }
        return ok().put("TotalPage", 1).put("OrderList", list);
    }

    private Order newOrder(int action, JSONObject request) {
        String serial = "C" + (1000 + nextSerial++);
        long amount = request.optLong("BankAmount");
        if (amount <= 0) {
            amount = request.optLong("TotalAmount");
        }
        Order order = new Order(serial, request.optString("CooperatorOrderSerial"),
                request.optString("MerchandiseName"), amount, request.optString("PayType", "balance"), action);
        orders.put(serial, order);
        return order;
    }

    private static String yuan(long cent) {
        return String.format("%d.%02d", cent / 100, cent % 100);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ResultCode", "0");
    }

    private static JSONObject fail(int code, String desc) throws Exception {
        return new JSONObject().put("ResultCode", String.valueOf(code)).put("Result", desc);
    }
}
