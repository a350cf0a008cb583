/*
 * Runs credit card payment: startPay opens an amount page when the request has no positive amount,
 * or else fetches bound cards, and the fetch result picks the bound card list page or the new card
 * page. Paying with a listed card or typed card details sends a pay request. If the reply needs a
 * verify code, one of two CreditCardFlow objects opens the code dialog and reports progress into
 * per-card record lists, so tapping the same card again reopens the dialog from its record.
 * Unbinding edits the shared card list, and final outcomes go to startTask with the current order
 * id.
 */
package com.baidu.platformsdk.pay.channel.creditcard;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.kubi.KuCoinConfirmListener;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelPayFlow;
import com.baidu.platformsdk.pay.channel.creditcard.callback.CardIndexGroups;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCardInfoCallback;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCreditChooseListener;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCreditCardRemoveBindListener;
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
import java.util.List;

public class CreditCardChannel extends NamedChannelPayFlow {
    /**
     * Created in startPay, which must run first because bindNewCard and payWithBoundCard read this
     * page's context for tagging.
     */
    public OtherAmountController moneySelectView;
    /**
     * Rebuilt, together with the other views and flows, on every card fetch; queryCardInfo also
     * uses it for loading and error tips.
     */
    public CreditCardPayChannel cardListView;
    public CreditCardBindController cardAddView;

    public final static String channelName = "CreditCard";
    /**
     * Verify-code flow for cards picked from the list; its progress is written into boundCards.
     */
    public CreditCardFlow cardListFlow;
    /**
     * Verify-code flow for newly typed cards; its progress is written into cardBindRecords.
     */
    public CreditCardFlow cardAddFlow;
    /**
     * Cards from the last fetch that returned any, shared by both pages and edited in place by
     * removeBoundCard; null until such a fetch.
     */
    public List<BankCard> boundCardList;
    /**
     * Order from the latest successful pay request on either page; its id goes into each startTask
     * call, and "" is sent while it is null.
     */
    public CardPayConfirm currentOrder;
    /**
     * One record per order paid with a listed card, with the dialog's last message, status and
     * time; emptied by each initCardFlows.
     */
    public List<BoundCardRecord> boundCards;

    /**
     * Same records for typed cards, matched on all four typed fields.
     */
    public List<CardBindRecord> cardBindRecords;


    /**
     * Used when the amount is already known: calls retryPayment, then fetches the bound cards.
     */
    private void startAddCardFlow() {
        retryPayment();
        queryCardInfo();
    }

    private void showCardListPage() {
        // Picking a card pays with it; cancelling the list opens the new card page.
        cardListView.setOnCreditChooseListener(new OnCreditChooseListener() {
            @Override
            public void onCardPicked(final BankCard card) {
                payWithBoundCard(card);
            }

            @Override
            public void onCancel() {
                showAddCardPage();
            }

        });
        cardListView.setOnCreditCardRemoveBindListener(new OnCreditCardRemoveBindListener() {
            @Override
            public void onRemoveBind(final BankCard card) {
                verifyBoundCard(card);
            }
        });

        cardListView.setCards(boundCardList);
        // While a task is running, the page shows channelAmountCent as its amount. Otherwise it
        // shows the request total in cents.
        if(isRunning()){
            cardListView.setAmount(channelAmountCent);
        }else
        {
            cardListView.setAmount(request.getTotalPriceCent());
        }
        cardListView.setConvertedAmount(channel.getMaxAmount());
        controllerManager.showNext(cardListView, null);
    }


    private void startMoneySelectFlow() {
        showMoneySelectPage();
    }

    private void enableCardAddView() {
        cardAddView.setLandscape(true);
    }


    private void showMoneySelectPage() {
        // The chosen amount in cents becomes both the total and the channel amount before the
        // fetch, so the card pages show it.
        moneySelectView.setOnPayMoneySelectCompleteListener(new KuCoinConfirmListener() {
            @Override
            public void onPayMoney(final long money) {
                request.setTotalPriceCent(money);
                request.setPayChannelCent(money);
                Logger.d(getClass(), "money cent :" + money);
                queryCardInfo();
            }
        });
        moneySelectView.setPayModel(request);
        moneySelectView.setAmountConfig(channel.getAmountSteps(),
                channel.getMinAmount(), channel.getMaxAmount());
        controllerManager.showNext(moneySelectView, null);
    }

