/*
 * Runs an in-app shop screen with five tabs (SHOP_LIST, CHARGE_DO, INVENTORY_LIST, BUY_LIST,
 * CHARGE_LIST) and the purchase of heart packs through the Play Billing library. selectTab records
 * the tab in the static menu field, restyles the tab bar and calls a reload or open method. That
 * method resets the "more" footer and starts a ListLoadTask, which fetches that tab's data from
 * ServerApi in the background and hands it to the matching load method on the UI thread. A heart
 * purchase goes from the charge button's confirm dialog to PurchaseTask, which gets a server
 * token. It then goes to BillingHelper.initiatePurchaseFlow and to PurchaseListener, which saves
 * each purchase under its token, consumes it and reports the result to the server. The list view,
 * adapters, paging flags and selected item are static fields shared by the scroll listeners, tasks
 * and callbacks, so onCreate must set up the list, footer and listener before the first selectTab.
 */
package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.billing.play.store.helper.BillingHelper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class ShopActivity extends Activity {

    /**
     * Non-null only while the CHARGE_DO tab is selected, because selectTab creates it for that tab
     * and sets it to null for every other tab. loadChargeDoList, PurchaseTask.onPostExecute and
     * onPurchasesUpdated all call it without a null check, so they depend on CHARGE_DO being the
     * current tab.
     */
    public BillingHelper mBillingManager;
    /**
     * Created in onCreate before the first selectTab call, so the BillingHelper built for
     * CHARGE_DO always receives a listener rather than null.
     */
    public PurchaseListener mUpdateListener;

    /**
     * Set by billingConnection when the bound service connects and cleared back to null when it
     * disconnects.
     */
    static IInAppBillingService billingService = null;
    static ServiceConnection billingConnection = null;

    /**
     * Row index of the goods item matching goodsSn, found in loadShopList. It is only overwritten
     * when a match is found, and 0 means no automatic scroll.
     */
    int scrollPosition = 0;
    /**
     * Goods serial number passed in the "GOODS_SN" intent extra, default 0. loadShopList scrolls
     * the shop list to the first item carrying it.
     */
    int goodsSn = 0;
    /**
     * Row of chargeDoAdapter that the charge button and its confirm dialog read to price and buy a
     * heart pack.
     */
    static int selectedIndex = 0;

    /**
     * Opened in onCreate on the "mypref" file with mode 0.
     */
    static SharedPreferences prefs;
    /**
     * Paging flag: true once a page came back with 30 rows or fewer, or the list is empty. The
     * scroll listeners then stop requesting more rows.
     */
    static boolean endReached = false;
    /**
     * Starts true and is only cleared by loadBuyLog and loadChargeLog. A scroll listener sets it
     * true before starting a page load, so only one page request is in flight at a time.
     */
    static boolean loading = true;
    /**
     * One adapter per tab, rebuilt whenever that tab loads. Being static, they are shared with the
     * scroll listeners, click handlers and tasks that read rows back out of them.
     */
    static BuyHistoryAdapter buyListAdapter;
    static PriceListAdapter chargeListAdapter;
    static ShopItemAdapter chargeDoAdapter;
    static GoodsAdapter goodsAdapter;
    static MyItemAdapter inventoryAdapter;
    static ListView listView;
    static TextView heartText;
    /**
     * Key of the current tab. ListLoadTask copies it when constructed, and the item click listener
     * and messageReceiver read it to decide what to do.
     */
    static String menu;
    /**
     * Last state reported by onScrollStateChanged. The scroll listeners compare it with
     * SCROLL_STATE_IDLE.
     */
    static int scrollState;
    /**
     * Number of rows already shown in the paged BUY_LIST or CHARGE_LIST tab, sent to the server as
     * the page offset. It is reset to 0 when a list is opened.
     */
    static int listOffset;
    /**
     * Footer row with a progress bar and a text line, inflated once in onCreate. Methods add or
     * remove it to show "loading", "no items" or nothing under the list.
     */
    static LinearLayout moreFooter;

    /**
     * Dismissed, when non-null, after the charge product list is shown and after PurchaseTask
     * finishes.
     */
    static ProgressDialog progressDialog;
    private com.skplanet.dodo.a_2 paymentPlugin;

    /**
     * Product chosen in the buy dialog. PurchaseTask reads its sku, priceText and amount, and
     * onConsumeFinished uses its amount and price as fallbacks.
     */
    private static BillingInfo selectedItem;
    /**
     * Most recent heart purchase seen by onPurchasesUpdated. Its sku and order id are fallbacks in
     * onConsumeFinished.
     */
    private static Purchase lastPurchase;
    /**
     * Token returned by the server in PurchaseTask. The empty string means the request failed and
     * blocks the store flow; the value is also passed to setBuyHeartAddItem after consumption.
     */
    private String purchaseToken;

    /**
     * Shows one page of at most 30 buy-log rows. For example, 45 rows add 30 and leave endReached
     * false so scrolling asks for more, while 12 rows add all 12 and set endReached true.
     */
    private void loadBuyLog(ArrayList<InventoryItem> inventoryList) {
        int size;
        if (inventoryList.size() <= 30) {
            endReached = true;
            size = inventoryList.size();
        } else {
            endReached = false;
            size = 30;
        }
        // Appends to the existing adapter rather than replacing it, so each page extends the list
        // that was already shown.
        for (int index = 0; index < size; index++) {
            InventoryItem item = new InventoryItem();
            item = inventoryList.get(index);
            buyListAdapter.add(item);
        }

        // An adapter that is still empty after the append means there is no history at all. The
        // footer then stays in place, with the progress bar hidden and its text switched to the
        // "no items" message.
        if (buyListAdapter.getCount() == 0) {
            endReached = true;
            ProgressBar progress = (ProgressBar) findViewById(R.id.more_list_progress);
            TextView txt_more = (TextView) findViewById(R.id.more_list_text);
            txt_more.setText(getString(R.string.item_shop_33));
            progress.setVisibility(View.GONE);
        } else {
            // With rows present, the footer is removed whether or not more pages remain. The
            // scroll listener adds it back when it starts the next page.
            if (endReached == true) {
                if (listView.getFooterViewsCount() > 0)
                    listView.removeFooterView(moreFooter);
            } else {
                if (listView.getFooterViewsCount() > 0)
                    listView.removeFooterView(moreFooter);
            }
        }
        // Cleared last so the scroll listener can start the next page only after this one is in
        // the adapter.
        loading = false;
    }

    /**
     * Same paging rules as loadBuyLog, applied to charge history. A page of more than 30 rows is
     * cut to 30, and 30 or fewer marks the end.
     */
    private void loadChargeLog(ArrayList<BillingInfo> logList) {
        int size;
        if (logList.size() <= 30) {
            endReached = true;
            size = logList.size();
        } else {
            endReached = false;
            size = 30;
        }

        for (int index = 0; index< size; index++) {
            BillingInfo item = new BillingInfo();
            item = logList.get(index);
            chargeListAdapter.add(item);
        }

        if (chargeListAdapter.getCount() == 0) {
            endReached = true;
            ProgressBar progress = (ProgressBar) findViewById(R.id.more_list_progress);
            TextView txt_more = (TextView) findViewById(R.id.more_list_text);
            txt_more.setText(getString(R.string.item_shop_33));
            progress.setVisibility(View.GONE);
        } else {
            if (endReached == true) {
                if (listView.getFooterViewsCount() > 0)
                    listView.removeFooterView(moreFooter);
            } else {
                if (listView.getFooterViewsCount() > 0)
                    listView.removeFooterView(moreFooter);
            }
        }
        loading = false;
    }

    /**
     * Starts the BUY_LIST tab with an empty adapter and offset 0, runs the first page load, then
     * installs a scroll listener that loads further pages.
     */
    private void initBuyList() {
        ArrayList<InventoryItem> topCardList = new ArrayList<InventoryItem>();
        buyListAdapter = new BuyHistoryAdapter(this, R.layout.shop_buy_list, topCardList);
        endReached = false;

        listView.setAdapter(buyListAdapter);
        listOffset = 0;
        new ListLoadTask().execute();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                         @Override
                                         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                             // This fires when the last row is visible. onScroll
                                             // is also called after layout, and scrollState !=
                                             // SCROLL_STATE_IDLE limits loads to real user
                                             // scrolling.
                                             if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                                                 // A page is requested only while more rows may
                                                 // exist, no load is running, and the user is
                                                 // actually scrolling.
                                                 if (!endReached && !loading && scrollState != SCROLL_STATE_IDLE) {
                                                     // Shows the footer with its progress bar while the
                                                     // next page is fetched. loadBuyLog removes it again.
                                                     if (listView.getFooterViewsCount() == 0)
                                                         listView.addFooterView(moreFooter);
                                                     loading = true;
                                                     // The next offset is the number of rows already
                                                     // loaded; after a first page of 30 rows the request
                                                     // asks for rows from offset 30.
                                                     listOffset = buyListAdapter.getCount();
                                                     new ListLoadTask().execute();
                                                 }
                                             }
                                         }

                                         @Override
                                         public void onScrollStateChanged(AbsListView view, int scrollStates) {
                                             scrollState = scrollStates;
                                         }
                                     }
        );
    }

    /**
     * Starts the CHARGE_LIST tab. It mirrors initBuyList but first makes sure exactly one footer
     * is attached before the first load.
     */
    private void initChargeList() {
        ArrayList<BillingInfo> topCardList = new ArrayList<BillingInfo>();
        chargeListAdapter = new PriceListAdapter(this, R.layout.shop_charge_list, topCardList);
        endReached = false;

        listView.setAdapter(chargeListAdapter);
        // Removing and then adding again leaves exactly one footer, whatever the previous tab left
        // behind.
        if (listView.getFooterViewsCount() > 0)
            listView.removeFooterView(moreFooter);
        if (listView.getFooterViewsCount() == 0)
            listView.addFooterView(moreFooter);
        listOffset = 0;
        new ListLoadTask().execute();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                         @Override
                                         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                             if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                                                 if (!endReached && !loading && scrollState != SCROLL_STATE_IDLE) {
                                                     if (listView.getFooterViewsCount() == 0)
                                                         listView.addFooterView(moreFooter);
                                                     loading = true;
                                                     // The offset for the next charge-history page is the
                                                     // number of rows already in chargeListAdapter.
                                                     listOffset = chargeListAdapter.getCount();
                                                     new ListLoadTask().execute();
                                                 }
                                             }
                                         }

                                         @Override
                                         public void onScrollStateChanged(AbsListView view, int scrollStates) {
                                             scrollState = scrollStates;
                                         }
                                     }
        );
    }

    /**
     * Shows the loading footer and detaches the previous tab's adapter, so old rows are not
     * visible while the goods list is fetched.
     */
    protected void reloadShopList() {
        resetMoreList();
        listView.setAdapter(null);
        new ListLoadTask().execute();
    }

    /**
     * Switches tabs. It hides every tab section and greys every tab label, then shows and
     * highlights only the selected one and starts its loader. A key matching none of the five tabs
     * leaves everything hidden and loads nothing.
     */
    protected void selectTab(String sel) {
        // Stored before any loader runs, because the ListLoadTask created below copies menu when
        // it is constructed.
        menu = sel;

        LinearLayout charge = (LinearLayout)findViewById(R.id.charge_do_title);
        LinearLayout charge_button = (LinearLayout)findViewById(R.id.charge_button);
        LinearLayout buy_tab = (LinearLayout)findViewById(R.id.buy_tab);
        LinearLayout my_item = (LinearLayout)findViewById(R.id.inventory_title);
        LinearLayout buy = (LinearLayout)findViewById(R.id.buy_title);
        LinearLayout charge2 = (LinearLayout)findViewById(R.id.charge_title);

        TextView btn_shop_text = (TextView) findViewById(R.id.text_shop_main);
        TextView btn_charge_text = (TextView) findViewById(R.id.text_charge_list);
        TextView btn_buylist_text = (TextView) findViewById(R.id.text_buy_list);
        LinearLayout btn_shop_main_underbar = (LinearLayout)findViewById(R.id.btn_shop_main_underbar);
        LinearLayout btn_charge_list_underbar = (LinearLayout)findViewById(R.id.btn_charge_list_underbar);
        LinearLayout btn_buy_list_underbar = (LinearLayout)findViewById(R.id.btn_buy_list_underbar);

        RelativeLayout btn_buy_tab_1 = (RelativeLayout) findViewById(R.id.btn_buy_tab_1);
        RelativeLayout btn_buy_tab_2 = (RelativeLayout) findViewById(R.id.btn_buy_tab_2);
        RelativeLayout btn_buy_tab_3 = (RelativeLayout) findViewById(R.id.btn_buy_tab_3);

        my_item.setVisibility(View.GONE);
        charge.setVisibility(View.GONE);
        charge_button.setVisibility(View.GONE);
        buy_tab.setVisibility(View.GONE);
        buy.setVisibility(View.GONE);
        charge2.setVisibility(View.GONE);

        btn_shop_text.setTextColor(Color.parseColor("#a0a0a0"));
        btn_charge_text.setTextColor(Color.parseColor("#a0a0a0"));
        btn_buylist_text.setTextColor(Color.parseColor("#a0a0a0"));
        btn_shop_main_underbar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        btn_charge_list_underbar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        btn_buy_list_underbar.setBackgroundColor(Color.parseColor("#f5f5f5"));

        btn_buy_tab_1.setBackgroundColor(Color.parseColor("#c5c5c5"));
        btn_buy_tab_2.setBackgroundColor(Color.parseColor("#c5c5c5"));
        btn_buy_tab_3.setBackgroundColor(Color.parseColor("#c5c5c5"));

        // Only CHARGE_DO keeps a BillingHelper. The other tabs clear the reference, and onResume
        // and onDestroy check for null.
        if (menu.equals("SHOP_LIST")) {

            mBillingManager = null;
            btn_shop_text.setTextColor(Color.parseColor("#36bc9b"));
            btn_shop_main_underbar.setBackgroundColor(Color.parseColor("#36bc9b"));
            reloadShopList();

        } else if (menu.equals("CHARGE_DO")) {

            // A fresh BillingHelper is created each time CHARGE_DO is selected. reloadChargeDoList
            // then uses it to query store prices.
            mBillingManager = new BillingHelper(this, mUpdateListener);
            btn_charge_text.setTextColor(Color.parseColor("#36bc9b"));
            btn_charge_list_underbar.setBackgroundColor(Color.parseColor("#36bc9b"));

            charge.setVisibility(View.VISIBLE);
            charge_button.setVisibility(View.VISIBLE);

            reloadChargeDoList();

        } else if (menu.equals("INVENTORY_LIST")) {

            // INVENTORY_LIST, BUY_LIST and CHARGE_LIST share the same top label and underbar. The
            // sub-tab button coloured here (1, 2 or 3) shows which one is active.
            mBillingManager = null;
            btn_buylist_text.setTextColor(Color.parseColor("#36bc9b"));
            btn_buy_list_underbar.setBackgroundColor(Color.parseColor("#36bc9b"));
            btn_buy_tab_1.setBackgroundColor(Color.parseColor("#36bc9b"));

            buy_tab.setVisibility(View.VISIBLE);
            my_item.setVisibility(View.VISIBLE);

            reloadInventoryList();

        } else if (menu.equals("BUY_LIST")) {

            mBillingManager = null;
            btn_buylist_text.setTextColor(Color.parseColor("#36bc9b"));
            btn_buy_list_underbar.setBackgroundColor(Color.parseColor("#36bc9b"));
            btn_buy_tab_2.setBackgroundColor(Color.parseColor("#36bc9b"));

            buy_tab.setVisibility(View.VISIBLE);
            buy.setVisibility(View.VISIBLE);

            openBuyList();

        } else if (menu.equals("CHARGE_LIST")) {

            mBillingManager = null;
            btn_buylist_text.setTextColor(Color.parseColor("#36bc9b"));
            btn_buy_list_underbar.setBackgroundColor(Color.parseColor("#36bc9b"));
            btn_buy_tab_3.setBackgroundColor(Color.parseColor("#36bc9b"));

            buy_tab.setVisibility(View.VISIBLE);
            charge2.setVisibility(View.VISIBLE);

            openChargeList();

        }
    }

    /**
     * Builds the shop goods list from the server list after removing items that should not be
     * shown, then scrolls to the requested goods item.
     */
    protected void loadShopList(ArrayList<GoodsItem> topCardList, ApiResult subscription, ApiResult subscription_retain) {

        for (int index = 0; index < topCardList.size(); index++) {

            // Items with these four serial numbers are always removed. The index-- makes the loop
            // check the element that slides into the freed slot; for a list with serials 21, 22,
            // 7, both 21 and 22 are removed and 7 stays.
            if (topCardList.get(index).goodsSn == 21
                    || topCardList.get(index).goodsSn == 22
                    || topCardList.get(index).goodsSn == 32
                    || topCardList.get(index).goodsSn == 33) {

                topCardList.remove(index);
                index--;

            }
        }


        // Code is parsed as an int when it is a number (else the server gave no count). A value
        // of 5 or more hides the matching subscription item from the list.
        if (subscription.Code.matches("\\d+") && Integer.parseInt(subscription.Code) >= 5)
        {
            for (int index = 0; index < topCardList.size(); index++)
            {
                if (topCardList.get(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION)
                {
                    topCardList.remove(index);
                }
            }
        }

        if (subscription_retain.Code.matches("\\d+") && Integer.parseInt(subscription_retain.Code) >= 5)
        {
            for (int index = 0; index < topCardList.size(); index++)
            {
                if (topCardList.get(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION)
                {
                    topCardList.remove(index);
                }
            }
        }



        // The adapter is built on the filtered list, so the row positions used by the item click
        // listener match this list.
        goodsAdapter = new GoodsAdapter(this, R.layout.shop_list, topCardList);

        listView.setAdapter(goodsAdapter);

        // Finds the first row whose serial equals the requested goodsSn. With goodsSn 0 or no
        // match, scrollPosition keeps its earlier value.
        for (int index = 0; index < topCardList.size(); index++) {
            if (topCardList.get(index).goodsSn == goodsSn) {
                scrollPosition = index;
                break;
            }
        }

        if (scrollPosition != 0) {
            // Posted to the main handler so the scroll runs after the ListView has laid out the
            // new adapter. A match at row 4 puts row 4 at the top, with duration 0.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(scrollPosition, 0, 0);
                }
            });
        }

        // The goods list arrives in one piece, so the loading footer is not needed.
        if (listView.getFooterViewsCount() > 0)
            listView.removeFooterView(moreFooter);
    }

    /**
     * Detaches the old adapter and shows the loading footer before fetching the charge product
     * list.
     */
    protected void reloadChargeDoList() {
        resetMoreList();
        listView.setAdapter(null);
        new ListLoadTask().execute();
    }

    /**
     * Shows the heart packs returned by the server and then fills in store prices. A null list
     * does nothing, so the loading footer and any progress dialog stay as they are.
     */
    protected void loadChargeDoList(final ArrayList<BillingInfo> cards) {
        //=============================BILLING LIBRARY CODE===========================================
        if (cards != null && "GOOGLE".equals("GOOGLE")) {
            final ArrayList<String> skus = new ArrayList<>();
            for (int index = 0; index < cards.size(); index++) {
                // Each product's sku is taken from its server billingId. The skus list therefore
                // has the same order and indexes as cards, which the callback below depends on.
                cards.get(index).sku = cards.get(index).billingId;
                skus.add(cards.get(index).sku);
            }
            // Asks the store for the "inapp" details of these skus. The answer arrives later,
            // after the list below has already been shown.
            mBillingManager.querySkuDetailsAsync("inapp", skus, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(SkuDetails.SkuDetailsResult skuDetails) {

                    for (int index = 0; index < skuDetails.getSkuDetailsList().size(); index++){
                    }
                    // Each returned detail is matched to its product by sku, and the store's price
                    // string is copied into the card at the same index.
                    for (SkuDetails skuDetail : skuDetails.getSkuDetailsList()) {
                        for (int index = 0; index < skus.size(); index++) {
                            String sku = skus.get(index);
                            if (skuDetail.getSku().equals(sku)) {
                                //텍스트 Price 추출
                                cards.get(index).priceText = skuDetail.getPrice();
                            }
                        }
                    }
                    // The adapter is rebuilt so the rows show the store price text filled in
                    // above.
                    chargeDoAdapter = new ShopItemAdapter(ShopActivity.this, R.layout.shop_charge_do_list, cards);
                    listView.setAdapter(chargeDoAdapter);

                    if (listView.getFooterViewsCount() > 0)
                        listView.removeFooterView(moreFooter);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
            // Shows the server list at once, before the store answers. The callback above replaces
            // this adapter when the prices arrive.
            chargeDoAdapter = new ShopItemAdapter(this, R.layout.shop_charge_do_list, cards);
            listView.setAdapter(chargeDoAdapter);

            if (listView.getFooterViewsCount() > 0)
                listView.removeFooterView(moreFooter);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    protected void reloadInventoryList() {
        resetMoreList();
        listView.setAdapter(null);
        new ListLoadTask().execute();
    }

    /**
     * Fills the inventory tab from the inventory kept in UserSession, passed through
     * ServerApi.setAddDescItemInfo. ListLoadTask fetches nothing for this tab and only calls this
     * method.
     */
    protected void loadInventoryList() {
        ArrayList<InventoryItem> inventory = ServerApi.setAddDescItemInfo(this, UserSession.getInventoryInfo(this));


        inventoryAdapter = new MyItemAdapter(this, R.layout.shop_inventory_list, inventory);

        listView.setAdapter(inventoryAdapter);

        // An empty inventory keeps the footer and shows the "no items" text without the progress
        // bar; otherwise the footer is removed.
        if (inventoryAdapter.getCount() == 0) {
            ProgressBar progress = (ProgressBar) findViewById(R.id.more_list_progress);
            TextView txt_more = (TextView) findViewById(R.id.more_list_text);
            txt_more.setText(getString(R.string.item_shop_33));
            progress.setVisibility(View.GONE);
        } else {
            if (listView.getFooterViewsCount() > 0)
                listView.removeFooterView(moreFooter);
        }
    }

    /**
     * Resets the footer, then starts the paged buy history from offset 0.
     */
    protected void openBuyList() {
        resetMoreList();
        initBuyList();
    }

    /**
     * Resets the footer, then starts the paged charge history from offset 0.
     */
    protected void openChargeList() {
        resetMoreList();
        initChargeList();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // penaltyLog only logs disk and network access on the main thread; it does not throw. The
        // ServerApi calls in onCreate run on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());

        setContentView(R.layout.shop);

        // 인앱 결제 구현부 ================================================================
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        //==========================================================================

        if (UserSession.getUsn(ShopActivity.this)<=0) UserSession.RefreshSession(ShopActivity.this, "UPDATE");// 예상치 못한 오류가 발생할 경우 세션을 리프레쉬해줌
        // Calls setMyFamilyGroup with null arguments when getFamilyGroup returns null.
        if (ServerApi.getFamilyGroup(this) == null) {
            ServerApi.setMyFamilyGroup(this, null, null);
        }
        Intent intent = getIntent();
        // Tab requested by the caller. A missing extra becomes SHOP_LIST further down, before
        // selectTab runs.
        menu = intent.getStringExtra("MENU");
        // Created before selectTab, which hands it to the BillingHelper when the start tab is
        // CHARGE_DO.
        mUpdateListener = new PurchaseListener();

        goodsSn = intent.getIntExtra("GOODS_SN", 0);

        //-----------------------------------------------------------------------------
        ServerApi.resetMemberBalance(this, UserSession.getUsn(this));
        //-----------------------------------------------------------------------------

        prefs = getSharedPreferences("mypref", 0);
        heartText = (TextView)findViewById(R.id.txt_my_heart);

        // Inflated before selectTab, because every tab loader adds or removes this footer.
        moreFooter = (LinearLayout) View.inflate(this, R.layout.more_list, null);
        listView = (ListView) findViewById(R.id.shop_list);
        listView.setDivider(null);
        // Shows the heart balance held in UserSession. onResume and the purchase paths refresh it
        // the same way.
        heartText.setText(getString(R.string.item_shop_7, UserSession.getBalance(this)));

        // 이벤트 노출
        ArrayList<NoticeItem> events = new ArrayList<>();
        // Only the first SHOP_EVENT notice is shown, by its subject. An empty list hides the event
        // bar.
        events = ServerApi.getNoticeList(this, "SHOP_EVENT", 0, UserSession.getVersionCode(this));

        LinearLayout event_layout = (LinearLayout) findViewById(R.id.shop_event_notice);
        if (events.size() > 0) {
            event_layout.setVisibility(View.VISIBLE);
            TextView event = (TextView) findViewById(R.id.txt_event);
            event.setText(events.get(0).subject);
        } else {
            event_layout.setVisibility(View.GONE);
        }

        if (menu == null) {
            menu = "SHOP_LIST";
        }
        // Registered before selectTab so balance updates broadcast during loading are received.
        // onDestroy unregisters it.
        this.registerReceiver(this.messageReceiver, new IntentFilter(AppUtil.ACTION_DISPLAY_MESSAGE));

        selectTab(menu);

        LinearLayout btn_close = (LinearLayout)findViewById(R.id.btn_close);
        btn_close.setClickable(true);
        btn_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reports ACTION "FINISH" to the caller, replacing the "NONE" result set at the
                // end of onCreate.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("ACTION", "FINISH");
                setResult(RESULT_OK, resultIntent);

                finish();
            }

        });

        LinearLayout btns_shop_main = (LinearLayout)findViewById(R.id.btn_shop_main);
        btns_shop_main.setClickable(true);
        btns_shop_main.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectTab("SHOP_LIST");
            }

        });

        LinearLayout btn_charge_list = (LinearLayout)findViewById(R.id.btn_charge_list);
        btn_charge_list.setClickable(true);
        btn_charge_list.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectTab("CHARGE_DO");
            }

        });

        LinearLayout btn_buy_list = (LinearLayout)findViewById(R.id.btn_buy_list);
        btn_buy_list.setClickable(true);
        btn_buy_list.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectTab("INVENTORY_LIST");
            }

        });

        final RelativeLayout btn_buy_tab_1 = (RelativeLayout)findViewById(R.id.btn_buy_tab_1);
        // ACTION_DOWN darkens the sub-tab as press feedback, and ACTION_UP restores the grey and
        // switches tab. Returning true consumes the whole gesture, so the view gets no click
        // event.
        btn_buy_tab_1.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    btn_buy_tab_1.setBackgroundColor(Color.parseColor("#ababab"));

                }else if(event.getAction() == MotionEvent.ACTION_UP) {

                    btn_buy_tab_1.setBackgroundColor(Color.parseColor("#c5c5c5"));
                    selectTab("INVENTORY_LIST");
                }
                return true;
            }

        });

        final RelativeLayout btn_buy_tab_2 = (RelativeLayout)findViewById(R.id.btn_buy_tab_2);
        btn_buy_tab_2.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    btn_buy_tab_2.setBackgroundColor(Color.parseColor("#ababab"));

                }else if(event.getAction() == MotionEvent.ACTION_UP) {

                    btn_buy_tab_2.setBackgroundColor(Color.parseColor("#c5c5c5"));
                    selectTab("BUY_LIST");
                }

                return true;
            }

        });

        final RelativeLayout btn_buy_tab_3 = (RelativeLayout)findViewById(R.id.btn_buy_tab_3);
        btn_buy_tab_3.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    btn_buy_tab_3.setBackgroundColor(Color.parseColor("#ababab"));

                }else if(event.getAction() == MotionEvent.ACTION_UP) {

                    btn_buy_tab_3.setBackgroundColor(Color.parseColor("#c5c5c5"));
                    selectTab("CHARGE_LIST");
                }

                return true;
            }

        });

        TextView btn_charge = (TextView)findViewById(R.id.btn_charge);
        btn_charge.setClickable(true);
        btn_charge.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Builds the confirm message. The hearts shown are amount plus bonusAmount, so
                // amount 100 with bonus 10 shows 110, and bonus 0 shows just the amount.
                DecimalFormat df = new DecimalFormat("###,###");
                int heart_count;
                if (chargeDoAdapter.getItem(selectedIndex).bonusAmount == 0) {
                    heart_count = chargeDoAdapter.getItem(selectedIndex).amount;
                } else {
                    heart_count = chargeDoAdapter.getItem(selectedIndex).amount + chargeDoAdapter.getItem(selectedIndex).bonusAmount;
                }
                String price_string;
                // Korean accounts see the server listPrice with grouping, so 10000 becomes
                // "₩10,000". Everyone else sees the store priceText filled in by loadChargeDoList.
                if(UserSession.getCountryCode(ShopActivity.this).equals("kr")) {
                    price_string = "₩"+df.format(chargeDoAdapter.getItem(selectedIndex).listPrice);
                } else {
                    price_string = chargeDoAdapter.getItem(selectedIndex).priceText;
                }
                final Dialog dialog = new Dialog(ShopActivity.this, R.style.FullDialog);
                dialog.setContentView(R.layout.popup_buy_heart);
                dialog.setCanceledOnTouchOutside(false);

                // Setting dialogview
                TextView mgs = (TextView) dialog.findViewById(R.id.message);
                mgs.setText(getString(R.string.item_shop_70, heart_count, price_string));

                TextView btn_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
                btn_cancel.setClickable(true);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView btn_buy = (TextView) dialog.findViewById(R.id.menu_buy);
                btn_buy.setClickable(true);
                btn_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (selectedItem != null) {
                            selectedItem = null;
                        }
                        // The chosen row is saved in the static selectedItem before the purchase
                        // starts, so PurchaseTask and the consume callback can read it later.
                        selectedItem = chargeDoAdapter.getItem(selectedIndex);
                        if("PLAY_STORE".equals("ONE_STORE")) {
                            if (!selectedItem.sku.equals("heart_100")
                                    && !selectedItem.sku.equals("heart_500")
                                    && !selectedItem.sku.equals("heart_1000")) {
                                new AlertDialog.Builder(ShopActivity.this)
                                        .setTitle(getString(R.string.Common_Alert))
                                        .setMessage(getString(R.string.item_shop_71))
                                        .setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                            //콜백함수를 물러들임
                                            public void onClick(DialogInterface dialog, int which) {
                                                ShopActivity.this.finish();//액티비티(팝업) 닫기
                                            }
                                        }).show();

                            } else {
                                // 판매상품 ID.
                                new com.skplanet.dodo.a.d.a_2("ONESTORE_APP_ID", "0910099660").build();
                                String skuid = "";
                                switch (selectedItem.sku) {
                                    case "heart_100":
                                        new com.skplanet.dodo.a.d.a_2("ONESTORE_APP_ID", "0910099660").build();
                                        skuid = "0910099660";
                                        break;
                                    case "heart_500":
                                        new com.skplanet.dodo.a.d.a_2("ONESTORE_APP_ID", "0910099662").build();
                                        skuid = "0910099662";
                                        break;
                                    case "heart_1000":
                                        new com.skplanet.dodo.a.d.a_2("ONESTORE_APP_ID", "0910099663").build();
                                        skuid = "0910099663";
                                        break;
                                }

                                // 프러그인 객체 생성.
                                paymentPlugin = com.skplanet.dodo.a_2.getPlugin(ShopActivity.this, "release");

                                paymentPlugin.sendPaymentRequest("ONESTORE_APP_ID", skuid, "", "00003", "", "", false, paymentCallback);
                            }
                        }
                        else if("PLAY_STORE".equals("PLAY_STORE")){
                            // Only the three heart skus can be bought. Any other sku shows an
                            // error alert, and pressing OK closes the activity.
                            if (!selectedItem.sku.equals("heart_100")
                                    && !selectedItem.sku.equals("heart_500")
                                    && !selectedItem.sku.equals("heart_1000"))
                            {
                                new AlertDialog.Builder(ShopActivity.this)
                                        .setTitle(getString(R.string.Common_Alert))
                                        .setMessage(getString(R.string.item_shop_71))
                                        .setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                            //콜백함수를 물러들임
                                            public void onClick(DialogInterface dialog, int which) {
                                                ShopActivity.this.finish();//액티비티(팝업) 닫기
                                            }
                                        }).show();
                            }else{

                                // Requests a server token first; PurchaseTask starts the store
                                // purchase flow only if the token comes back.
                                new PurchaseTask().execute(); //GOOGLE INAPP

                            }

                        } //GOOGLE INAPP

                        // The confirm dialog closes in every branch, right after the purchase or
                        // alert has been started.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

        });

        // Acts only on the SHOP_LIST tab, and ignores three goods serials completely. Every other
        // serial opens its matching purchase popup or, for device items, an external link.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
                if (menu.equals("SHOP_LIST") && goodsAdapter.getItem(index).goodsSn != ServerConfig.SERVER_SETTINGS.SHOP_FAMY_ADD_ITEM
                        && goodsAdapter.getItem(index).goodsSn != ServerConfig.SERVER_SETTINGS.SHOP_FAMY_MEMBER_ADD_ITEM
                        && goodsAdapter.getItem(index).goodsSn != ServerConfig.SERVER_SETTINGS.SHOP_NOTIFY_LOCATION_ITEM)
                {
                    if(goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM)
                    {
                        PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(ShopActivity.this, "ADD", 0, 0, 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_EXPAND_LOCATION_HISTORY_ITEM
                            || goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_REALTIME_LOCATION_ITEM
                            || goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_PACKAGE_ITEM)
                    {
                        // these items have no action here
                    } else if(goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_BLE_DEVICE)
                    {
                        // A device item with an empty buyLink does nothing. Otherwise the link
                        // opens in whichever app handles ACTION_VIEW.
                        if(!goodsAdapter.getItem(index).buyLink.equals("")) {
                            Uri uri = Uri.parse(goodsAdapter.getItem(index).buyLink);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }else if(goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD)
                    {
                        PopupDialogs.displayPopupBuyRemoveAdItem(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD, "ADD", 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD_30) {

                        PopupDialogs.displayPopupBuyRemoveAdItem(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD_30, "ADD", 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE) {

                        PopupDialogs.displayPopupBuyLocationSaveItem(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE, "ADD", 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30) {

                        PopupDialogs.displayPopupBuyLocationSaveItem(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30, "ADD", 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT) {

                        PopupDialogs.displayPopupBuyLocationFakeDetectItem(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT,"ADD", 0, 0, 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30) {

                        PopupDialogs.displayPopupBuyLocationFakeDetectItem(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30, "ADD", 0, 0, 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_30) {

                        PopupDialogs.displayPopupBuyGperTicket(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_30,"ADD", 0, 0, 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_365) {

                        PopupDialogs.displayPopupBuyGperTicket(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_365, "ADD", 0, 0, 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {

                        PopupDialogs.displayPopupBuyGperTicket(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION, "ADD", 0, 0, 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GPER_DEVICE) {
                        if(!goodsAdapter.getItem(index).buyLink.equals("")) {
                            Uri uri = Uri.parse(goodsAdapter.getItem(index).buyLink);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GEOFENCE_30) {

                        PopupDialogs.displayPopupBuyGeofenceItem(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_GEOFENCE_30, "ADD", 0, 0, 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GEOFENCE_365) {

                        PopupDialogs.displayPopupBuyGeofenceItem(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_GEOFENCE_365, "ADD", 0, 0, 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_30) {

                        PopupDialogs.displayPopupBuyGperRetain(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_30, "ADD", 0, 0, 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_365) {

                        PopupDialogs.displayPopupBuyGperRetain(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_365, "ADD", 0, 0, 0);
                    } else if (goodsAdapter.getItem(index).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {

                        PopupDialogs.displayPopupBuyGperTicket(ShopActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION, "ADD", 0, 0, 0);
                    }
                }
            }
        });

        // Default result, so a caller sees ACTION "NONE" unless the close button replaces it with
        // "FINISH".
        Intent resultIntent = new Intent();
        resultIntent.putExtra("ACTION", "NONE");
        setResult(RESULT_OK, resultIntent);

    }

    @Override
    protected void onDestroy() {
        // Only CHARGE_DO leaves a BillingHelper to release. The receiver registered in onCreate is
        // unregistered after super.onDestroy.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
        // Unregister receiver
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the billing client reports response code 0, purchases still owned are queried
        // again. Any heart pack found this way goes through onPurchasesUpdated and is consumed,
        // which picks up purchases left pending while the screen was away.
        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode() == 0) {
            // 인앱결제 가능시에만, 활성화됨.
            mBillingManager.queryPurchases();
        }
        // The balance is re-read from UserSession every time the screen returns to the front.
        heartText.setText(getString(R.string.item_shop_7, UserSession.getBalance(this)));
    }

    /**
     * Puts the footer into its loading state with the progress bar visible and the loading text.
     * Removing and then re-adding leaves exactly one footer, so the two findViewById calls below
     * find its views.
     */
    public void resetMoreList() {
        if (listView.getFooterViewsCount() > 0)
            listView.removeFooterView(moreFooter);
        if (listView.getFooterViewsCount() == 0)
            listView.addFooterView(moreFooter);
        ProgressBar progress = (ProgressBar) findViewById(R.id.more_list_progress);
        TextView txt_more = (TextView) findViewById(R.id.more_list_text);
        txt_more.setText(getString(R.string.NoticeActivity_3));
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * The server calls run in doInBackground, and onPostExecute shows their results on the UI
     * thread. Both dispatch on the tab and offset taken when the task was made.
     */
    private class ListLoadTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Copied when the task is created, so a task started for one tab keeps fetching and
         * showing that tab's data with that offset.
         */
        final String tab = menu;
        final int offset = listOffset;
        ArrayList<GoodsItem> goods;
        ApiResult subscription, subscription_retain;
        ArrayList<BillingInfo> billings;
        ArrayList<InventoryItem> buyLog;

        @Override
        protected String[] doInBackground(Void... arg0) {
            // INVENTORY_LIST has no server call here; its data is read in loadInventoryList.
            if (tab.equals("SHOP_LIST")) {
                goods = ServerApi.getGoodsList(ShopActivity.this, 0, "SHOP");
                subscription = ServerApi.getSubscriptionList(ShopActivity.this, UserSession.getUsn(ShopActivity.this), ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION);
                subscription_retain = ServerApi.getSubscriptionList(ShopActivity.this, UserSession.getUsn(ShopActivity.this), ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION);
            } else if (tab.equals("CHARGE_DO")) {
                billings = ServerApi.getChargeProductList(ShopActivity.this, "GOOGLE");
            } else if (tab.equals("BUY_LIST")) {
                buyLog = ServerApi.getMyItemList(ShopActivity.this, "BUY_LOG", UserSession.getUsn(ShopActivity.this), offset);
            } else if (tab.equals("CHARGE_LIST")) {
                billings = ServerApi.getChargeList(ShopActivity.this, "CHARGE", offset);
            }
            // Results are passed through the fields above, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (tab.equals("SHOP_LIST")) {
                loadShopList(goods, subscription, subscription_retain);
            } else if (tab.equals("CHARGE_DO")) {
                loadChargeDoList(billings);
            } else if (tab.equals("INVENTORY_LIST")) {
                loadInventoryList();
            } else if (tab.equals("BUY_LIST")) {
                loadBuyLog(buyLog);
            } else if (tab.equals("CHARGE_LIST")) {
                loadChargeLog(billings);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * For message types 40001, 40002 and 30011 it refreshes the balance and reloads the current
     * tab. It always hides the progress icon that a purchase turned on. The broadcast must carry a
     * "message" extra, which ServerApi.getMessageInfo resolves into a PushMessage.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pushLoc = intent.getExtras().getString("message");
            PushMessage tmpPush = ServerApi.getMessageInfo(ShopActivity.this, pushLoc);

            if (tmpPush.messageType == 40001
                || tmpPush.messageType == 40002 || tmpPush.messageType == 30011) {
                heartText.setText(getString(R.string.item_shop_7, UserSession.getBalance(context)));
                selectTab(menu);
            }
            setProgressIcon(false);
        }
    };

    /**
     * Shows or hides the small progress icon. onPurchasesUpdated turns it on while a purchase is
     * consumed, and messageReceiver turns it off.
     */
    public void setProgressIcon(boolean onOff) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.icon_progress);

        if (onOff) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        progressBar.invalidate();
    }
    /**
     * Receives BillingHelper events: purchases to consume, consume results and the billing service
     * connection result.
     */
    private class PurchaseListener implements BillingHelper.BillingListener {
        @Override
        public void onBillingClientSetupFinished() {
        }
        @Override
        public void onConsumeFinished(String token, int result) {
            SharedPreferences prefs = getSharedPreferences(token, MODE_PRIVATE);
            String logsku = null;
            String itemSku = null;
            String logOrder_ID = null;
            String logToken = null;
            int logAmount = 0;
            String logPrice = null;
            if (result == 0) {
                boolean reportError = false;
                JSONObject jsonObj = new JSONObject();
                try {
                    // Each fallback value is evaluated before the lookup runs, so a null
                    // lastPurchase or selectedItem throws here even when the preference is stored.
                    // The generic catch then records the exception message under "Exception".
                    logsku = prefs.getString("SKU", lastPurchase.getSku());
                    logOrder_ID = prefs.getString("ORDER_ID", lastPurchase.getOrderId());
                    logToken = prefs.getString("TOKEN", token);
                    logAmount = prefs.getInt("AMOUNT", selectedItem.amount);
                    logPrice = prefs.getString("PRICE", selectedItem.priceText);
                    itemSku = logsku;
                    jsonObj.put("version", UserSession.getVersionCode(ShopActivity.this) + "");
                    jsonObj.put("code", result);
                    jsonObj.put("sku", logsku);
                    jsonObj.put("getOrderId", logOrder_ID);
                    jsonObj.put("purchaseToken", logToken);
                    jsonObj.put("amount", logAmount + "");
                    jsonObj.put("price", logPrice);
                } catch (JSONException j_e) {
                    j_e.printStackTrace();
                } catch (Exception e) {
                    try {jsonObj.put("Exception", e.getMessage());
                    }catch (Exception e1){
                        e.printStackTrace();
                        reportError = true;
                    }
                }
                // reportError is only set when even storing the exception message fails. The log
                // otherwise goes out as a success log, holding whatever fields were filled before
                // the failure.
                if (reportError) {
                    ServerApi.setReportServer(ShopActivity.this, UserSession.getUsn(ShopActivity.this), "ITEM_PURCHASE_CONSUME_ERROR", jsonObj.toString());
                } else {
                    ServerApi.setReportServer(ShopActivity.this, UserSession.getUsn(ShopActivity.this), "ITEM_PURCHASE_CONSUME_LOG", jsonObj.toString());
                }
                PushMessage pushMsg__ = new PushMessage();
                pushMsg__.messageType = 40002;
                AppUtil.displayMessage(ShopActivity.this, pushMsg__);

            } else {
                // A non-zero consume result builds the same fields and sends them as a failure
                // report. The failure path also broadcasts 40002 and still reaches
                // setBuyHeartAddItem below.
                JSONObject jsonObj = new JSONObject();
                try {
                    logsku = prefs.getString("SKU", lastPurchase.getSku());
                    logOrder_ID = prefs.getString("ORDER_ID", lastPurchase.getOrderId());
                    logToken = prefs.getString("TOKEN", token);
                    logAmount = prefs.getInt("AMOUNT", selectedItem.amount);
                    logPrice = prefs.getString("PRICE", selectedItem.priceText);
                    itemSku = logsku;
                    jsonObj.put("version", UserSession.getVersionCode(ShopActivity.this) + "");
                    jsonObj.put("code", result);
                    jsonObj.put("sku", logsku);
                    jsonObj.put("getOrderId", logOrder_ID);
                    jsonObj.put("purchaseToken", logToken);
                    jsonObj.put("amount", logAmount + "");
                    jsonObj.put("price", logPrice);
                } catch (JSONException j_e) {
                    j_e.printStackTrace();
                } catch (Exception e) {

                    try {jsonObj.put("Exception", e.getMessage());
                    }catch (Exception e1){
                        e.printStackTrace();
                    }
                }
                ServerApi.setReportServer(ShopActivity.this, UserSession.getUsn(ShopActivity.this), "ITEM_PURCHASE_CONSUME_FAIL", jsonObj.toString());
                PushMessage pushMsg__ = new PushMessage();
                pushMsg__.messageType = 40002;
                AppUtil.displayMessage(ShopActivity.this, pushMsg__);

            }


            // Sends both tokens: purchaseToken from the server request in PurchaseTask, and
            // logToken from the store purchase. The result code is sent as text, so the server
            // receives failed consumes as well.
            ServerApi.setBuyHeartAddItem(ShopActivity.this,
                    itemSku,
                    logsku,
                    logOrder_ID,
                    purchaseToken,
                    logToken,
                    logAmount,
                    logPrice,
                    "GOOGLE_PURCHASE",
                    result + "");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Each heart purchase gets its own preferences file named by its purchase token, so
            // several purchases in one update do not overwrite each other.
            if (purchases.size() > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                for (Purchase purchase : purchases) {
                    editor = getSharedPreferences(purchase.getPurchaseToken(), MODE_PRIVATE).edit();
                    switch (purchase.getSku()) {
                        case "heart_100":
                            lastPurchase = purchase;
                            editor.putString("SKU", purchase.getSku());
                            editor.putInt("AMOUNT", 100);
                            editor.putString("PRICE", "₩10,000");
                            editor.putString("TOKEN", purchase.getPurchaseToken());
                            editor.putString("ORDER_ID", purchase.getOrderId());
                            // commit writes the values synchronously, so they are on disk before
                            // consumeAsync can call back into onConsumeFinished.
                            editor.commit();
                            setProgressIcon(true);
                            mBillingManager.consumeAsync(purchase.getPurchaseToken());
                            break;
                        case "heart_500":
                            lastPurchase = purchase;
                            editor.putString("SKU", purchase.getSku());
                            editor.putInt("AMOUNT", 500);
                            editor.putString("PRICE", "₩45,000");
                            editor.putString("TOKEN", purchase.getPurchaseToken());
                            editor.putString("ORDER_ID", purchase.getOrderId());
                            editor.commit();
                            setProgressIcon(true);
                            mBillingManager.consumeAsync(purchase.getPurchaseToken());
                            break;
                        case "heart_1000":
                            lastPurchase = purchase;
                            editor.putString("SKU", purchase.getSku());
                            editor.putInt("AMOUNT", 1000);
                            editor.putString("PRICE", "₩90,000");
                            editor.putString("TOKEN", purchase.getPurchaseToken());
                            editor.putString("ORDER_ID", purchase.getOrderId());
                            editor.commit();
                            setProgressIcon(true);
                            mBillingManager.consumeAsync(purchase.getPurchaseToken());
                            break;
                        // Purchases of "gper_using_fee", and any sku not listed here, are neither
                        // stored nor consumed.
                        case "gper_using_fee":
                            break;
                    }

                }
            }
        }

        /**
         * Any non-zero result from the billing service shows an error alert, and OK closes the
         * activity so no purchase can start.
         */
        public void onServiceConnected(int resultCode) {
            if (resultCode != 0) { //만에하나 서비스 실패시, 그 어떤 결제도 하지 않게 합니다.
                new AlertDialog.Builder(ShopActivity.this)
                        .setTitle(getString(R.string.Common_Alert))
                        .setMessage(getString(R.string.Common_Error_1))
                        .setPositiveButton(getString(R.string.Common_OK),
                                new DialogInterface.OnClickListener() {
                                    //콜백함수를 물러들임
                                    public void onClick(DialogInterface dialog, int which) {
                                        ShopActivity.this.finish();//액티비티(팝업) 닫기
                                    }
                                }).show();
            }
        }
    }

    /**
     * Asks the server for an "IAB_HEART_CHARGE" token describing selectedItem before any store
     * purchase, then launches the store flow only when a token came back.
     */
    private class PurchaseTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... arg0) {
            AppUtil.setLog("PurchaseAsyncTask.doInBackground");
            // Reset first so that a failed request leaves the empty string that onPostExecute
            // checks.
            purchaseToken = "";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("billingID", selectedItem.sku);
                jsonObject.put("price", selectedItem.priceText);
                jsonObject.put("amount", selectedItem.amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiResult result = ServerApi.getServerToken(
                    ShopActivity.this, "IAB_HEART_CHARGE", jsonObject.toString());
            // A result that is not OK leaves purchaseToken empty; an OK result stores its Code as
            // the token.
            if (result.IsOk != true) {
                // dialogs can only be built on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(ShopActivity.this)
                                .setTitle(getString(R.string.Common_Alert))
                                .setMessage(getString(R.string.item_shop_71))
                                .setPositiveButton(getString(R.string.Common_OK),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                    }
                });

            } else {
                purchaseToken = result.Code;
            }
            return null;
        }
        @Override
        protected void onPostExecute(String[] result) {
            AppUtil.setLog("PurchaseAsyncTask.onPostExecute");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
            // A non-empty token starts the store purchase for the selected sku; its outcome
            // arrives in PurchaseListener.onPurchasesUpdated. An empty token shows an alert whose
            // OK button closes the activity.
            if (!purchaseToken.equals("")) {
                mBillingManager.initiatePurchaseFlow(selectedItem.sku, "inapp");
            } else {
                new AlertDialog.Builder(ShopActivity.this)
                        .setTitle(getString(R.string.Common_Alert))
                        .setMessage(getString(R.string.item_shop_71)) // 현재 일시적인 오류로 구매를 진행 할 수 없습니다.
                        .setPositiveButton(getString(R.string.Common_OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ShopActivity.this.finish();//액티비티(팝업) 닫기
                                    }
                                }).show();
            }
        }
    } //GOOGLE INAPP

    /**
     * Payment callback used by the sendPaymentRequest call in the buy dialog. On result code
     * "0000" it maps the first product id to a heart amount, reports the whole response and
     * credits hearts through setBuyHeartAddItem with the receipt. Any other code is reported as a
     * failure.
     */
    private com.skplanet.dodo.a_2.a_3 paymentCallback = new com.skplanet.dodo.a_2.a_3() {
        @Override
        protected void a(com.skplanet.dodo.pdu.b_2 paymentPdu) {
            if (paymentPdu.result.code.equals("0000")) {
                int a_mount;
                // The three product ids used in the buy dialog map to 100, 500 and 1000 hearts;
                // any other id falls back to 100.
                switch (paymentPdu.result.product.get(0).id){
                    case "0910099660":
                        a_mount= 100;
                        break;
                    case "0910099662":
                        a_mount= 500;
                        break;
                    case "0910099663":
                        a_mount= 1000;
                        break;
                    default:
                        a_mount = 100;
                        break;
                }
                ServerApi.setReportServer(ShopActivity.this, UserSession.getUsn(ShopActivity.this), "ITEM_PURCHASE_CONSUME_LOG", paymentPdu.toString()); //거래 성공 확인용

                ApiResult result = ServerApi.setBuyHeartAddItem(ShopActivity.this,
                        paymentPdu.result.product.get(0).name,
                        paymentPdu.result.product.get(0).name,
                        "",
                        "",
                        paymentPdu.result.receipt,
                        a_mount,
                        paymentPdu.result.product.get(0).price+"",
                        "ONE_PURCHASE",
                        paymentPdu.result.code+"");

                // The balance label is refreshed only when the server accepts the credit.
                if(result.IsOk) {
                    heartText.setText(getString(R.string.item_shop_7, UserSession.getBalance(ShopActivity.this)));
                }
            } else {
                ServerApi.setReportServer(ShopActivity.this, UserSession.getUsn(ShopActivity.this), "ITEM_PURCHASE_CONSUME_FAIL", paymentPdu.toString());
            }
        }
        @Override
        public void onError(String code, String arg1, String detailMsg) {
        }
    };
}
