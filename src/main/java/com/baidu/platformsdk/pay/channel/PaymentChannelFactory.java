/*
 * Turns a server JSON response into PayChannel objects, each holding a list of ChannelOption
 * entries. parseChannels walks the PaymentChannel array and uses each entry's ID to pick a parser
 * from the static parsers registry. It then calls createChannel, which reads the channel-level
 * fields and hands every element of its Channel array to parseOption. parseOption fills the fields
 * common to all options through readCommonFields, then calls the subclass's parseTyped, which
 * accepts only the option IDs it knows and attaches a typed extra and a url key. Most missing or
 * malformed fields drop only the option or channel concerned, with a warning logged. The static
 * helpers at the bottom turn comma-separated strings into sorted number lists or a min/max amount
 * range.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardInfo;
import com.baidu.platformsdk.pay.channel.creditcard.callback.CardIndexGroups;
import com.baidu.platformsdk.pay.channel.cardpay.CardPayOptions;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.SingletonHolder;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * channel param转换
 * 
 * 
 */
public class PaymentChannelFactory {

    /**
     * Registry from the top-level channel ID in the response to the parser that handles it;
     * parseChannels skips entries whose ID is not a key here. The parser instances hold no fields,
     * so one shared instance serves every parse. The map is public, static and mutable, so code
     * elsewhere that adds or removes a key changes which channels parseChannels can produce.
     */
    public static Map<String, AbstractPayParser> parsers = new HashMap<String, AbstractPayParser>();

    static {
        // Keys must match the ID strings sent at channel level; the option IDs each parser
        // accepts, such as AliKuai under AliPay, are a separate, inner level.
        parsers.put("AliPay", new AliPayParser());
        parsers.put("TencentPay", new TencentPayParser());
        parsers.put("Mo9Pay", new Mo9Parser());
        parsers.put("RechargeCardPay", new RechargeCardParser());
        parsers.put("Bean91Pay", new Bean91Parser());
        parsers.put("KubiPay", new KubiParser());
        parsers.put("BaiduBeanPay", new BaiduBeanParser());
        parsers.put("GameCardPay", new GameCardParser());
        parsers.put("QuickPay", new QuickPayParser());
        parsers.put("QQWalletPay", new QQWalletParser());
        parsers.put("YiBaoCashCardPay", new YiBaoCashCardParser());
        parsers.put("WeixinWallet", new WeixinWalletParser());
        parsers.put("WeixinQr", new WeixinQrParser());
        parsers.put("AliQrPay", new AliQrParser());
    }

    /**
     * Base for the per-channel parsers; T is the type of the extra payload stored on each
     * ChannelOption. Subclasses override only parseTyped, while createChannel, readCommonFields
     * and parseOption are shared.
     */
    public static abstract class AbstractPayParser<T> {

        /**
         * Default accepts nothing: returning false makes parseOption drop every option, so a
         * parser that does not override this yields no items, and createChannel then returns null.
         */
        public boolean parseTyped(Context activity, String name, JSONObject data, ChannelOption<T> target) {
            return false;
        }

