/*
 * Runs the YiBao cash card payment. startPay either lets the user pick an amount or goes straight
 * to loading the user's bound cards, then shows a saved-card list or a new-card form. Each page
 * has its own CardBindController for the SMS verify dialog. Picking a saved card or entering new
 * card details creates a server order; orders that need verification go to that presenter, which
 * reports back through onPayFinished. Orders made since the last card query are kept, so choosing
 * the same card again reopens the dialog with its remaining countdown instead of creating another
 * order. Results leave through startTask with a PayStatus and an order id.
 */
package com.baidu.platformsdk.pay.channel.cashcard;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.kubi.KuCoinConfirmListener;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelPayFlow;
import com.baidu.platformsdk.pay.channel.creditcard.callback.CardIndexGroups;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCardInfoCallback;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCreditCardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCreditChooseListener;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnPayProgressListener;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.coder.CardPayConfirm;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.result.PayStatus;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.analytics.ActionLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YiBaoCashCardChannel extends NamedChannelPayFlow {

    public static final String CHANNEL_NAME = "YiBaoCashCard";
    /**
     * Saved-card orders created since initCardViews last ran; searched when a card is picked
     * again.
     */
    public List<CardPayOrder> payOrders;
    /**
     * New-card orders, matched on the four entered values.
     */
    public List<CardBindOrder> bindOrders;
    public CashCardPayController bindView;
    public CashCardChooseChannel cardListView;
    public CardBindController cardListPresenter;
    public CashCardPayChannel bankCardView;
    public CardBindController bankCardPresenter;
    /**
     * Set only when the server returns a zero code for a new order; later failures and
     * onPayFinished report its id.
     */
    public CardPayConfirm currentOrder;
    /**
     * The last non-empty list loaded from the server, shared by both pages.
     */
    public List<BankCard> cards;

    public YiBaoCashCardChannel() {
        super(CHANNEL_NAME);
    }

    /**
     * Picking a card pays with it, cancel switches to the new-card form, and removal unbinds the
     * card on the server.
     */
    private void showCardListPage() {
        cardListView.setOnCardChooseListener(new OnCreditChooseListener() {
            @Override
            public void onCardPicked(BankCard pickCard) {
                payWithCard(pickCard);
            }

            @Override
            public void onCancel() {
                showBankCardPageView();
            }
        });
        cardListView.setOnCardRemoveBindListener(new OnCreditCardRemoveBindListener() {
            @Override
            public void onRemoveBind(BankCard card) {
                confirmCard(card);
            }
        });
        cardListView.setBankCards(this.cards);
        // The amount comes from channelAmountCent while running, and from the request's cent total
        // otherwise. The same rule is repeated in showBankCardPageView.
        if (isRunning()) {
            cardListView.setAmount(channelAmountCent);
        } else {
            cardListView.setAmount(request.getTotalPriceCent());
        }
        cardListView.setFee(channel.getMaxAmount());
        controllerManager.showNext(cardListView, null);
    }

    /**
     * Used when the request has no positive amount. The user picks a cent value within the
     * channel's steps, minimum and maximum, and both the total and the channel cent are set to it.
     * The card pages then read it through getTotalPriceCent before the cards are queried.
     */
    private void showMoneySelectPage() {
        bindView.setOnPayMoneySelectCompleteListener(new KuCoinConfirmListener() {
            @Override
            public void onPayMoney(long cent) {
                request.setTotalPriceCent(cent);
                request.setPayChannelCent(cent);
                Logger.log(this.getClass(), "money cent :" + cent);
                initAndQueryCards();
            }
        });
        bindView.setPayInfo(request);
        bindView.setAmountConfig(channel.getAmountSteps(), channel.getMinAmount(),
                channel.getMaxAmount());
        controllerManager.showNext(bindView, null);
    }

    /**
     * Rebuilds both pages, both presenters and both order lists on every call, so orders from an
     * earlier query are dropped.
     */
    private void initCardViews() {
        payOrders = new ArrayList<CardPayOrder>();
        this.cardListView = new CashCardChooseChannel(controllerManager);
        this.cardListView.setOnRemoveBindedAllCard(new CashCardChooseChannel.RemoveAllCardListener() {
            @Override
            public void onAllCardRemoved() {
                // When the last saved card is gone, the list page is popped and the new-card form
                // opens in its place.
                controllerManager.onBackPressed();
                showBankCardPageView();
            }

            @Override
            public void onNoCardOnResume() {
                controllerManager.onBackPressed();
            }
        });
        cardListPresenter = new CardBindController(cardListView, this);
        cardListPresenter.setResultListener(new OnPayProgressListener() {
            @Override
            public void onProgress(CardPayConfirm order, String orderNo, int errorCode, long requestTime) {
                updatePayOrder(order, orderNo, errorCode, requestTime);
            }
        });
        // The call order with setResultListener does not matter, because the setters touch
        // separate fields; both must run before a dialog opens.
        configureCardView(cardListPresenter);

        bankCardView = new CashCardPayChannel(controllerManager);
        bankCardView.setCardValidator((CardIndexGroups) channel.getExtra());
        bindOrders = new ArrayList<CardBindOrder>();
        bankCardPresenter = new CardBindController(bankCardView, this);
        configureCardView(bankCardPresenter);
        bankCardPresenter.setResultListener(new OnPayProgressListener() {
            @Override
            public void onProgress(CardPayConfirm order, String orderNo, int errorCode, long requestTime) {
                updateBindOrder(order, orderNo, errorCode, requestTime);
            }
        });
    }

    private void initAndQueryCards() {
        initCardViews();
        PayTips.logRequestOrder(YiBaoCashCardChannel.class, request);
        cardListView.showLoadingMessage(ResourceUtils.getString(cardListView.getContext(),
                "bdp_paycenter_yibao_cash_card_query_card_info"));

        // The unchecked cast trusts the request to deliver a List of BankCard.
        boolean ret = PayRequests.fetchBankCards(controllerManager.getActivity(), channel, new ResultCallback() {
            @Override
            public void onCallback(int code, String msg, Object result) {
                onCardsLoaded(code, msg, (List<BankCard>) result);
            }
        });

        // A false return means the request was not issued, so the spinner is taken down here
        // instead of in onCardsLoaded.
        if (!ret) {
            cardListView.hideLoading();
            PayTips.showRequestFailTip(cardListView.getContext());
        }
    }

    /**
     * A zero code with at least one card shows the list. A zero code with null or no cards opens
     * the new-card form and leaves the stored cards unchanged. Any other code shows only a network
     * tip and opens no page.
     */
    private void onCardsLoaded(int code, String msg, List<BankCard> cards) {
        cardListView.hideLoading();
        if (code == 0) {
            if (cards != null && cards.size() > 0) {
                this.cards = cards;
                showCardListPage();
            } else {
                showBankCardPageView();
            }
        } else {
            PayTips.showNetworkErrorTip(cardListView.getContext());
        }
    }

    private void showBankCardPageView() {
        bankCardView.setOnBankCardBindListener(new OnCardInfoCallback() {
            @Override
            public void onCardInfo(String cardNo, String phoneNo, String securityNo, String validPeriod) {
                // The values are passed on in a new order: card number, valid period, phone
                // number, security number. CardBindOrder stores and compares them in that same
                // order, so lookups stay consistent.
                payWithNewCardInfo(cardNo, validPeriod, phoneNo, securityNo);
            }
        });
        bankCardView.setOnCardRemoveBindListener(new OnCreditCardRemoveBindListener() {
            @Override
            public void onRemoveBind(BankCard card) {
                // Removal from this page also goes through unbindCard, via bindBankCard.
                bindBankCard(card);
            }
        });
        bankCardView.setBankCards(cards);
        if (isRunning()) {
            bankCardView.setAmount(channelAmountCent);
        } else {
            bankCardView.setAmount(request.getTotalPriceCent());
        }
        bankCardView.setFee(channel.getMaxAmount());
        controllerManager.showNext(bankCardView, null);
    }

    /**
     * Reads bindView's context, so startPay must already have run.
     */
    private void payWithCard(final BankCard card) {
        TagRecorder.onTag(bindView.getContext(), TagIds.getId(50));
        if (payOrders.size() > 0) {
            for (CardPayOrder order : payOrders) {
                // A matching order means the dialog reopens with that order's number and
                // countdown, so picking one card twice does not create a second order.
                if (order.matchesCard(card)) {
                    int second = this.calcRemainingSeconds(order.errorCode, order.requestTime);
                    cardListPresenter.submitPayment(order.payOrder, order.orderNo, second);
                    return;
                }
            }
        }
        cardListView.showLoading();

        boolean ret = PayRequests.payByBindCard(cardListView.getContext(), channel, card,
                payParams, payInfo, orderInfo, request, new ResultCallback() {
                    @Override
                    public void onCallback(int code, String msg, Object result) {
                        onOrderCreated(code, msg, (CardPayConfirm) result, card);
                    }
                });

        if (!ret) {
            cardListView.hideLoading();
            PayTips.showRequestFailTip(bankCardView.getContext());
        } else {
            ActionLogger.logAction(221, true, bankCardView.getContext());
        }
    }

    /**
     * The order is recorded before the verify check, so a later pick of the same card finds it.
     * Without verification the payment is reported as successful at once.
     */
    private void onOrderCreated(int code, String msg, CardPayConfirm payOrder, BankCard card) {
        cardListView.hideLoading();
        String bdChannelOrderId = "";
        if (code == 0) {
            currentOrder = payOrder;
            CardPayOrder order = new CardPayOrder();
            order.card = card;
            order.payOrder = payOrder;
            payOrders.add(order);
            if (payOrder.isNeedVerify()) {
                cardListPresenter.startPay(order.payOrder);
            } else {
                startTask(PayStatus.success, msg, currentOrder != null ? currentOrder.getOrderId() : bdChannelOrderId);
            }
        } else if (PayCodeUtils.isValidCode(code)) {
            // currentOrder is not replaced on this branch, so the id of an earlier order from this
            // run is reported if one exists, else the empty string.
            startTask(PayStatus.fail, msg, currentOrder != null ? currentOrder.getOrderId() : bdChannelOrderId);
        } else {
            // Codes that isValidCode rejects leave the flow open with only a network tip.
            PayTips.showNetworkErrorTip(cardListView.getContext());
            ActionLogger.logAction(222, false, bankCardView.getContext());
        }
    }

    /**
     * Matches on object identity, so the dialog must report the same CardPayConfirm instance this
     * list holds; unknown orders are ignored.
     */
    public void updatePayOrder(CardPayConfirm payOrder, String orderNo, int errorCode, long requestTime) {

        if (payOrders.size() > 0) {

            for (CardPayOrder order : payOrders) {
                if (order.payOrder == payOrder) {
                    order.orderNo = orderNo;
                    order.errorCode = errorCode;
                    order.requestTime = requestTime;
                    return;
                }
            }
        }
    }

    /**
     * Same as updatePayOrder, for new-card orders.
     */
    private void updateBindOrder(CardPayConfirm payOrder, String orderNo, int errorCode, long requestTime) {
        if (bindOrders.size() > 0) {
            for (CardBindOrder order : bindOrders) {
                if (order.payOrder == payOrder) {
                    order.orderNo = orderNo;
                    order.errorCode = errorCode;
                    order.requestTime = requestTime;
                    return;
                }
            }
        }
    }

    /**
     * Unbinds a saved card on the server. Only a zero reply removes it locally and lets the list
     * check whether it is now empty.
     */
    private void confirmCard(final BankCard card) {
        cardListView.showLoading();

        boolean ret = PayRequests.unbindCard(cardListView.getContext(), channel, card, new ResultCallback() {
            @Override
            public void onCallback(int code, String msg, Object result) {
                onCardConfirmed(code, msg, card);
            }
        });

        if (!ret) {
            cardListView.hideLoading();
            PayTips.showRequestFailTip(bankCardView.getContext());
        }
    }

    private void onCardConfirmed(int code, String msg, BankCard card) {
        cardListView.hideLoading();
        if (code == 0) {
            removeCardFromList(card);
            cardListView.onCardsEmptyCheck();
        } else {
            cardListView.showRemoveFailTip();
        }
    }

    private void bindBankCard(final BankCard card) {
        bankCardView.showLoading();

        boolean ret = PayRequests.unbindCard(bankCardView.getContext(), channel, card, new ResultCallback() {
            @Override
            public void onCallback(int code, String msg, Object result) {
                onBindResult(code, msg, card);
            }
        });

        if (!ret) {
            bankCardView.hideLoading();
            PayTips.showRequestFailTip(bankCardView.getContext());
        }
    }

    private void enableBankCardInputView() {
        bankCardView.setBindDone(true);
    }

    /**
     * On success the card leaves the shared list and this page's card dialog is cleared; otherwise
     * a removal-fail tip is shown.
     */
    private void onBindResult(int code, String msg, BankCard card) {
        bankCardView.hideLoading();
        if (code == 0) {
            removeCardFromList(card);
            bankCardView.clearBankCardDialog();
        } else {
            bankCardView.showRemoveFailTip();
        }
    }

    private void payWithNewCardInfo(final String cardNumber, final String validDates,
                                    final String cVV2, final String certifyId) {
        TagRecorder.onTag(bindView.getContext(), TagIds.getId(50));

        // Reuse needs all four values to match an earlier order.
        if (bindOrders.size() > 0) {
            for (CardBindOrder order : bindOrders) {
                if (order.matchesBindInfo(cardNumber, validDates, cVV2, certifyId)) {
                    int second = this.calcRemainingSeconds(order.errorCode, order.requestTime);
                    bankCardPresenter.submitPayment(order.payOrder, order.orderNo, second);
                    return;
                }
            }
        }

        bankCardView.showLoading();

        boolean ret = PayRequests.payByCard(bankCardView.getContext(), channel, cardNumber, validDates,
                cVV2, certifyId, payParams, payInfo, orderInfo, request, new ResultCallback() {
                    @Override
                    public void onCallback(int code, String msg, Object result) {
                        onOrderBound(code, msg, (CardPayConfirm) result, cardNumber, validDates, cVV2, certifyId);
                    }
                });

        // On a false return only the spinner is hidden.
        if (!ret) {
            bankCardView.hideLoading();
        } else {
            ActionLogger.logAction(221, true, bankCardView.getContext());
        }
    }

    private void onOrderBound(int code, String msg, CardPayConfirm payOrder, String cardNumber, String validDates,
                              String cVV2, String certifyId) {
        bankCardView.hideLoading();
        String bdChannelOrderId = "";
        if (code == 0) {
            // The form is marked as bound before the order is stored, for every zero-code reply.
            enableBankCardInputView();
            currentOrder = payOrder;
            CardBindOrder order = new CardBindOrder();
            order.cardNumber = cardNumber;
            order.validDate = validDates;
            order.cvv = cVV2;
            order.mobile = certifyId;
            order.payOrder = payOrder;
            bindOrders.add(order);
            if (payOrder.isNeedVerify()) {
                bankCardPresenter.startPay(order.payOrder);
            } else {
                startTask(PayStatus.success, msg, currentOrder != null ? currentOrder.getOrderId() : bdChannelOrderId);
            }
        } else if (PayCodeUtils.isValidCode(code)) {
            startTask(PayStatus.fail, msg, currentOrder != null ? currentOrder.getOrderId() : bdChannelOrderId);
        } else {
            PayTips.showNetworkErrorTip(cardListView.getContext());
            ActionLogger.logAction(222, false, bankCardView.getContext());
        }
    }

    @Override
    public void startPay() {

        bindView = new CashCardPayController(controllerManager);
        // bindView is created before either path, because both pay methods take their tagging
        // context from it.
        TagRecorder.onTag(bindView.getContext(), TagIds.getId(49));
        // A positive amount skips the amount page; otherwise card loading starts from that page's
        // listener.
        if (request.isPositiveAmount()) {
            startBindFlow();
        } else {
            startMoneySelect();
        }
    }

    private void startBindFlow() {
        retryPayment();
        initAndQueryCards();
    }

    private void startMoneySelect() {
        showMoneySelectPage();
    }

    /**
     * Called by both presenters after confirmation: zero is success and any other code is failure.
     */
    public void onPayFinished(int resultCode, String msg) {
        PayStatus status = (resultCode == 0) ? PayStatus.success : PayStatus.fail;
        startTask(status, msg,
                currentOrder == null ? "" : currentOrder.getOrderId());
    }

    private void removeCardFromList(BankCard card) {
        // List.remove matches by equals; both pages are then given the updated list.
        cards.remove(card);
        cardListView.setBankCards(cards);
        bankCardView.setBankCards(cards);
    }

    // Seconds to resume the verify code countdown with; 60 when it has run out or never started.
    private int calcRemainingSeconds(int errorCode, long orderTime) {
        final int maxSecond = 60;
        // An order added by onOrderCreated or onOrderBound keeps the default errorCode 0 until the
        // presenter reports progress.
        if (errorCode == 0) {
            return maxSecond;
        }

        long now = System.currentTimeMillis();
        // Integer division truncates, so 15.9 seconds counts as 15.
        long passedSec = (now - orderTime) / 1000;
        int passedSecond = (int) passedSec;

        // errorCode is read as seconds already counted. With errorCode 20 and a request 15 seconds
        // ago, remSec is 40 and 15 ≤ 40, so 35 is returned. At 50 seconds, 50 exceeds 40 and the
        // result falls back to 60.
        int remSec = maxSecond - errorCode;

        if (passedSecond <= remSec) {
            return errorCode + passedSecond;
        }

        return maxSecond;
    }

    /**
     * The flow's payParams goes to setPayInfo and its payInfo to setChannelInfo, matching the
     * presenter's field types. The raw ChannelOption cast drops the generic type.
     */
    public void configureCardView(CardBindController cardView) {
        cardView.setPayModel(request);
        cardView.setPayChannel((ChannelOption) channel);
        cardView.setPayInfo(payParams);
        cardView.setConfigInfo(orderInfo);
        cardView.setChannelInfo(payInfo);
    }

    /**
     * One saved-card order. orderNo, errorCode and requestTime stay null, 0 and 0 until the
     * presenter reports progress; the private constructor keeps creation inside this channel.
     */
    public class CardPayOrder {
        public BankCard card;
        public CardPayConfirm payOrder;
        public String orderNo;
        public int errorCode;
        public long requestTime;

        private CardPayOrder() {
        }

        /**
         * Compares number, bank name and type with equals, so a different BankCard object
         * describing the same card still matches.
         */
        public boolean matchesCard(BankCard otherCard) {
            return card.getCardNo().equals(otherCard.getCardNo()) &&
                    card.getBankName().equals(otherCard.getBankName()) &&
                    card.getCardType().equals(otherCard.getCardType());
        }
    }

    public class CardBindOrder {
        public String cardNumber;
        public String validDate;
        public String cvv;
        public String mobile;
        public CardPayConfirm payOrder;
        public String orderNo;
        public int errorCode;
        public long requestTime;

        private CardBindOrder() {
        }

        /**
         * All four stored values must equal the new ones, compared in the order payWithNewCardInfo
         * receives them.
         */
        public boolean matchesBindInfo(String otherCardNumber, String otherValidDate, String otherCvv, String otherMobile) {
            return cardNumber.equals(otherCardNumber) &&
                    validDate.equals(otherValidDate) &&
                    cvv.equals(otherCvv) &&
                    mobile.equals(otherMobile);
        }

    }
}