    /**
     * Builds new views, flows and empty record lists. queryCardInfo calls it on every fetch, so
     * records saved before a refetch are dropped and a card paid earlier sends a new request.
     * channel.getExtra() must be a CardIndexGroups, or the cast below throws ClassCastException.
     */
    private void initCardFlows() {
        boundCards = new ArrayList<BoundCardRecord>();
        cardListView = new CreditCardPayChannel(controllerManager);
        // onNoCardsLeft pops the list page and opens the new card page; onNoCardsOnResume only
        // pops it.
        cardListView.setOnRemoveBindedAllCard(new CreditCardPayChannel.CardListEmptyListener() {
            @Override
            public void onNoCardsLeft() {
                controllerManager.onBackPressed();
                showAddCardPage();
            }

            @Override
            public void onNoCardsOnResume() {
                controllerManager.onBackPressed();
            }
        });
        cardListFlow = new CreditCardFlow(cardListView, this);
        cardListFlow.setCreditPayListener(new OnPayProgressListener() {
            @Override
            public void onProgress(final CardPayConfirm order, final String message,
                                   final int status, final long time) {
                updateBoundCardRecord(order, message, status, time);
            }
        });
        // Copies the request and pay settings into the flow; this must happen before its dialog
        // can send a request.
        configureFlow(cardListFlow);
        cardAddView = new CreditCardBindController(controllerManager);
        cardAddView.setLengthRules((CardIndexGroups) channel.getExtra());

        cardBindRecords = new ArrayList<CardBindRecord>();
        cardAddFlow = new CreditCardFlow(cardAddView, this);
        configureFlow(cardAddFlow);
        cardAddFlow.setCreditPayListener(new OnPayProgressListener() {
            @Override
            public void onProgress(CardPayConfirm order, String message,
                                   int status, long time) {
                updateCardBindRecord(order, message, status, time);
            }
        });
    }

    private void queryCardInfo() {
        initCardFlows();
        PayTips.logRequestOrder(CreditCardChannel.class, request);
        cardListView.showLoadingMessage(ResourceUtils.getString(cardListView.getContext(), "bdp_paycenter_credit_query_card_info"));
        // fetchBankCards returns false when the request was not sent; then loading is hidden and a
        // fail tip shown here.
        if (PayRequests.fetchBankCards(controllerManager.getActivity(), channel, new ResultCallback<List<BankCard>>() {
            @Override
            public void onCallback(int code, String msg, List<BankCard> data) {
                cardListView.hideLoading();
                if (code == 0) {
                    // Code 0 with at least one card shows the list. Null or empty data opens the
                    // new card page and leaves boundCardList as it was. Any other code only shows
                    // a network error tip.
                    if (null != data && data.size() > 0) {
                        boundCardList = data;
                        showCardListPage();

                    } else {
                        showAddCardPage();
                    }
                } else {
                    PayTips.showNetworkErrorTip(cardListView.getContext());
                }

            }
        })) {

        } else {
            cardListView.hideLoading();
            PayTips.showRequestFailTip(cardListView.getContext());
        }
    }

    private void showAddCardPage() {
        // Typed details go to bindNewCard; a remove request on this page unbinds through
        // verifyAddCard.
        cardAddView.setOnCreditBindListener(new OnCardInfoCallback() {

            @Override
            public void onCardInfo(final String cardNum, final String expDate,
                                   final String name, final String id) {

                bindNewCard(cardNum, expDate, name, id);
            }
        });
        cardAddView.setOnCreditCardRemoveBindListener(new OnCreditCardRemoveBindListener() {

            @Override
            public void onRemoveBind(final BankCard card) {
                verifyAddCard(card);
            }
        });
        cardAddView.setBankCards(boundCardList);
        // Same amount rule as the list page: channelAmountCent while a task runs, else the request
        // total.
        if (isRunning()){
            cardAddView.setPayAmount(channelAmountCent);
        }else
        {
            cardAddView.setPayAmount(request.getTotalPriceCent());
        }

        cardAddView.setSelectedAmount(channel.getMaxAmount());
        controllerManager.showNext(cardAddView, null);
    }