        /**
         * Builds one PayChannel from a channel-level JSON object, or returns null when Name or
         * Channel is missing or when no element of Channel yields a valid option. The id passed
         * in, the registry key, becomes the channel name, and the JSON Name becomes the channel
         * code.
         */
        public PayChannel createChannel(Context activity, String id, JSONObject data) {
            PayChannel pliChannel = new PayChannel();
            pliChannel.setChannelName(id);

            // Name is the only required scalar at channel level; SpecialOfferDesc, when non-empty,
            // becomes the extra info.
            String label = JsonUtils.getString(data, "Name");
            if (TextUtils.isEmpty(label)) {
                Logger.warn(AbstractPayParser.class.getSimpleName(), "Name absent:" + data.toString());
                return null;
            }
            pliChannel.setChannelCode(label);

            String extraInfo = JsonUtils.getString(data, "SpecialOfferDesc");
            if (!TextUtils.isEmpty(extraInfo)) {
                pliChannel.setExtraInfo(extraInfo);
            }
            // ActionType is optional; 0 to 4 is copied to priority as is, any other integer such
            // as 7 sets priority 0, and a non-number such as "x" only logs, leaving priority
            // unchanged.
            String actionTypeStr = JsonUtils.getString(data, "ActionType");
            if (!TextUtils.isEmpty(actionTypeStr)) {
                try {
                    int actionType = Integer.parseInt(actionTypeStr);
                    switch (actionType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        pliChannel.setPriority(actionType);
                        break;
                    default:
                        pliChannel.setPriority(0);
                        Logger.warn(AbstractPayParser.class.getSimpleName(),
                                "ActionType format mismatch:" + data.toString());

                        break;
                    }
                } catch (Exception e) {
                    Logger.warn(AbstractPayParser.class.getSimpleName(),
                            "ActionType format mismatch:" + data.toString());
                }
            }

            // optJSONArray returns null both when Channel is absent and when it is not an array,
            // so either case drops the whole channel.
            JSONArray channels = data.optJSONArray("Channel");
            if (channels == null) {
                Logger.warn(AbstractPayParser.class.getSimpleName(), "Channel absent:" + data.toString());
                return null;
            }
            List<ChannelOption<?>> channelItems = new ArrayList<ChannelOption<?>>(1);
            // Each element is parsed on its own; an element that is not a JSON object makes
            // getJSONObject throw, which is logged and skipped so later elements are still read.
            for (int i = 0; i < channels.length(); ++i) {
                try {
                    ChannelOption<T> item = parseOption(activity, channels.getJSONObject(i));
                    if (item != null) {
                        channelItems.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.warn(AbstractPayParser.class.getSimpleName(), "Channel mismatch:" + data.toString());
                }
            }
            // A channel whose options were all rejected is dropped, so a returned PayChannel
            // always has at least one item.
            if (channelItems.size() <= 0) {
                Logger.warn(AbstractPayParser.class.getSimpleName(), "Channel absent:" + data.toString());
                return null;
            }
            pliChannel.setItems(channelItems);

            return pliChannel;
        }

        /**
         * Fills the option fields shared by every channel type and returns false on the first
         * required field that is missing or malformed; the caller then discards the option, so
         * fields already set on it before the failure are never used.
         */
        public boolean readCommonFields(Context activity, JSONObject data, ChannelOption<?> option) {
            // optString yields an empty string when ID or Name is absent, so these two never
            // reject the option; the ID read here is what parseTyped later matches against.
            option.setChannelCode(data.optString("ID"));
            option.setChannelName(data.optString("Name"));

            // PayID and PayType are both required and are stored as the icon and the description.
            String payID = JsonUtils.getString(data, "PayID");
            if (TextUtils.isEmpty(payID)) {
                Logger.warn(PaymentChannelFactory.class.getSimpleName(), "PayID absent:" + data.toString());
                return false;
            }

            option.setIcon(payID);

            String payTypeName = JsonUtils.getString(data, "PayType");
            if (TextUtils.isEmpty(payTypeName)) {
                Logger.warn(PaymentChannelFactory.class.getSimpleName(), "PayType absent:" + data.toString());
                return false;
            }
            option.setChannelDesc(payTypeName);

            // An empty or absent AmountLimit parses to the full range 0 to Long.MAX_VALUE; a value
            // without a comma, such as "100", is a format error that rejects the option. The parse
            // helpers only return the Boolean.TRUE and Boolean.FALSE constants, which is why the
            // reference comparison below works.
            String limitStr = JsonUtils.getString(data, "AmountLimit");
            Pair2<Boolean, Pair2<Long, Long>> limit = parseAmountLimit(limitStr);
            if (limit.first == Boolean.FALSE) {
                Logger.warn(PaymentChannelFactory.class.getSimpleName(), "AmountLimit format error:" + limitStr);
                return false;
            }
            option.setMinAmount(limit.second.first);
            option.setMaxAmount(limit.second.second);

            // QueryTime is optional, but when present it must be a whole number after trimming;
            // "5" sets priority 5 while "5.0" rejects the option.
            String queryPriStr = JsonUtils.getString(data, "QueryTime");
            if (!TextUtils.isEmpty(queryPriStr)) {
                queryPriStr = queryPriStr.trim();
                try {
                    option.setPriority(Integer.parseInt(queryPriStr));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warn(PaymentChannelFactory.class.getSimpleName(), "QueryTime format error:" + queryPriStr);
                    return false;
                }
            }
            // Tips are never left unset: a missing or empty HintText becomes an empty string.
            String tipsStr = JsonUtils.getString(data, "HintText");
            if (!TextUtils.isEmpty(tipsStr)) {
                option.setTips(tipsStr);
            } else {
                option.setTips("");
            }

            // AmountList is optional here; when present it becomes the sorted step list, and a bad
            // item such as "10,abc" rejects the option.
            String amountListStr = JsonUtils.getString(data, "AmountList");
            if (amountListStr != null) {
                amountListStr = amountListStr.trim();
            }
            if (!TextUtils.isEmpty(amountListStr)) {
                Pair2<Boolean, List<Long>> amountlist = parseAmountList(amountListStr);
                if (amountlist.first == Boolean.FALSE) {
                    Logger.warn(PaymentChannelFactory.class.getSimpleName(),
                            "AmountList format error:" + amountListStr);
                    return false;
                }
                option.setAmountSteps(amountlist.second);
            }
            return true;
        }

        /**
         * Order matters: readCommonFields must run first because parseTyped receives
         * option.getChannelCode(), which is the element's ID set there. Returns null when either
         * step refuses the element.
         */
        public ChannelOption<T> parseOption(Context Activity, JSONObject data) {
            ChannelOption<T> option = new ChannelOption<T>();
            if (readCommonFields(Activity, data, option) == false) {
                return null;
            }

            if (parseTyped(Activity, option.getChannelCode(), data, option) == false) {
                return null;
            }

            return option;
        }
    }

