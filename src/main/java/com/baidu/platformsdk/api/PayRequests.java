package com.baidu.platformsdk.api;

import android.content.Context;

import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.AccountConfig;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.core.HttpRequester;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.cardpay.CardPayOptions;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardInfo;
import com.baidu.platformsdk.pay.channel.mobile.MobilePayRequest;
import com.baidu.platformsdk.pay.channel.weixin.BankPayResult;
import com.baidu.platformsdk.pay.channel.weixin.OrderRequest;
import com.baidu.platformsdk.pay.coder.ActionInfoRequest;
import com.baidu.platformsdk.pay.coder.ActionInfoResult;
import com.baidu.platformsdk.pay.coder.ActivityCoder;
import com.baidu.platformsdk.pay.coder.ActivityResult;
import com.baidu.platformsdk.pay.coder.AccountBalanceCoder;
import com.baidu.platformsdk.pay.coder.AnnouncementSummary;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.coder.BankCardListCoder;
import com.baidu.platformsdk.pay.coder.CardPayConfirm;
import com.baidu.platformsdk.pay.coder.BankCardPayCoder;
import com.baidu.platformsdk.pay.coder.BaiduBeanOrderPage;
import com.baidu.platformsdk.pay.coder.BasePayRequest;
import com.baidu.platformsdk.pay.coder.BindCardPayCoder;
import com.baidu.platformsdk.pay.coder.CardPayResult;
import com.baidu.platformsdk.pay.coder.CashOrder;
import com.baidu.platformsdk.pay.coder.CashOrderCoder;
import com.baidu.platformsdk.pay.coder.CashOrderCoder2;
import com.baidu.platformsdk.pay.coder.CashOrderRequest;
import com.baidu.platformsdk.pay.coder.CashOrderRequest2;
import com.baidu.platformsdk.pay.coder.CashOrderResult2;
import com.baidu.platformsdk.pay.coder.CashOrderResult;
import com.baidu.platformsdk.pay.coder.ChannelCardPayCoder;
import com.baidu.platformsdk.pay.coder.ConsumeOrderPage;
import com.baidu.platformsdk.pay.coder.ConsumeOrderRequest;
import com.baidu.platformsdk.pay.coder.JumpUrlCoder;
import com.baidu.platformsdk.pay.coder.JumpUrlResult;
import com.baidu.platformsdk.pay.coder.OrderListRequest;
import com.baidu.platformsdk.pay.coder.ParamStatusCoder;
import com.baidu.platformsdk.pay.coder.ParameterCoder;
import com.baidu.platformsdk.pay.coder.ParameterResult;
import com.baidu.platformsdk.pay.coder.PayOrderInfo2;
import com.baidu.platformsdk.pay.coder.PayParamCoder;
import com.baidu.platformsdk.pay.coder.PayPasswordRequest;
import com.baidu.platformsdk.pay.coder.PayResult;
import com.baidu.platformsdk.pay.coder.PayStatus;
import com.baidu.platformsdk.pay.coder.PayStatusResult;
import com.baidu.platformsdk.pay.coder.PaymentRequest;
import com.baidu.platformsdk.pay.coder.PaymentInfo;
import com.baidu.platformsdk.pay.coder.PaymentResult;
import com.baidu.platformsdk.pay.coder.PrepaidCardPayCoder;
import com.baidu.platformsdk.pay.coder.SdkStatusCoder;
import com.baidu.platformsdk.pay.coder.SmsConfirmCoder;
import com.baidu.platformsdk.pay.coder.SmsSendCoder;
import com.baidu.platformsdk.pay.coder.TextPair;
import com.baidu.platformsdk.pay.coder.UnbindCardCoder;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayMethodConfig;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayParam;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.pay.model.PayVersion;

import java.util.List;

/**
 * 支付接口。在接口调用前，请确保用户已经登录。
 */
public class PayRequests {
    public static final int PLATFORM_CODE = 360101;
    public static final int PAYMENT_CODE = 360101;

    /**
     * 获取支付用户。
     *
     * @param context Context
     * @return 支付用户对象。如果用户尚未登录或为游客，返回null。
     */
    public static PayUser getPayUser(Context context) {
        // The current login state is read on every call rather than cached. Logging out between
        // calls makes the next call return null or false.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        // Every request method below repeats this two-step gate. With no logged-in user, or with a
        // guest, nothing is sent, false is returned, and the callback is never called. Callers
        // must treat false as the only failure signal in that case.
        if (loginUser == null) {
            return null;
        } else if (loginUser.isGuest()) {
            // 游客不能支付
            return null;
        } else {
            // A PayUser exists only for a logged-in, non-guest account. Both other branches return
            // null, so callers must null-check.
            return PayUser.fromLoginUser(loginUser);
        }
    }