    private void bindNewCard(final String cardNumber, final String expireDate, final String holderName, final String idNumber) {

        TagRecorder.onTag(moneySelectView.getContext(), TagIds.forIndex(35));
        // A record with equal number, expiry, name and id already holds an order for these
        // details. The dialog reopens with its saved message and countdown, and no new pay request
        // is sent.
        if (cardBindRecords.size() > 0) {
            for (CardBindRecord record: cardBindRecords) {
                if (record.matchesCard(cardNumber, expireDate, holderName, idNumber)) {
                    int time = computeCountdown(record.status, record.timestamp);
                    cardAddFlow.submitCode(record.order, record.message, time);
                    return;
                }
            }
        }
        cardAddView.showLoading();
            if (PayRequests.payByCardWithIdentity(cardAddView.getContext(),
                    channel, cardNumber, expireDate, holderName, idNumber,
                    payParams, payInfo, orderInfo, request,
                    new ResultCallback<CardPayConfirm>() {

                        @Override
                        public void onCallback(int code, String msg, CardPayConfirm data) {
                            cardAddView.hideLoading();
                            // The details and order are saved before the dialog opens, so
                            // updateCardBindRecord can find the record by order identity.
                            if (code == 0) {
                                CreditCardChannel.this.enableCardAddView();
                                currentOrder = data;
                                CardBindRecord record = new CardBindRecord();
                                record.cardNumber = cardNumber;
                                record.expireDate = expireDate;
                                record.holderName = holderName;
                                record.idNumber = idNumber;
                                record.order = data;
                                cardBindRecords.add(record);
                                if (data.needVerifyCode()) {
                                    cardAddFlow.submitOrder(record.order);
                                } else {
                                    startTask(PayStatus.success, msg, currentOrder != null ? currentOrder.getOrderId() : "");
                                }
                            } else if (PayCodeUtils.isValidCode(code)) {
                                startTask(PayStatus.fail, msg, currentOrder != null ? currentOrder.getOrderId() : "");
                            } else {
                                // Other codes show a tip, log action 220 and leave the page open
                                // for another try.
                                PayTips.showNetworkErrorTip(cardListView.getContext());
                                ActionLogger
                                        .record(220, false,
                                                cardAddView.getContext());
                            }
                        }
                    })) {
                // Logged once the request is sent, before any reply.
                ActionLogger.record(219, true,
                        cardAddView.getContext());
            } else {
                cardAddView.hideLoading();
            }

    }



    /**
     * Matches by reference (==), so only the record holding the exact order object given to the
     * dialog is updated. The first match wins, and an unknown order changes nothing.
     */
    public void updateBoundCardRecord(CardPayConfirm order, String message,
                                       int status, long time) {
        if (boundCards.size() > 0) {
            for (BoundCardRecord record : boundCards) {
                if (record.order == order) {
                    record.info = message;
                    record.status = status;
                    record.timestamp = time;
                    break;
                }
            }
        }
    }
    /**
     * Typed-card counterpart of updateBoundCardRecord, with the same identity match.
     */
    private void  updateCardBindRecord(CardPayConfirm order, String message,
                                                   int status, long time){
        if (cardBindRecords.size() > 0) {
            for (CardBindRecord  record : cardBindRecords) {
                if(record.order == order){
                    record.message = message;
                    record.status = status;
                    record.timestamp = time;
                    break;
                }
            }
        }
    }

    private void payWithBoundCard(final BankCard card) {

        TagRecorder.onTag(moneySelectView.getContext(), TagIds.forIndex(35));
        // Card number, bank name and type must all match; a match reopens the dialog with the
        // saved info and countdown instead of paying again.
        if (boundCards.size() > 0) {
            for (BoundCardRecord record : boundCards) {
                if (record.matchesCard(card)) {
                    int time = computeCountdown(record.status, record.timestamp);
                    cardListFlow.submitCode(record.order, record.info, time);
                    return;
                }
            }
        }
        cardListView.showLoading();
            // Same reply handling as bindNewCard, but without enableCardAddView; a request that
            // was not sent hides loading and shows a fail tip.
            if (PayRequests.payByBindCard(cardListView.getContext(),
                    channel, card, payParams, payInfo,
                    orderInfo, request, new ResultCallback<CardPayConfirm>() {
                        @Override
                        public void onCallback(int code, String msg, CardPayConfirm data) {
                            cardListView.hideLoading();
                            if (code == 0) {
                                currentOrder = data;
                                BoundCardRecord record = new BoundCardRecord();
                                record.card = card;
                                record.order = data;
                                boundCards.add(record);
                                if (data.needVerifyCode()) {
                                    cardListFlow.submitOrder(record.order);
                                } else {
                                    startTask(PayStatus.success, msg, currentOrder != null ? currentOrder.getOrderId() : "");
                                }
                            } else if (PayCodeUtils.isValidCode(code)) {
                                startTask(PayStatus.fail, msg, currentOrder != null ? currentOrder.getOrderId() : "");
                            } else {
                                PayTips.showNetworkErrorTip(cardListView
                                        .getContext());
                                ActionLogger
                                        .record(220, false,
                                                cardAddView.getContext());
                            }
                        }
                    })) {
                ActionLogger.record(219, true,
                        cardAddView.getContext());
            } else {
                cardListView.hideLoading();
                PayTips.showRequestFailTip(cardAddView.getContext());
            }

    }

