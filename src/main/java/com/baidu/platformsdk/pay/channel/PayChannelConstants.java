/*
 * Groups string and integer constants for payment channels in nested interfaces. PayClassNames
 * holds the names PayChannelFilter compares against PayChannel.getChannelName, ignoring case.
 * ChannelNames holds a second set of names, some with identical string values. PayTypes defines
 * integer codes 0 to 4 plus 99, and AlipayConstants holds one Android package name.
 */
package com.baidu.platformsdk.pay.channel;

public class PayChannelConstants {

    /**
     * TYPE_OTHER is 99 rather than continuing the 0 to 4 sequence, so code comparing ranges must
     * treat it separately.
     */
    public interface PayTypes {

        public static final int TYPE_DEFAULT = 0;

        public static final int TYPE_FIRST = 1;

        public static final int TYPE_SECOND = 2;

        public static final int TYPE_THIRD = 3;

        public static final int TYPE_FOURTH = 4;

        public static final int TYPE_OTHER = 99;
    }

    public interface AlipayConstants {

        public final static String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    }

    /**
     * Compared with equalsIgnoreCase, so the casing of a parsed channel name does not affect
     * matching.
     */
    public interface PayClassNames {

        public final static String ALIPAY = "AliPay";

        public final static String TENCENT_PAY = "TencentPay";

        public final static String MO9_PAY = "Mo9Pay";

        public final static String RECHARGE_CARD_PAY = "RechargeCardPay";

        public final static String BEAN91_PAY = "Bean91Pay";

        public final static String KUBI_PAY = "KubiPay";

        /**
         * WEIXIN_QR_PAY, WEIXIN_WALLET_PAY and ALI_QR_PAY_CHANNEL have the same string values as
         * WEIXIN_QR, WEIXIN_WALLET and ALI_QR_PAY in ChannelNames.
         */
        public static final String WEIXIN_QR_PAY = "WeixinQr";

        public static final String ALI_QR_PAY_CHANNEL = "AliQrPay";

        public static final String BAIDU_BEAN_PAY = "BaiduBeanPay";

        public static final String GAME_CARD_PAY = "GameCardPay";

        public static final String QUICK_PAY = "QuickPay";

        public final static String FREE_BAIDU_BEAN = "FreeBaiduBean";

        public static final String QQ_WALLET_PAY = "QQWalletPay";

        public static final String WEIXIN_WALLET_PAY = "WeixinWallet";

        public final static String YIBAO_CASH_CARD_PAY = "YiBaoCashCardPay";
    }


    public interface ChannelNames {

        public final static String ALI_KUAI = "AliKuai";

        public final static String TENCENT_WAP = "TencentWap";

        public final static String MO9_CREDIT = "Mo9Credit";

        public final static String RECHARGE_CARD = "RechargeCard";

        public final static String BEAN91 = "Bean91";

        public final static String BAIDU_PAY = "BaiduPay";

        public final static String BAIDU_BEAN = "BaiduBean";

        public final static String KUBI = "Kubi";

        public static final String GAME_CARD = "GameCard";

        public final static String BANK_CARD = "BankCard";

        public final static String CREDIT_CARD = "CreditCard";

        public final static String QQ_WALLET = "QQWallet";

        public final static String YIBAO_CASH_CARD = "YiBaoCashCard";

        public final static String  WEIXIN_WALLET = "WeixinWallet";

        public final static String  ALI_FAST = "AliFast";

        public final static String WEIXIN_QR = "WeixinQr";

        public final static String ALI_QR_PAY = "AliQrPay";
    }
}