    /**
     * 获取促销和提示信息。
     *
     * @param context  Context
     * @param callback 数据回收函数。
     * @return 调用是否成功。
     */
    public static boolean fetchActionInfo(Context context, ResultCallback<ActionInfoResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The access token is fetched at call time from the same passport context that passed the
        // login check.
        ActionInfoRequest request = ActionInfoRequest.create(context,
                BDPlatformPassportContext.getInstance().getAccessToken());
        // The callback is wrapped by CallbackAdapter before it is handed to the requester. Most
        // methods here use the same wrapping, so results reach callers in one consistent way.
        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        // True only means the request was handed to the HttpRequester. The server outcome arrives
        // later through the callback.
        return true;
    }

    /**
     * 获取平台活动列表。
     *
     * @param context  Context
     * @param callback 数据回收函数。
     * @return 调用是否成功。
     */
    public static boolean fetchActivities(Context context, ResultCallback<ActivityResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This builds the activity list query with the current access token, and the response goes
        // to the wrapped callback.
        ActivityCoder request = ActivityCoder.createActivityQuery(context,
                BDPlatformPassportContext.getInstance().getAccessToken());
        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 支付代金券或百度币。
     *
     * @param context    Context
     * @param channel    支付渠道。
     * @param payOrder   订单对象。渠道支付金额会被设为订单总金额。
     * @param payParam   透传参数
     * @param actionInfo 开发者自定义的数据等
     * @param callback   数据回收函数。
     * @return 调用是否成功。
     */
    public static boolean payByCredit(Context context,
                                      ChannelOption<?> channel, PayOrder payOrder,
                                      PayParam payParam, PayActionInfo actionInfo, ResultCallback<PaymentResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This overwrites the channel amount on the caller's own PayOrder with the order total, so
        // an order of 600 cents is submitted with a channel amount of 600. The change stays on the
        // object after the call. It runs before the request is built, so the request is created
        // from the updated order.
        payOrder.setPayChannelCent(payOrder.getTotalPriceCent());
        // The credit-pay request is built from the order that now carries the full total as its
        // channel amount. Developer data and pass-through parameters are attached afterwards.
        BasePayRequest request = PaymentRequest.createCreditPay(context, channel, payOrder);
        // The developer data and the pass-through parameters are attached to the request before it
        // is sent. Setting them after send would not include them.
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 申请收银台流水号。
     *
     * @param context            Context
     * @param payParam           透传参数
     * @param actionInfo         开发者自定义的数据等
     * @param payOrder           支付对象
     * @param callback           请求结果处理函数
     * @return 是否成功发起请求。
     */
    public static boolean requestCashOrderSerial(Context context,
         PayParam payParam, PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<CashOrderResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }
        // The channel amount is set to the total before CashOrderCoder2 is given the order, for
        // example 1200 cents total gives 1200 cents channel. The caller's PayOrder keeps this
        // value afterwards.
        payOrder.setPayChannelCent(payOrder.getTotalPriceCent());
        // CashOrderCoder2 is given only the context and the order, with no channel option, because
        // this call only asks for a cashier serial.
        BasePayRequest request = CashOrderCoder2.create(context, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 查询用于支付宝WebView的网址。
     *
     * @param context            Context
     * @param channel            支付渠道和渠道参数设置。
     * @param extParam           扩展参数
     * @param payParam           透传参数
     * @param actionInfo         开发者自定义的数据等
     * @param payOrder           支付对象
     * @param callback           请求结果处理函数
     * @return 是否成功发起请求。
     */
    public static boolean requestJumpUrl(Context context,
                              ChannelOption<?> channel, PayVersion extParam, PayParam payParam,
                              PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<JumpUrlResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // Unlike the credit and account payments, this method leaves the channel amount on the
        // order untouched. The request also carries the extension parameter through
        // setMergePayment.
        BasePayRequest request = JumpUrlCoder.createJumpUrlQuery(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        // The extension parameter is attached as merge-payment data. This is the pattern for every
        // channel-specific call that takes a PayVersion.
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 申请信用支付的收银台订单（先付后还）。
     *
     * @param callback 请求结果处理函数，结果为{@link CashOrderResult2}。
     * @return 是否成功发起请求。
     */
    public static boolean requestPay(Context context,
                              ChannelOption<?> channel, PayVersion extParam, PayParam payParam,
                              PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<CashOrderResult2> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        BasePayRequest request = CashOrderRequest2.create(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 申请收银台订单。
     *
     * @param context            Context
     * @param channel            支付渠道和渠道参数设置。
     * @param extParam           扩展参数
     * @param payParam           透传参数
     * @param actionInfo         开发者自定义的数据等
     * @param payOrder           支付对象
     * @param callback           请求结果处理函数
     * @return 是否成功发起请求。
     */
    public static boolean requestCashOrder(Context context,
                 ChannelOption<?> channel, PayVersion extParam, PayParam payParam,
                 PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<CashOrder> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The cashier order request is built with the channel, so the returned CashOrder is tied
        // to that channel option.
        BasePayRequest request = CashOrderRequest.create(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 申请支付参数。
     *
     * @param context            Context
     * @param channel            支付渠道和渠道参数设置。
     * @param extParam           扩展参数
     * @param payParam           透传参数
     * @param actionInfo         开发者自定义的数据等
     * @param payOrder           支付对象
     * @param callback           请求结果处理函数
     * @return 是否成功发起请求。
     */
    public static boolean requestParameter(Context context,
                        ChannelOption<?> channel, PayVersion extParam, PayParam payParam,
                        PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<ParameterResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This is a parameter query for the chosen channel. Actual payment happens in a later call
        // that uses the returned ParameterResult.
        BasePayRequest request = ParameterCoder.createParameterQuery(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 申请渠道支付。
     *
     * @param context            Context
     * @param channel            支付渠道和渠道参数设置。
     * @param extParam           扩展参数
     * @param payParam           透传参数
     * @param actionInfo         开发者自定义的数据等
     * @param payOrder           支付对象
     * @param callback           请求结果处理函数
     * @return 是否成功发起请求。
     */
    public static boolean requestChannelPay(Context context,
                        ChannelOption<?> channel, PayVersion extParam, PayParam payParam,
                        PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<CashOrder> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This is a generic channel payment, with the same attachment order as the other channel
        // calls: developer data, pass-through parameters, then extension data.
        BasePayRequest request = CashOrderRequest.create(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 使用QQ钱包支付。
     *
     * @param context    Context
     * @param channel    支付渠道和渠道参数设置。
     * @param extParam   扩展参数
     * @param payParam   透传参数
     * @param actionInfo 开发者自定义的数据等
     * @param payOrder   支付对象
     * @param callback   请求处理结果
     * @return 是否成功发起请求。
     */
    public static boolean payByQqWallet(Context context,
                        ChannelOption<?> channel, PayVersion extParam, PayParam payParam,
                        PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<CashOrder> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This is QQ Wallet payment. The order amount is sent as the caller set it.
        BasePayRequest request = CashOrderRequest.create(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 获取支付密码帮助和补充资料的网址。
     *
     * @param context Context
     * @param uiMode  界面样式。
     * @param callback 支付密码帮助和补充资料的网址
     */
    public static void fetchPasswordUrl(Context context, final int uiMode,
                                        final ResultCallback<String> callback) {
        // A new AccountConfig is created on each call, with no state kept between calls. This
        // method performs no login check, so it always sends and returns nothing.
        AccountConfig accountConfig = new AccountConfig();
        // The application context is passed on rather than the caller's context, so the
        // asynchronous work does not keep a shorter-lived context alive. uiMode is forwarded
        // without change.
        accountConfig.fetchPasswordUrlForPay(context.getApplicationContext(), uiMode,
                CallbackAdapter.wrap(callback));
    }

    /**
     * 获取公告摘要列表。
     *
     * @param context Context
     * @param callback 公告摘要列表。
     */
    public static void fetchAnnouncementSummaries(Context context,
                                                  final ResultCallback<List<AnnouncementSummary>> callback) {
        // Announcements are fetched without any login check, so guests and logged-out users also
        // trigger the request.
        AccountConfig accountConfig = new AccountConfig();
        // The application context is used here too, and the result list is delivered through the
        // wrapped callback.
        accountConfig.checkAnnouncements(context.getApplicationContext(), CallbackAdapter.wrap(callback));
    }

    /**
     * 验证支付密码。
     *
     * @param context Context
     * @param payPwd  待验证密码。
     * @param callback    Callback函数。
     * @return 是否成功发起请求。
     */
    public static boolean verifyPayPassword(Context context, String payPwd,
                                            ResultCallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The password is sent together with the current access token for server-side
        // verification. An empty or null password is passed on unchecked.
        PayPasswordRequest request = PayPasswordRequest.createVerifyPassword(context,
                BDPlatformPassportContext.getInstance().getAccessToken(), payPwd);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 修改支付密码。
     *
     * @param context Context
     * @param payPwd  新密码。
     * @param callback    Callback函数。
     * @return 是否成功发起请求。
     */
    public static boolean modifyPayPassword(Context context, String payPwd,
                                            ResultCallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The new password is forwarded as given. This method performs no local format or length
        // check.
        PayPasswordRequest request = PayPasswordRequest.createModifyPassword(context,
                BDPlatformPassportContext.getInstance().getAccessToken(), payPwd);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 使用支付宝支付。
     *
     * @param context    Context
     * @param channel    支付渠道和渠道参数设置。
     * @param extParam   扩展参数
     * @param payParam   透传参数
     * @param actionInfo 开发者自定义的数据等
     * @param payOrder   支付对象
     * @param callback   请求结果
     * @return 是否成功发起请求。
     */
    public static boolean payByAlipay(Context context,
                                      ChannelOption<?> channel, PayVersion extParam, PayParam payParam,
                                      PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<CashOrder> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This is Alipay payment, built from the channel option and order. The extension data is
        // attached as merge payment.
        BasePayRequest request = CashOrderRequest.create(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 查询合作商订单支付状态。
     *
     * @param context Context
     * @param callbackData 合作商订单数据。
     * @param callback 处理函数。处理函数的param中为{@link PayStatusResult}类型。
     * @return 是否成功发起请求。
     */
    public static boolean queryCooperatorOrder(Context context, String callbackData,
                                               ResultCallback<PayOrderInfo2> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The cooperator order is looked up by the opaque callback data string, which is passed
        // through unchanged with the access token.
        CashOrderCoder request = CashOrderCoder.createCooperatorOrderQuery(context,
                BDPlatformPassportContext.getInstance().getAccessToken(), callbackData);
        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 获取百度钱包密码支付渠道数据。
     *
     * @param context             Context。
     * @param amount      支付金额。
     * @param callback 处理函数。处理函数的param中为{@link PayStatus}类型。
     * @return 是否成功发起请求。
     */
    public static boolean queryPasswordBalance(Context context, long amount,
                                               final ResultCallback<PaymentInfo> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The amount is a long passed straight to the coder. No range or sign check happens here.
        AccountBalanceCoder request = AccountBalanceCoder.createPasswordBalance(context, BDPlatformPassportContext.getInstance()
                .getAccessToken(), amount);
        // The sender reports an untyped Object, so this adapter casts it to PayStatus before
        // handing it on. A null result passes through the cast unchanged. Any other type throws
        // ClassCastException inside this callback, and the caller's callback is then never
        // invoked.
        HttpRequester.create().send(request, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object result) {
                // 转换结果类型后交给回调
                CallbackAdapter.wrap(callback).onCallback(resultCode, resultDesc, (PaymentInfo) result);
            }
        });

        return true;
    }

    /**
     * 获取百度钱包支付渠道数据。
     *
     * @param context             Context。
     * @param amount      支付金额。
     * @param callback 请求返回数据处理函数。处理函数的param中为{@link PayMethodConfig}类型。
     * @return 是否成功发起请求。
     */
    public static boolean queryPlainBalance(Context context, long amount,
                                            final ResultCallback<PayMethodConfig> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This builds the plain balance query for the given amount. It differs from the password
        // variant only in the coder factory used and the result type.
        AccountBalanceCoder request = AccountBalanceCoder.createPlainBalance(context, BDPlatformPassportContext.getInstance()
                .getAccessToken(), amount);
        // This follows the same cast-and-forward pattern as queryPasswordBalance, but the result
        // is read as PayMethodConfig. A null result is forwarded as null.
        HttpRequester.create().send(request, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object result) {
                CallbackAdapter.wrap(callback).onCallback(resultCode, resultDesc, (PayMethodConfig) result);
            }
        });

        return true;
    }

    /**
     * 获取百度钱包支付渠道浮层数据。
     *
     * @param context             Context。
     * @param payAmount  支付金额。
     * @param callback 请求返回数据处理函数。处理函数的param中为{@link PayResult}类型。
     * @return 是否成功发起请求。
     */
    public static boolean queryFloatBalance(Context context, long payAmount,
                                            final ResultCallback<PayResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This builds the float-layer balance query. The amount is forwarded as given.
        AccountBalanceCoder request = AccountBalanceCoder.createFloatBalance(context, BDPlatformPassportContext.getInstance()
                .getAccessToken(), payAmount);
        // This follows the same cast-and-forward pattern, with the result read as PayResult. A
        // null result is forwarded as null.
        HttpRequester.create().send(request, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object result) {
                CallbackAdapter.wrap(callback).onCallback(resultCode, resultDesc, (PayResult) result);
            }
        });

        return true;
    }

    /**
     * 查询收银台订单支付状态。
     *
     * @param context Context
     * @param cashOrderSerial 收银台订单号。
     * @param callback  请求返回数据处理函数。处理函数的param中为{@link PayStatusResult}类型。
     * @return 是否成功发起请求。
     */
    public static boolean queryCashOrder(Context context, String cashOrderSerial,
                                         ResultCallback<PayOrderInfo2> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }
        // The cashier order status is queried by the serial returned from requestCashOrderSerial.
        // The serial is passed on unchecked.
        CashOrderCoder request = CashOrderCoder.createCashOrderQuery(context,
                BDPlatformPassportContext.getInstance().getAccessToken(), cashOrderSerial);
        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 设置支付密码。
     *
     * @param context Context
     * @param payPwd  待设置的支付密码。
     * @param callback    函数回调。
     * @return 是否成功发起请求。
     */
    public static boolean setPayPassword(Context context, String payPwd,
                                         ResultCallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The initial payment password is set through the same PayPasswordRequest family as verify
        // and modify.
        PayPasswordRequest request = PayPasswordRequest.createSetPassword(context,
                BDPlatformPassportContext.getInstance().getAccessToken(), payPwd);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 使用百度货币支付。
     *
     * @param context    Context
     * @param channel    支付渠道和渠道参数设置。
     * @param payOrder   订单对象。
     * @param payParam   透传参数
     * @param actionInfo 开发者自定义的数据等
     * @param callback   支付回调
     * @return 是否成功发起请求。
     */
    public static boolean payByBalance(Context context, ChannelOption<?> channel, PayOrder payOrder,
                                       PayParam payParam, PayActionInfo actionInfo, ResultCallback<PaymentResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // Balance pay does not reset the channel amount. Whatever value the caller or an earlier
        // call left on the PayOrder is what the request is built from.
        BasePayRequest request = PaymentRequest.createBalancePay(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 使用百度快捷支付。
     *
     * @param context    Context。
     * @param channel    支付渠道和渠道参数设置。
     * @param payOrder   订单对象。
     * @param payParam   透传参数
     * @param actionInfo 开发者自定义的数据等
     * @param callback   支付回调
     * @return 是否成功发起请求。
     */
    public static boolean payByQuick(Context context, ChannelOption<?> channel, PayOrder payOrder,
                                     PayParam payParam, PayActionInfo actionInfo, ResultCallback<PaymentResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // Quick pay submits the full total through the channel, and the value is written into the
        // caller's order before the request is created. Reusing the same PayOrder for another
        // payment method carries this value along.
        payOrder.setPayChannelCent(payOrder.getTotalPriceCent());
        // The quick-pay request is built only after the channel amount equals the total.
        BasePayRequest request = PaymentRequest.createQuickPay(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 使用账户支付。
     *
     * @param context    Context。
     * @param channel    支付渠道和渠道参数设置。
     * @param payOrder   订单对象。渠道支付金额会被设为订单总金额。
     * @param payParam   透传参数
     * @param actionInfo 开发者自定义的数据等
     * @param callback   数据回收函数。
     * @return 是否成功发起请求。
     */
    public static boolean payByAccount(Context context,
                                       ChannelOption<?> channel, PayOrder payOrder,
                                       PayParam payParam, PayActionInfo actionInfo,
                                       ResultCallback<PaymentResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // Account pay charges the whole total to the channel in the same way, and the caller's
        // PayOrder is modified in place.
        payOrder.setPayChannelCent(payOrder.getTotalPriceCent());
        // The account-pay request is created from the order with its channel amount already set.
        BasePayRequest request = PaymentRequest.createAccountPay(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 查询SDK支付状态参数。
     *
     * @param context Context。
     * @param channel            支付渠道和渠道参数设置。
     * @param extParam           扩展参数
     * @param payParam           透传参数
     * @param actionInfo         开发者自定义的数据等
     * @param payOrder           支付对象
     * @param callback 请求处理结果。
     * @return 是否成功发起请求。
     */
    public static boolean requestSdkStatus(Context context,
                            ChannelOption<?> channel, PayVersion extParam, PayParam payParam,
                            PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<PayStatusResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This queries SDK payment status for the channel and order, with the usual attachments.
        BasePayRequest request = SdkStatusCoder.create(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 请求参数状态。
     *
     * @param context Context。
     * @param channel            支付渠道和渠道参数设置。
     * @param extParam           扩展参数
     * @param payParam           透传参数
     * @param actionInfo         开发者自定义的数据等
     * @param payOrder           支付对象
     * @param callback 请求处理结果。
     * @return 是否成功发起请求。
     */
    public static boolean requestParamStatus(Context context, ChannelOption<?> channel, PayVersion extParam, PayParam payParam,
                                             PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<PayStatus> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This queries parameter status, with the same construction and attachment order as the
        // other channel calls.
        BasePayRequest request = ParamStatusCoder.create(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 申请支付参数。
     *
     * @param context            Context
     * @param channel            支付渠道和渠道参数设置。
     * @param extParam           扩展参数
     * @param payParam           透传参数
     * @param actionInfo         开发者自定义的数据等
     * @param payOrder           支付对象
     * @param callback 请求处理结果。处理函数的param中为{@link TextPair}。
     * @return 是否成功发起请求。
     */
    public static boolean requestPayParam(Context context,
         ChannelOption<?> channel, PayVersion extParam, PayParam payParam,
         PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<TextPair> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The result of this request is a TextPair delivered through the wrapped callback.
        BasePayRequest request = PayParamCoder.create(context, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 提交游戏内预付卡支付(充值卡支付)。
     *
     * @param context    Context
     * @param channel    支付渠道和渠道参数设置。
     * @param extParam   扩展参数
     * @param payParam   透传参数
     * @param actionInfo 开发者自定义的数据等
     * @param payOrder   支付对象
     * @param cardNo     卡号。
     * @param cardPwd    密码。
     * @param callback 支付回调
     * @return 是否成功发起请求。
     */
    public static boolean payByPrepaidCard(Context context,
                                            ChannelOption<GameCardInfo> channel,
                                            PayVersion extParam, PayParam payParam,
                                            PayActionInfo actionInfo, PayOrder payOrder, String cardNo,
                                            String cardPwd, ResultCallback<CardPayResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The prepaid card request is created first, then the card number and password are applied
        // to it before the shared attachments and the send.
        PrepaidCardPayCoder request = PrepaidCardPayCoder.create(context, channel, payOrder);
        // The card number goes through setCardNo, while the password has its own setter. Both
        // must be applied before send so they are part of the request.
        request.setCardNo(cardNo);
        request.setCardPwd(cardPwd);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 手机充值卡支付。
     *
     * @param context Context
     * @param channel            支付渠道和渠道参数设置。
     * @param extParam           扩展参数
     * @param payParam           透传参数
     * @param actionInfo         开发者自定义的数据等
     * @param payOrder           支付对象
     * @param cardNo             卡号
     * @param cardPwd            密码
     * @param phoneNumber        手机号
     * @param callback 请求结果处理函数
     * @return 是否成功发起请求。
     */
    public static boolean payByMobile(Context context,
                                      ChannelOption<?> channel,
                                      PayVersion extParam, PayParam payParam,
                                      PayActionInfo actionInfo, PayOrder payOrder, String cardNo, String cardPwd,
                                      String phoneNumber, ResultCallback<CardPayResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The mobile top-up card number, password and phone number are all fixed at creation. Only
        // the shared attachments are set afterwards.
        BasePayRequest request = MobilePayRequest.create(context, channel, payOrder, cardNo,
                cardPwd, phoneNumber);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 使用微信支付。
     *
     * @param context            Context
     * @param channel            支付渠道和渠道参数设置。
     * @param extParam           扩展参数
     * @param payParam           透传参数
     * @param actionInfo         开发者自定义的数据等
     * @param payOrder           支付对象
     * @param wxpayPrePayId      微信支付的预支付id
     * @param wxpayMerchantName  微信商户名称
     * @param mchDetailUrl       商户详情url
     * @param callback 请求结果处理函数，结果为{@link BankPayResult}。
     * @return 是否成功发起请求。
     */
    public static boolean payByWeixin(Context context,
                                      ChannelOption<?> channel,
                                      PayVersion extParam, PayParam payParam,
                                      PayActionInfo actionInfo, PayOrder payOrder, String wxpayPrePayId,
                                      String wxpayMerchantName, String mchDetailUrl,
                                      ResultCallback<BankPayResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The WeChat pre-pay id, merchant name and detail link are passed to the order request as
        // given. The prepay id must come from an earlier step.
        BasePayRequest request = OrderRequest.create(context, channel, payOrder, wxpayPrePayId,
                wxpayMerchantName, mchDetailUrl);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 游戏内渠道充值卡支付。
     *
     * @param context    Context
     * @param channel    支付渠道和渠道参数设置。
     * @param extParam   扩展参数
     * @param payParam   透传参数
     * @param actionInfo 开发者自定义的数据等
     * @param payOrder   支付对象
     * @param amount     充值卡面额。
     * @param cardPwd    密码。
     * @param callback 请求结果处理函数
     * @return 是否成功发起请求。
     */
    public static boolean payByChannelCard(Context context,
                  ChannelOption<CardPayOptions> channel, PayVersion extParam, PayParam payParam,
                  PayActionInfo actionInfo, PayOrder payOrder, String amount, String cardPwd,
                  ResultCallback<CardPayResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // For channel card payment, setCardNo receives the card face value string rather than a
        // card number. The password is set separately.
        ChannelCardPayCoder request = ChannelCardPayCoder.create(context,
                channel, payOrder);
        request.setCardNo(amount);
        request.setCardPwd(cardPwd);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 获取消费订单列表。
     *
     * @param context Context
     * @param tpCode  第三方代码。
     * @param orderSerial     订单号。
     * @param pageNo  页码。
     * @param pageSize  单页数据条数。
     * @param callback Callback。
     * @return 是否成功发起请求。
     */
    public static boolean fetchConsumeOrders(Context context, String tpCode, String orderSerial,
                                             int pageNo, int pageSize, ResultCallback<ConsumeOrderPage> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // Page number and page size are forwarded as ints with no bounds check, so zero or
        // negative values reach the request unchanged.
        ConsumeOrderRequest request = ConsumeOrderRequest.create(context,
                BDPlatformPassportContext.getInstance().getAccessToken(), tpCode, orderSerial, pageNo,
                pageSize);
        // The caller's callback is handed to the requester directly, without CallbackAdapter,
        // unlike most other methods in this class.
        HttpRequester.create().send(request, callback);

        return true;
    }

    /**
     * 获取百度币订单列表。
     *
     * @param context Context
     * @param tpCode  第三方代码。
     * @param orderId     订单号。
     * @param offset  页码。
     * @param pageSize  单页数据条数。
     * @param callback Callback。
     * @return 是否成功发起请求。
     */
    public static boolean fetchBaiduBeanOrders(Context context, String tpCode,
                                               String orderId, int offset, int pageSize,
                                               ResultCallback<BaiduBeanOrderPage> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // Offset and page size are turned into decimal strings by concatenation, for example
        // offset 20 and page size 10 become "20" and "10".
        OrderListRequest request = OrderListRequest.create(context, BDPlatformPassportContext.getInstance()
                .getAccessToken(), tpCode, orderId, "" + offset, "" + pageSize);
        // The callback is passed directly here as well, without CallbackAdapter.
        HttpRequester.create().send(request, callback);

        return true;
    }

    /**
     * 刷新用户已绑的银行卡信息。
     *
     * @param context Context
     * @param channel 支付渠道
     * @param callback Callback。成功时返回用户已绑定的银行卡信息。
     * @return 是否成功发起请求。
     */
    public static boolean refreshBankCards(Context context, ChannelOption<?> channel,
                                           ResultCallback<List<BankCard>> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The resend factory is used for a refresh, so it goes through a different coder path than
        // fetchBankCards with the same arguments.
        BankCardListCoder request = BankCardListCoder.createResend(context, channel,
                BDPlatformPassportContext.getInstance().getAccessToken());
        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 获取用户已绑的银行卡信息。
     *
     * @param context Context
     * @param channel 支付渠道
     * @param callback 请求返回数据处理函数
     * @return 是否成功发起请求。
     */
    public static boolean fetchBankCards(Context context, ChannelOption<?> channel, 
        ResultCallback<List<BankCard>> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This is the first-time bank card list fetch, scoped to the given channel and the current
        // access token.
        BankCardListCoder request = BankCardListCoder.create(context, channel,
                BDPlatformPassportContext.getInstance().getAccessToken());
        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 重新提交绑卡支付。
     *
     * @param context Context
     * @param channel            支付渠道和渠道参数设置。
     * @param card               绑定的银行卡
     * @param extParam           扩展参数
     * @param payParam           透传参数
     * @param actionInfo         开发者自定义的数据等
     * @param payOrder           支付对象
     * @param callback 请求返回数据处理函数
     * @return 是否成功发起请求。
     */
    public static boolean resendBindCard(Context context,
            ChannelOption<?> channel, BankCard card,
            PayVersion extParam, PayParam payParam, PayActionInfo actionInfo,
            PayOrder payOrder, ResultCallback<CardPayConfirm> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // Resending a bind-card payment uses the card, channel and order, with the same
        // attachments as the first attempt.
        BasePayRequest request = BindCardPayCoder.createResend(context, card, channel,
                payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 使用已绑定的银行卡支付。
     *
     * @param context    Context
     * @param channel    支付渠道和渠道参数设置。
     * @param card       绑定的银行卡
     * @param extParam   扩展参数
     * @param payParam   透传参数
     * @param actionInfo 开发者自定义的数据等
     * @param payOrder   支付对象
     * @param callback   请求返回数据处理函数
     * @return 是否成功发起请求。
     */
    public static boolean payByBindCard(Context context,
                                        ChannelOption<?> channel, BankCard card, PayVersion extParam,
                                        PayParam payParam, PayActionInfo actionInfo,
                                        PayOrder payOrder, ResultCallback<CardPayConfirm> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This pays with an already bound card. The card object identifies which binding is
        // charged.
        BasePayRequest request = BindCardPayCoder.create(context, card, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 带身份信息的银行卡支付。
     *
     * @param context    Context
     * @param channel    支付渠道和渠道参数设置。
     * @param bankId           银行卡id
     * @param bank             银行代码
     * @param name             姓名
     * @param idNumber         身份证
     * @param extParam   扩展参数
     * @param payParam   透传参数
     * @param actionInfo 开发者自定义的数据等
     * @param payOrder   支付对象
     * @param callback 请求结果处理函数。
     * @return 是否成功发起请求。
     */
    public static boolean payByCardWithIdentity(Context context,
                        ChannelOption<?> channel, String bankId, String bank,
                        String name, String idNumber, PayVersion extParam, PayParam payParam,
                        PayActionInfo actionInfo, PayOrder payOrder, final ResultCallback<CardPayConfirm> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The identity variant passes name and ID number together with the bank data at creation.
        // These values are forwarded as given.
        BasePayRequest request = BankCardPayCoder.createWithIdentity(context, bankId, bank,
                name, idNumber, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 银行卡支付。
     *
     * @param context    Context
     * @param channel    支付渠道和渠道参数设置。
     * @param bankId           银行卡id
     * @param bank             银行代码
     * @param name             姓名
     * @param idNumber         身份证
     * @param extParam   扩展参数
     * @param payParam   透传参数
     * @param actionInfo 开发者自定义的数据等
     * @param payOrder   支付对象
     * @param callback 请求结果处理函数。
     * @return 是否成功发起请求。
     */
    public static boolean payByCard(Context context,
                    ChannelOption<?> channel, String bankId, String bank,
                    String name, String idNumber, PayVersion extParam, PayParam payParam,
                    PayActionInfo actionInfo, PayOrder payOrder, final ResultCallback<CardPayConfirm> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // This is plain card payment. It takes the same argument shape as the identity variant but
        // uses a different coder factory.
        BasePayRequest request = BankCardPayCoder.createCardPay(context, bankId, bank, name,
                idNumber, channel, payOrder);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 重新发送短信验证码。
     *
     * @param context    Context
     * @param payOrder      银行卡支付订单
     * @param channel       支付渠道
     * @param bcCodePayOrder 支付订单
     * @param callback Callback
     * @return 是否成功发起请求。
     */
    public static boolean resendSmsCode(Context context, CardPayConfirm payOrder,
                                        ChannelOption<?> channel, PayOrder bcCodePayOrder, ResultCallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The resend uses the BankCardOrder from the earlier bank card step. The PayOrder argument
        // is not part of this request.
        SmsSendCoder request = SmsSendCoder.createResend(context, channel,
                payOrder, BDPlatformPassportContext.getInstance().getAccessToken());

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 发送短信验证码
     *
     * @param context    Context
     * @param bankCardOrder 银行卡支付订单
     * @param channel       支付渠道
     * @param payOrder      支付订单
     * @param callback Callback
     * @return 是否成功发起请求。
     */
    public static boolean sendSmsCode(Context context, CardPayConfirm bankCardOrder, ChannelOption<?> channel,
        PayOrder payOrder, ResultCallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The first SMS send is keyed by the bank card order and the access token. The PayOrder
        // argument is not passed to the coder.
        SmsSendCoder request = SmsSendCoder.create(context, channel, bankCardOrder,
                BDPlatformPassportContext.getInstance().getAccessToken());
        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 重新确认短信验证码。
     *
     * @param context    Context
     * @param channel       支付渠道
     * @param extParam      扩展参数
     * @param payOrder      银行卡支付订单
     * @param smsCode       短信验证码
     * @param payParam      透传参数
     * @param actionInfo    开发者自定义的数据等
     * @param bcCodePayOrder 支付对象
     * @param callback Callback
     * @return 是否成功发起请求。
     */
    public static boolean resendSmsConfirm(Context context, ChannelOption<?> channel,
                                           PayVersion extParam, CardPayConfirm payOrder, String smsCode, PayParam payParam,
                                           PayActionInfo actionInfo, PayOrder bcCodePayOrder, ResultCallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // Confirmation resend combines the PayOrder, the bank card order, the access token and the
        // SMS code, then attaches the shared data.
        BasePayRequest request = SmsConfirmCoder.createResend(context, channel, bcCodePayOrder,
                payOrder, BDPlatformPassportContext.getInstance().getAccessToken(), smsCode);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 验证短信验证码。
     *
     * @param context    Context
     * @param channel       支付渠道
     * @param extParam      扩展参数
     * @param bankCardOrder 银行卡支付订单
     * @param smsCode       短信验证码
     * @param payParam      透传参数
     * @param actionInfo    开发者自定义的数据等
     * @param payOrder      支付对象
     * @param callback Callback
     * @return 是否成功发起请求。
     */
    public static boolean confirmSms(Context context, ChannelOption<?> channel,
                                     PayVersion extParam, CardPayConfirm bankCardOrder, String smsCode, PayParam payParam,
                                     PayActionInfo actionInfo, PayOrder payOrder, ResultCallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // SMS confirmation passes the PayOrder before the BankCardOrder, the same order of
        // arguments as the resend variant.
        BasePayRequest request = SmsConfirmCoder.create(context, channel, payOrder, bankCardOrder,
                BDPlatformPassportContext.getInstance().getAccessToken(), smsCode);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(payParam);
        request.setMergePayment(extParam);

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 重新发送解绑请求。
     *
     * @param context Context
     * @param channel 支付渠道
     * @param bankCard 要解绑的银行卡
     * @param callback Callback
     * @return 是否成功发出请求。
     */
    public static boolean resendUnbindCard(Context context, ChannelOption<?> channel,
                                           BankCard bankCard, ResultCallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // The unbind resend uses the same card, channel and token as unbindCard, through the
        // resend factory.
        UnbindCardCoder request = UnbindCardCoder.createResend(context, channel, bankCard,
                BDPlatformPassportContext.getInstance().getAccessToken());

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }

    /**
     * 解绑银行卡。
     *
     * @param context Context
     * @param channel 支付渠道
     * @param bankCard 要解绑的银行卡
     * @param callback Callback
     * @return 是否成功发出请求。
     */
    public static boolean unbindCard(Context context, ChannelOption<?> channel,
                                     BankCard bankCard, ResultCallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        } else if (loginUser.isGuest()) {
            return false;
        }

        // Unbinding needs the card object and the current access token. The result carries no
        // payload.
        UnbindCardCoder request = UnbindCardCoder.create(context, channel, bankCard,
                BDPlatformPassportContext.getInstance().getAccessToken());

        HttpRequester.create().send(request, CallbackAdapter.wrap(callback));

        return true;
    }
}