    public void configureFlow(CreditCardFlow flow) {
        flow.setPayModel(request);
        // Unchecked cast of the channel; the flow reads its type argument as CardIndexGroups.
        flow.setChannelCallback((ChannelOption) channel);
        flow.setPayParams(payParams);
        flow.setPayConfig(orderInfo);
        flow.setPayInfo(payInfo);
    }


    public CreditCardChannel() {
        super(channelName);
    }

    @Override
    public void startPay() {
        moneySelectView = new OtherAmountController(controllerManager);
        TagRecorder.onTag(moneySelectView.getContext(), TagIds.forIndex(34));

        // A positive amount skips the amount page.
        if (request.isPositiveAmount()) {
            startAddCardFlow();
        } else {
            startMoneySelectFlow();
        }
    }

    /**
     * Unbinds from the new card page. Success removes the card from the shared list and resets
     * this page's card dialog; failure calls initHandler on the page.
     */
    private void verifyAddCard(final BankCard card) {
        cardAddView.showLoading();
        if (PayRequests.unbindCard(cardAddView.getContext(), channel, card, new ResultCallback<Void>() {
            @Override
            public void onCallback(int code, String msg, Void data) {
                cardAddView.hideLoading();
                if (code == 0) {
                    removeBoundCard(card);
                    cardAddView.resetBankCardDialog();
                } else {
                    cardAddView.initHandler();
                }
            }
        })) {

        } else {
            cardAddView.hideLoading();
            PayTips.showRequestFailTip(cardAddView.getContext());
        }
    }

    /**
     * Unbinds from the list page. Success removes the card and refreshes the list; failure shows
     * the page's unbind error.
     */
    private void verifyBoundCard(final BankCard card) {
        cardListView.showLoading();
        if (PayRequests.unbindCard(cardListView.getContext(), channel, card, new ResultCallback<Void>() {
            @Override
            public void onCallback(int code, String msg, Void data) {
                cardListView.hideLoading();
                if (code == 0) {
                    removeBoundCard(card);
                    cardListView.refreshCards();
                } else {
                    cardListView.showRemoveBindFailure();
                }
            }
        })) {

        } else {
            cardListView.hideLoading();
            PayTips.showRequestFailTip(cardAddView.getContext());
        }
    }

    /**
     * List.remove drops the first element equal to card; both pages are then given the same list.
     * Needs a non-null boundCardList, or it throws NullPointerException.
     */
    private void removeBoundCard(BankCard card) {
        boundCardList.remove(card);
        cardListView.setCards(boundCardList);
        cardAddView.setBankCards(boundCardList);
    }

    public class BoundCardRecord {
        public BankCard card;
        public CardPayConfirm order;
        public String info;
        public int status;
        public long timestamp;

        private BoundCardRecord() {
        }

        /**
         * Uses equals on this record's card, so its number, bank name and type must be non-null.
         */
        public boolean matchesCard(BankCard cardWant) {
            return card.getCardNo().equals(cardWant.getCardNo())
                    && card.getBankName().equals(cardWant.getBankName())
                    && card.getCardType().equals(cardWant.getCardType());
        }
    }

    public class CardBindRecord {
        public String cardNumber;
        public String expireDate;
        public String holderName;
        public String idNumber;
        public CardPayConfirm order;
        public String message;
        public int status;
        public long timestamp;

        private CardBindRecord() {
        }

        /**
         * Uses equals on the saved fields, so all four must be non-null.
         */
        public boolean matchesCard(String number, String date, String name, String id) {
            return cardNumber.equals(number)
                    && expireDate.equals(date)
                    && holderName.equals(name)
                    && idNumber.equals(id);
        }
    }

    // Time handed back to the verify code dialog; 60 when nothing is saved or the saved time has run out.
    private int computeCountdown(int status, long timestamp) {
        // Status 0 gives 60. Otherwise the seconds since timestamp are added to status unless they
        // exceed 60 minus status. For example, status 20 saved 10 s ago gives 10 > 40 false, so
        // 30; saved 45 s ago gives 45 > 40, so 60.
        int time = 60;
        if (status != 0) {
            int timePass = (int) ((System.currentTimeMillis() - timestamp) / 1000);
            if (timePass > 60 - status) {
                time = 60;
            } else {
                time = status + timePass;
            }
        }
        return time;
    }
    /**
     * Called by CreditCardFlow after the code check; code 0 ends as success, any other code as
     * fail.
     */
    public void onPayResult(int code, String msg){
        startTask(code == 0 ? PayStatus.success : PayStatus.fail, msg, currentOrder != null ? currentOrder.getOrderId() : "");
    }

}
