/*
 * Decides which payment channels the cashier offers. loadFilteredChannels loads the channel list
 * through PayChannelConfig and removes channels in place, based on the login user's auto-login uid
 * type, the device id and the Weixin version from BDPWXPaySDK. It then pulls out the last used
 * channel and the BaiduBeanPay channel and returns them, with the remaining list, in a
 * PayChannelSelection. The other static methods fall into three groups: name matchers built on
 * isChannelNamed, amount checks over a channel's ChannelOption list, and reads and writes of the
 * last used channel name in SettingsStore.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.pay.channel.PayChannelConstants.PayClassNames;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardInfo;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.SettingsStore;
import com.baidu.platformsdk.wxpay.BDPWXPaySDK;

import java.util.ArrayList;
import java.util.List;

public final class PayChannelFilter {

    /**
     * allChannels is set from the list after extraction, so the entries taken out for recommended
     * and other are no longer in it. The caller's callback is wrapped by CallbackAdapter before
     * code 0 is reported.
     */
    public static void notifySelection(Context context, PayChannelSelection selection,
            List<PayChannel> channels, ResultCallback<PayChannelSelection> callback) {

        selection.setAllChannels(channels);

        CallbackAdapter.wrap(callback).onCallback(0, null, selection);
    }

    public static boolean isYiBaoCashCardPay(Context context, PayChannel paymentChannel) {
        return isChannelNamed(context, PayClassNames.YIBAO_CASH_CARD_PAY, paymentChannel);
    }

    /**
     * Only Mo9Pay channels are checked, and only against the upper bound. The result is true when
     * any option's maxAmount is at least money: options with maxima 50 and 200 accept 150, while
     * an empty option list rejects. Every other channel returns true.
     */
    public static boolean isMo9Available(Context context, PayChannel paymentChannel, long money) {
        List<ChannelOption<?>> items = paymentChannel.getItems();
        if (isChannelNamed(context, PayClassNames.MO9_PAY, paymentChannel)) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getMaxAmount() >= money) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public static boolean isBean91Pay(Context context, PayChannel paymentChannel) {
        return isChannelNamed(context, PayClassNames.BEAN91_PAY, paymentChannel);
    }

    public static boolean isKubiPay(Context context, PayChannel paymentChannel) {
        return isChannelNamed(context, PayClassNames.KUBI_PAY, paymentChannel);
    }

    public static boolean isGameCardPay(Context context, PayChannel paymentChannel) {
        return isChannelNamed(context, PayClassNames.GAME_CARD_PAY, paymentChannel);
    }

    public static boolean isQuickPay(Context context, PayChannel paymentChannel) {
        return isChannelNamed(context, PayClassNames.QUICK_PAY, paymentChannel);
    }

    public static boolean isFreeBaiduBean(Context context, PayChannel paymentChannel) {
        return isChannelNamed(context, PayClassNames.FREE_BAIDU_BEAN, paymentChannel);
    }

    public static boolean isWeixinWallet(Context context, PayChannel paymentChannel) {
        return isChannelNamed(context, PayClassNames.WEIXIN_WALLET_PAY, paymentChannel);
    }

    public static boolean isWeixinQr(Context context, PayChannel paymentChannel) {
        return isChannelNamed(context, PayClassNames.WEIXIN_QR_PAY, paymentChannel);
    }

    public static boolean isAliQrPay(Context context, PayChannel paymentChannel) {
        return isChannelNamed(context, PayClassNames.ALI_QR_PAY_CHANNEL, paymentChannel);
    }

    /**
     * Removes and returns only the first channel whose name matches the stored last used name,
     * changing the caller's list. Returns null when nothing matches or nothing is stored.
     */
    public static PayChannel extractLastUsedChannel(Context context,
                                                    List<PayChannel> channels) {
        for (int i = 0; i < channels.size(); i++) {
            if (isLastUsedChannel(context, channels.get(i))) {
                PayChannel channel = channels.get(i);
                channels.remove(i);
                return channel;
            }
        }

        return null;
    }

    /**
     * Same first-match removal as extractLastUsedChannel, matching on BaiduBeanPay instead.
     */
    public static PayChannel extractBaiduBeanChannel(Context context, List<PayChannel> channels) {
        for (int i = 0; i < channels.size(); i++) {
            if (isChannelNamed(context, PayClassNames.BAIDU_BEAN_PAY, channels.get(i))) {
                PayChannel channel = channels.get(i);
                channels.remove(i);
                return channel;
            }
        }

        return null;
    }

    // Channels with a non-zero priority come first; relative order is kept.
    public static List<PayChannel> sortChannelsByFlag(List<PayChannel> channels) {
        // Builds new lists and leaves the input unchanged. Example: for priorities 0, 3, 0, 1 the
        // result is the 3 and 1 channels, then the two 0 channels, each group in original order.
        ArrayList<PayChannel> primaryChannels = new ArrayList<PayChannel>();
        ArrayList<PayChannel> secondaryChannels = new ArrayList<PayChannel>();

        for (int i = 0; i < channels.size(); i++) {
            PayChannel channel = channels.get(i);
            if (channel.getPriority() != 0) {
                primaryChannels.add(channel);
            } else {
                secondaryChannels.add(channel);
            }
        }

        primaryChannels.addAll(secondaryChannels);
        return primaryChannels;
    }

    public static void filterKubiChannels(Context context, List<PayChannel> channels) {
        removeKubiForLoginType2(context, channels);
    }

    /**
     * Without a login user nothing is removed. With auto-login uid type 2, every KubiPay channel
     * is dropped. The loop runs backwards so that a removal does not shift the next unchecked
     * element into the current index.
     */
    public static void removeKubiForLoginType2(Context context, List<PayChannel> channels) {
        LoginUser loginUser;
        loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return;
        }
        if (loginUser.getAutoLoginToken().getAutoLoginUidType() == 2) {
            for (int i = channels.size() - 1; i >= 0; i--) {
                if (isKubiPay(context, channels.get(i))) {
                    channels.remove(i);
                }
            }
        }
    }

    public static void filterBean91Channels(Context context, List<PayChannel> channels) {
        removeBean91ForLoginType1(context, channels);
    }

    /**
     * Same backward removal as removeKubiForLoginType2, applied to Bean91Pay when the uid type is
     * 1.
     */
    public static void removeBean91ForLoginType1(Context context, List<PayChannel> channels) {
        LoginUser loginUser;
        loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return;
        }
        if (loginUser.getAutoLoginToken().getAutoLoginUidType() == 1) {
            for (int i = channels.size() - 1; i >= 0; i--) {
                if (isBean91Pay(context, channels.get(i))) {
                    channels.remove(i);
                }
            }
        }
    }

    public static void filterUnboundChannels(Context context, List<PayChannel> channels) {
        removeUnboundChannels(context, channels);
    }

    /**
     * QuickPay and YiBaoCashCardPay channels are kept only when DeviceUtils returns a non-empty
     * device id.
     */
    public static void removeUnboundChannels(Context context, List<PayChannel> channels) {
        String authString = DeviceUtils.getDeviceId(context);
        if (TextUtils.isEmpty(authString)) {
            for (int i = channels.size() - 1; i >= 0; i--) {
                if (isQuickPay(context, channels.get(i)) || isYiBaoCashCardPay(context, channels
                        .get(i))) {
                    channels.remove(i);
                }
            }
        }
    }

    public static void filterWeixinChannels(Context context, List<PayChannel> channels) {
        removeWeixinWithoutVersion(context, channels);
    }

    /**
     * Does nothing while SdkConstants.loggedOut is true. Otherwise a Weixin version of 0 removes
     * every WeixinWallet channel; WeixinQr channels are left alone.
     */
    public static void removeWeixinWithoutVersion(Context context, List<PayChannel> channels) {
        if (SdkConstants.loggedOut) {
            return;
        }
        int weixinVersion = BDPWXPaySDK.getBDPWXPayVersion(context).getWeiXinVersion();
        if (weixinVersion == 0) {
            for (int i = channels.size() - 1; i >= 0; i--) {
                if (isWeixinWallet(context, channels.get(i))) {
                    channels.remove(i);
                }
            }
        }
    }

    /**
     * A null or empty channel name never matches. Otherwise case is ignored, so a channel named
     * "alipay" matches AliPay.
     */
    public static boolean isChannelNamed(Context context, String targetName, PayChannel paymentChannel) {
        String channelName = paymentChannel.getChannelName();
        if (TextUtils.isEmpty(channelName)) {
            return false;
        }
        return targetName.equalsIgnoreCase(channelName);
    }

    /**
     * If no name is stored, no channel counts as last used. A channel with a null name compares as
     * false.
     */
    public static boolean isLastUsedChannel(Context context, PayChannel paymentChannel) {
        String channelName = SettingsStore.getLastPayChannel(context);
        if (TextUtils.isEmpty(channelName)) {
            return false;
        }
        return channelName.equalsIgnoreCase(paymentChannel.getChannelName());
    }

    /**
     * FreeBaiduBean selections are not recorded, so the previously stored channel remains the
     * recommendation.
     */
    public static void rememberLastUsedChannel(Context context, PayChannel paymentChannel) {
        if (isFreeBaiduBean(context, paymentChannel)) {
            return;
        }
        String channelName = paymentChannel.getChannelName();
        SettingsStore.setLastPayChannel(context, channelName);
    }

    /**
     * All four removal filters run before extraction, so a channel they drop can never become the
     * recommended or other channel. A null list from loading is reported as Integer.MIN_VALUE with
     * no selection.
     */
    public static void loadFilteredChannels(final Context context, final ResultCallback<PayChannelSelection>
            callback) {
        PayChannelConfig config = new PayChannelConfig();
        config.loadChannelList(context, new ResultCallback<List<PayChannel>>() {
            @Override
            public void onCallback(int resultCode, String message, List<PayChannel> channels) {
                if (channels != null) {
                    PayChannelSelection selection = new PayChannelSelection();
                    filterKubiChannels(context, channels);
                    filterBean91Channels(context, channels);
                    filterUnboundChannels(context, channels);
                    filterWeixinChannels(context, channels);
                    PayChannel lastUsedChannel = extractLastUsedChannel(context,
                            channels);
                    selection.setRecommended(lastUsedChannel);
                    PayChannel baiduBeanChannel = extractBaiduBeanChannel(context, channels);
                    selection.setOther(baiduBeanChannel);
                    notifySelection(context, selection, channels, callback);
                } else {
                    CallbackAdapter.wrap(callback).onCallback(Integer.MIN_VALUE,
                            null, null);
                }
            }
        });
    }

    /**
     * Both bounds are inclusive: an option with min 100 and max 500 accepts 100 and 500 but not
     * 501. The channel passes when any single option contains money; an empty option list fails.
     */
    public static boolean isAmountInRange(Context context, PayChannel paymentChannel,
                                          long money) {
        List<ChannelOption<?>> items = paymentChannel.getItems();
        for (int i = 0; i < items.size(); i++) {
            ChannelOption<?> option = items.get(i);
            if (option.getMaxAmount() >= money && option.getMinAmount() <= money) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-game-card channels return false. For each option, the upper bound is the GameCardInfo
     * rate times maxAmount, computed as a double. Example: rate 0.5 with max 1000 allows up to
     * 500, so 600 fails even when minAmount is met. Each option's extra must be a GameCardInfo for
     * the cast to succeed.
     */
    public static boolean isGameCardAmountValid(Context context,
                                                PayChannel paymentChannel, long money) {
        if (!isGameCardPay(context, paymentChannel)) {
            return false;
        }
        List<ChannelOption<?>> items = paymentChannel.getItems();
        for (int i = 0; i < items.size(); i++) {
            ChannelOption<?> option = items.get(i);
            double maxStep = option.getMaxAmount();
            GameCardInfo info = (GameCardInfo) option.getExtra();
            if (info.getRate() * maxStep >= money && option.getMinAmount() <= money) {
                return true;
            }
        }
        return false;
    }
}