    /**
     * Accepts the two option IDs AliKuai and AliFast and treats them alike, storing
     * SingletonHolder.INSTANCE as a marker extra and the url key AliPay.
     */
    public static class AliPayParser extends AbstractPayParser<SingletonHolder> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<SingletonHolder> target) {
            if ("AliKuai".equals(name)) {
                target.setExtra(SingletonHolder.INSTANCE);
                target.setUrl("AliPay");
                return true;
            } else if ("AliFast".equals(name)) {
                target.setExtra(SingletonHolder.INSTANCE);
                target.setUrl("AliPay");
                return true;
            }
            return false;
        }
    }

    /**
     * Like the other single-option parsers below, it accepts exactly one option ID and returns
     * false for every other ID under this channel, which drops that option.
     */
    public static class TencentPayParser extends AbstractPayParser<SingletonHolder> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<SingletonHolder> target) {
            if ("TencentWap".equals(name)) {
                target.setExtra(SingletonHolder.INSTANCE);
                target.setUrl("TencentPay");
                return true;
            }
            return false;
        }
    }

    public static class Mo9Parser extends AbstractPayParser<SingletonHolder> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<SingletonHolder> target) {
            if ("Mo9Credit".equals(name)) {
                target.setExtra(SingletonHolder.INSTANCE);
                target.setUrl("Mo9Pay");
                return true;
            }
            return false;
        }
    }

    public static class Bean91Parser extends AbstractPayParser<SingletonHolder> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<SingletonHolder> target) {
            if ("Bean91".equals(name)) {
                target.setExtra(SingletonHolder.INSTANCE);
                target.setUrl("Bean91Pay");
                return true;
            }
            return false;
        }
    }

    public static class KubiParser extends AbstractPayParser<SingletonHolder> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<SingletonHolder> target) {
            if ("Kubi".equals(name)) {
                target.setExtra(SingletonHolder.INSTANCE);
                target.setUrl("KubiPay");
                return true;
            }
            return false;
        }
    }

    public static class BaiduBeanParser extends AbstractPayParser<SingletonHolder> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<SingletonHolder> target) {
            if ("BaiduBean".equals(name)) {
                target.setExtra(SingletonHolder.INSTANCE);
                target.setUrl("BaiduBeanPay");
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only the QQWallet option ID and stores the marker extra.
     */
    public static class QQWalletParser extends AbstractPayParser<SingletonHolder> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<SingletonHolder> target) {
            if ("QQWallet".equals(name)) {
                target.setExtra(SingletonHolder.INSTANCE);
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only CreditCard options and builds a CardIndexGroups from three optional
     * comma-separated lists. Each list, when present after trimming, must parse to at least one
     * integer, otherwise the whole option is rejected; an absent list leaves that part of the
     * extra unset.
     */
    public static class QuickPayParser extends AbstractPayParser<CardIndexGroups> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<CardIndexGroups> target) {
            if ("CreditCard".equals(name) == false) {
                return false;
            }
            CardIndexGroups extra = new CardIndexGroups();
            String tmp = JsonUtils.getString(data, "CardNoLengthLimit");
            if (tmp != null) {
                tmp = tmp.trim();
            }
            if (!TextUtils.isEmpty(tmp)) {
                Pair2<Boolean, List<Integer>> list = PaymentChannelFactory.parseLengthLimit(tmp);
                if (list.first == Boolean.FALSE || list.second.size() <= 0) {
                    Logger.warn(QuickPayParser.class.getSimpleName(), "CardNoLengthLimit format error:" + tmp);
                    return false;
                }
                extra.setCardIds(list.second);
            }
            // CardValidLengthLimit is stored through setBankIds.
            tmp = JsonUtils.getString(data, "CardValidLengthLimit");
            if (tmp != null) {
                tmp = tmp.trim();
            }
            if (!TextUtils.isEmpty(tmp)) {
                Pair2<Boolean, List<Integer>> list = PaymentChannelFactory.parseLengthLimit(tmp);
                if (list.first == Boolean.FALSE || list.second.size() <= 0) {
                    Logger.warn(QuickPayParser.class.getSimpleName(), "CardNoLengthLimit format error:" + tmp);
                    return false;
                }
                extra.setBankIds(list.second);
            }
            // CardChecksumLengthLimit is stored through setTypeIds.
            tmp = JsonUtils.getString(data, "CardChecksumLengthLimit");
            if (tmp != null) {
                tmp = tmp.trim();
            }
            if (!TextUtils.isEmpty(tmp)) {
                Pair2<Boolean, List<Integer>> list = PaymentChannelFactory.parseLengthLimit(tmp);
                if (list.first == Boolean.FALSE || list.second.size() <= 0) {
                    Logger.warn(QuickPayParser.class.getSimpleName(), "CardChecksumLengthLimit format error:" + tmp);
                    return false;
                }
                extra.setTypeIds(list.second);
            }

            target.setExtra(extra);
            target.setUrl("QuickPay");
            return true;
        }
    }

    /**
     * Accepts only YiBaoCashCard options; only CardNoLengthLimit is read, under the same rule as
     * in QuickPayParser, and when it is absent the extra is a CardIndexGroups with no card IDs
     * set.
     */
    public static class YiBaoCashCardParser extends AbstractPayParser<CardIndexGroups> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<CardIndexGroups> target) {
            if ("YiBaoCashCard".equals(name) == false) {
                return false;
            }
            CardIndexGroups extra = new CardIndexGroups();
            String tmp = JsonUtils.getString(data, "CardNoLengthLimit");
            if (tmp != null) {
                tmp = tmp.trim();
            }
            if (!TextUtils.isEmpty(tmp)) {
                Pair2<Boolean, List<Integer>> list = PaymentChannelFactory.parseLengthLimit(tmp);
                if (list.first == Boolean.FALSE || list.second.size() <= 0) {
                    Logger.warn(QuickPayParser.class.getSimpleName(), "CardNoLengthLimit format error:" + tmp);
                    return false;
                }
                extra.setCardIds(list.second);
            }
            target.setExtra(extra);
            target.setUrl("YiBaoCashCardPay");
            return true;
        }
    }

    public static class WeixinWalletParser extends AbstractPayParser<SingletonHolder> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<SingletonHolder> target) {
            if ("WeixinWallet".equals(name)) {
                target.setExtra(SingletonHolder.INSTANCE);
                target.setUrl("WeixinWallet");
                return true;
            }
            return false;
        }
    }

    public static class WeixinQrParser extends AbstractPayParser<SingletonHolder> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<SingletonHolder> target) {
            if ("WeixinQr".equals(name)) {
                target.setExtra(SingletonHolder.INSTANCE);
                target.setUrl("WeixinQr");
                return true;
            }
            return false;
        }
    }

    public static class AliQrParser extends AbstractPayParser<SingletonHolder> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<SingletonHolder> target) {
            if ("AliQrPay".equals(name)) {
                target.setExtra(SingletonHolder.INSTANCE);
                target.setUrl("AliQrPay");
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only RechargeCard options. BankID and AmountList are required, while the card number
     * and password length lists are optional but must parse to at least one value when present.
     */
    public static class RechargeCardParser extends AbstractPayParser<CardPayOptions> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<CardPayOptions> target) {
            if ("RechargeCard".equals(name) == false) {
                return false;
            }
            CardPayOptions extra = new CardPayOptions();
            String tmp = JsonUtils.getString(data, "BankID");
            if (TextUtils.isEmpty(tmp)) {
                Logger.warn(RechargeCardParser.class.getSimpleName(), "BankID absent:" + data.toString());
                return false;
            }
            extra.setLabel(tmp);
            tmp = JsonUtils.getString(data, "AmountList");
            if (tmp != null) {
                tmp = tmp.trim();
            }
            if (TextUtils.isEmpty(tmp)) {
                Logger.warn(RechargeCardParser.class.getSimpleName(), "AmountList absent:" + data.toString());
                return false;
            }
            // parseAmountList sorts ascending, so the last element is the largest denomination;
            // for "50,10,30" the list becomes the converted 10, 30, 50 and the max amount is the
            // converted 50. This replaces the max that readCommonFields took from AmountLimit,
            // since that ran earlier.
            Pair2<Boolean, List<Long>> list = PaymentChannelFactory.parseAmountList(tmp);
            if (list.first == Boolean.FALSE || list.second.size() <= 0) {
                Logger.warn(RechargeCardParser.class.getSimpleName(), "AmountList format error:" + tmp);
                return false;
            }
            extra.setAmounts(list.second);
            target.setMaxAmount(list.second.get(list.second.size() - 1));
            tmp = JsonUtils.getString(data, "CardNoLengthLimit");
            if (tmp != null) {
                tmp = tmp.trim();
            }
            if (!TextUtils.isEmpty(tmp)) {
                Pair2<Boolean, List<Integer>> len = PaymentChannelFactory.parseLengthLimit(tmp);
                if (len.first == Boolean.FALSE || len.second.size() <= 0) {
                    Logger.warn(RechargeCardParser.class.getSimpleName(), "CardNoLengthLimit format error:" + tmp);
                    return false;
                }
                extra.setCardNumberLengths(len.second);
            }

            tmp = JsonUtils.getString(data, "CardPswLengthLimit");
            if (tmp != null) {
                tmp = tmp.trim();
            }
            if (!TextUtils.isEmpty(tmp)) {
                Pair2<Boolean, List<Integer>> len = PaymentChannelFactory.parseLengthLimit(tmp);
                if (len.first == Boolean.FALSE || len.second.size() <= 0) {
                    Logger.warn(RechargeCardParser.class.getSimpleName(), "CardPswLengthLimit format error:" + tmp);
                    return false;
                }
                extra.setCardPwdLengths(len.second);
            }

            target.setExtra(extra);
            target.setUrl("RechargeCardPay");
            return true;
        }
    }

    /**
     * Accepts only GameCard options; BankID, AmountList and Ratio are required, and the same
     * max-amount rule as in RechargeCardParser applies.
     */
    public static class GameCardParser extends AbstractPayParser<GameCardInfo> {
        @Override
        public boolean parseTyped(Context Activity, String name, JSONObject data, ChannelOption<GameCardInfo> target) {
            if ("GameCard".equals(name) == false) {
                return false;
            }
            GameCardInfo extra = new GameCardInfo();
            String tmp = JsonUtils.getString(data, "BankID");
            if (TextUtils.isEmpty(tmp)) {
                Logger.warn(GameCardParser.class.getSimpleName(), "BankID absent:" + data.toString());
                return false;
            }
            extra.setName(tmp);
            // AmountList is not trimmed before the empty check, but parseAmountList trims it, so "
            // " passes the check and then fails to parse, still rejecting the option.
            tmp = JsonUtils.getString(data, "AmountList");
            if (TextUtils.isEmpty(tmp)) {
                Logger.warn(GameCardParser.class.getSimpleName(), "AmountList absent:" + data.toString());
                return false;
            }
            Pair2<Boolean, List<Long>> list = PaymentChannelFactory.parseAmountList(tmp);
            if (list.first == Boolean.FALSE || list.second.size() <= 0) {
                Logger.warn(GameCardParser.class.getSimpleName(), "AmountList format error:" + tmp);
                return false;
            }
            extra.setAmounts(list.second);
            target.setMaxAmount(list.second.get(list.second.size() - 1));
            // Ratio must parse as a double, for example "0.8"; anything else rejects the option.
            tmp = JsonUtils.getString(data, "Ratio");
            if (TextUtils.isEmpty(tmp)) {
                Logger.warn(GameCardParser.class.getSimpleName(), "Ratio absent:" + data.toString());
                return false;
            }
            try {
                extra.setRate(Double.parseDouble(tmp));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn(GameCardParser.class.getSimpleName(), "Ratio format error:" + tmp);
                return false;
            }

            tmp = JsonUtils.getString(data, "CardNoLengthLimit");
            if (tmp != null) {
                tmp = tmp.trim();
            }
            if (!TextUtils.isEmpty(tmp)) {
                Pair2<Boolean, List<Integer>> len = PaymentChannelFactory.parseLengthLimit(tmp);
                if (len.first == Boolean.FALSE || len.second.size() <= 0) {
                    Logger.warn(GameCardParser.class.getSimpleName(), "CardNoLengthLimit format error:" + tmp);
                    return false;
                }
                extra.setCardNumberLengths(len.second);
            }

            tmp = JsonUtils.getString(data, "CardPswLengthLimit");
            if (tmp != null) {
                tmp = tmp.trim();
            }
            // Only a parse failure is rejected here; unlike the other length checks, an empty
            // list, which a lone "," produces, is accepted and stored.
            if (!TextUtils.isEmpty(tmp)) {
                Pair2<Boolean, List<Integer>> len = PaymentChannelFactory.parseLengthLimit(tmp);
                if (len.first == Boolean.FALSE) {
                    Logger.warn(GameCardParser.class.getSimpleName(), "CardPswLengthLimit format error:" + tmp);
                    return false;
                }
                extra.setCardPwdLengths(len.second);
            }

            target.setExtra(extra);
            target.setUrl("GameCardPay");
            return true;
        }
    }

    /**
     * Entry point: returns the channels that parsed, in response order, and never returns null; an
     * absent PaymentChannel array gives an empty list. Entries without an ID, with an ID not in
     * parsers, or rejected by createChannel are skipped with a warning.
     */
    public List<PayChannel> parseChannels(Context Activity, JSONObject json) {
        List<PayChannel> pliChannels = new ArrayList<PayChannel>();
        try {
            JSONArray paymentChannelList = json.optJSONArray("PaymentChannel");
            if (paymentChannelList == null) {
                Logger.warn(PaymentChannelFactory.class.getSimpleName(), "PaymentChannel absent");
                return pliChannels;
            }
            for (int i = 0; i < paymentChannelList.length(); ++i) {
                // A JSONException here is caught outside the loop, so it stops the scan and the
                // channels gathered so far are returned.
                JSONObject data = (JSONObject) paymentChannelList.get(i);
                String name = JsonUtils.getString(data, "ID");
                if (TextUtils.isEmpty(name)) {
                    Logger.warn(PaymentChannelFactory.class.getSimpleName(), "ID absent:" + data.toString());
                    continue;
                }
                // The registry stores raw parser types, so the channel's generic type is not
                // checked here; each parser matches its own option IDs inside parseTyped.
                @SuppressWarnings("rawtypes")
                AbstractPayParser parser = parsers.get(name);
                if (parser == null) {
                    Logger.warn(PaymentChannelFactory.class.getSimpleName(), "Parser absent:" + name);
                    continue;
                } else {
                    PayChannel channel = parser.createChannel(Activity, name, data);
                    if (channel != null) {
                        pliChannels.add(channel);
                    }
                    continue;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pliChannels;
    }

    /**
     * Splits on commas, parses each piece with Integer.parseInt and sorts ascending, keeping
     * duplicates; "19,12,16" returns TRUE with 12, 16, 19. Pieces are not trimmed, so "12, 16"
     * fails on " 16" and returns FALSE with a null list. String.split drops trailing empty pieces,
     * so "12,16," parses as 12, 16 and a lone "," gives TRUE with an empty list, which is why
     * callers also check the size. The input must not be null.
     */
    public static Pair2<Boolean, List<Integer>> parseIntList(String limit) {
        limit = limit.trim();
        List<Integer> list = new ArrayList<Integer>(1);
        String[] strs = limit.split(",");
        for (int i = 0; i < strs.length; ++i) {
            try {
                int l = Integer.parseInt(strs[i]);
                list.add(l);
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, List<Integer>>(Boolean.FALSE, null);
            }
        }
        Collections.sort(list);
        return new Pair2<Boolean, List<Integer>>(Boolean.TRUE, list);
    }

    /**
     * Reads "min,max" amounts split at the first comma and converts each side through
     * PayAmountUtils.toCent. An empty side keeps its default, so "10," has no upper bound and ","
     * equals empty input: 0 to Long.MAX_VALUE. No comma, or a second comma as in "1,2,3", where
     * "2,3" fails parseDouble, returns FALSE with null.
     */
    public static Pair2<Boolean, Pair2<Long, Long>> parseAmountRange(String limit) {
        if (limit != null) {
            limit = limit.trim();
        }
        if (TextUtils.isEmpty(limit)) {
            return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.TRUE, new Pair2<Long, Long>(0L, Long.MAX_VALUE));
        }

        int comma = limit.indexOf(",");
        if (comma == -1) {
            return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null);
        }

        String minAmount = limit.substring(0, comma);
        long min = 0;
        if (!TextUtils.isEmpty(minAmount)) {
            minAmount = minAmount.trim();
            try {
                min = PayAmountUtils.toCent(Double.parseDouble(minAmount));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null);
            }
        }
        String maxAmount = limit.substring(comma + 1);
        long max = Long.MAX_VALUE;
        if (!TextUtils.isEmpty(maxAmount)) {
            maxAmount = maxAmount.trim();
            try {
                max = PayAmountUtils.toCent(Double.parseDouble(maxAmount));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null);
            }
        }
        return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.TRUE, new Pair2<Long, Long>(min, max));
    }

    /**
     * Same shape as parseIntList but each piece goes through Double.parseDouble and toCent;
     * parseDouble ignores surrounding spaces, so "10, 20" parses here although the integer version
     * would fail. Sorting ascending lets callers read the largest amount from the end.
     */
    public static Pair2<Boolean, List<Long>> parseLongList(String limit) {
        limit = limit.trim();
        List<Long> list = new ArrayList<Long>(1);
        String[] strs = limit.split(",");
        for (int i = 0; i < strs.length; ++i) {
            try {
                long l = PayAmountUtils.toCent(Double.parseDouble(strs[i]));
                list.add(l);
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, List<Long>>(Boolean.FALSE, null);
            }
        }
        Collections.sort(list);
        return new Pair2<Boolean, List<Long>>(Boolean.TRUE, list);
    }

    /**
     * Named entry points used by the parsers; each delegates to the matching general helper with
     * no extra checks.
     */
    public static Pair2<Boolean, List<Integer>> parseLengthLimit(String limit) {
        return parseIntList(limit);
    }

    public static Pair2<Boolean, List<Long>> parseAmountList(String limit) {
        return parseLongList(limit);
    }

    public static Pair2<Boolean, Pair2<Long, Long>> parseAmountLimit(String limit) {
        return parseAmountRange(limit);
    }
}
