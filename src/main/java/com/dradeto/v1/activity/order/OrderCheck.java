/*
 * Lets the user choose which unpaid installments of one order to repay, then passes the selection
 * and its total to PayMethod. initData posts the order id to the server. On success it keeps only
 * the unpaid installments in newInstallments and fills the parallel lists selectedFlags and
 * arrPenalty with one entry per kept row; initShow then fills the header and sets the adapter. The
 * adapter's getView records each row's penalty in arrPenalty and adds the first row to the total
 * once. Taps on the other rows toggle selectedFlags, arrInstallment and priceSum through addToSum
 * and subtractFromSum. The submit button needs orderInfo, which only a successful response sets.
 */
package com.dradeto.v1.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.pay.PayMethod;
import com.dradeto.v1.db.dao.DbDao;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCheck extends BasicActivity {

    private LinearLayout llBack;
    private TextView tvOrderItem;
    private TextView tvOrderPrice;
    private TextView tvOrderPay;
    private LinearLayout llSubmit;
    private ListView listView;
    private MyAdapter myAdapter;
    private ImageView imgOrder;
    private Context ctx;
    private Gson gson;
    private DbDao dbDao;
    private String orderId;
    /**
     * Raw response text, parsed into jsonObject.
     */
    private String ResStr;
    private JSONObject jsonObject;
    /**
     * Every installment in the response, paid or not.
     */
    private JSONArray allInstallments;
    /**
     * Only the unpaid installments, indexed by list position; the adapter's row count is its
     * length.
     */
    private JSONArray newInstallments;
    /**
     * One entry per row of newInstallments: 1 when the row is selected, 0 when it is not.
     */
    private ArrayList<Integer> selectedFlags = new ArrayList<Integer>();
    /**
     * installment_serial values of the selected rows, handed to PayMethod as "arrInstallment".
     */
    private ArrayList<Integer> arrInstallment = new ArrayList<Integer>();
    private JSONObject orderInfo;
    private String penalty;
    /**
     * Penalty string per row, "0" when the row is not past due; getView writes each entry when the
     * row is drawn, and a tap reads it from there.
     */
    private ArrayList<String> arrPenalty = new ArrayList<String>();
    /**
     * Sum of amount plus penalty over the selected rows, rounded to cents after each tap.
     */
    private Float priceSum = 0.0f;
    /**
     * Guards the one-time addition of row 0, because getView runs again for row 0 each time it is
     * redrawn.
     */
    private boolean isFirstRowCounted = false;
    private String fromWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_check);

        initView();
        initData();
        initEvent();

    }

    private void initEvent() {

        // 返回事件.
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UMengUtil.billReturn(ctx);
                finish();
            }
        });

        llSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                UMengUtil.billRePay(OrderCheck.this);
                // orderInfo is set only by a successful response, so before one arrives, or after
                // a failure, submitting just shows a toast.
                if (orderInfo == null) {
                    ToastUtils.showToast("账单信息异常，请稍后再试！");
                    return;
                }
                Intent intentPay = new Intent(ctx, PayMethod.class);
                try {
                    intentPay.putExtra("imageUri", orderInfo.getString("product_image"));
                    intentPay.putExtra("title", orderInfo.getString("product_name"));
                    // The total goes to PayMethod as text, e.g. 123.45f becomes "123.45".
                    intentPay.putExtra("price", "" + String.valueOf(priceSum));

                    intentPay.putExtra("arrInstallment", arrInstallment);
                    intentPay.putExtra("orderId", orderId);
                    intentPay.putExtra("isRepay", true);
                    intentPay.putExtra("fromWhere", fromWhere);
                    startActivity(intentPay);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {

                // Row 0 is always selected and counted in getView, so taps on it are ignored.
                if (index != 0) {
                	
                	try
                	{                	
	                    ImageView viewItem = (ImageView) view.findViewById(R.id.img_select);
	                    // The list position is also the index into newInstallments, selectedFlags
	                    // and arrPenalty, since all three are filled in the same order.
	                    JSONObject orderItem = (JSONObject) newInstallments.get(index);
	                    String amount = orderItem.getString("amount");
	
	                    if (selectedFlags.get(index) == 0) {
	                        // 点击未选择状态
	                        selectedFlags.set(index, 1);
	                        // The serial is stored as an Integer, so the remove call in the other
	                        // branch removes by value through remove(Object), not by position.
	                        arrInstallment.add(Integer.valueOf(orderItem.getString("installment_serial")));
	                        view.setBackgroundColor(getResources().getColor(R.color.list_item_select));
	                        viewItem.setImageResource(R.drawable.order_select);
	                        // The penalty comes from arrPenalty as getView recorded it when this
	                        // row was drawn.
	                        addToSum(amount, arrPenalty.get(index));
	                    } else {
	                        // 点击已选择状态
	                        selectedFlags.set(index, 0);
	                        arrInstallment.remove(Integer.valueOf(orderItem.getString("installment_serial")));
	                        view.setBackgroundColor(getResources().getColor(R.color.list_item_unselect));
	                        viewItem.setImageResource(R.drawable.order_unselect);
	                        subtractFromSum(amount, arrPenalty.get(index));
	                    }
                	}catch(Exception e){
                		
                	}
                    // Rounds to cents; e.g. 100.1f plus 20.2f gives about 120.29999, and rounding
                    // 12029.999 to 12030 yields 120.3.
                    priceSum = Math.round(priceSum * 100.0f) / 100.0f;
                    tvOrderPay.setText("" + String.valueOf(priceSum));
                }
            }
        });
    }

    public void initShow() {
        try {
            tvOrderItem.setText(orderInfo.getString("product_name"));
            tvOrderPrice.setText(jsonObject.getString("installment_amount"));
            String uri = orderInfo.getString("product_image");
            // The product_image value is appended to a fixed base address before loading.
            ImageLoader.getInstance().displayImage("http://static.shop.example/" + uri, imgOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is created only after newInstallments, selectedFlags and arrPenalty are
        // filled, so getView can index all three.
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);

    }

    private void initData() {

        ctx = this;
        gson = new Gson();
        dbDao = DbDao.getInstance(ctx);
        // Starts empty, so the adapter would report no rows before the response arrives.
        newInstallments = new JSONArray();

        Intent intent = getIntent();
        orderId = intent.getStringExtra("OrderId");
        fromWhere = intent.getStringExtra("fromWhere");

        showProgressHud(null);

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("order_id", orderId);
        addToken2Params(paramsMap);
        RequestParams params = new RequestParams();
        // The whole parameter map, including the order id and whatever addToken2Params added, is
        // sent as one JSON string under "androidParam".
        params.put("androidParam", gson.toJson(paramsMap));
        NetUtil.post("/v2/order/repay_details_for_id.shtml", params, new TextHttpResponseHandler() {

            private JSONObject installmentsItem;

            @Override
            public void onSuccess(int arg0, Header[] arg1, String responseString) {

                dismissHud(null);

                ResStr = responseString;

                try {
                    jsonObject = new JSONObject(ResStr);
                    if (jsonObject.getString("status").equals("success")) {

                        allInstallments = jsonObject.getJSONArray("all_installments");
                        JSONArray productsOrdered = jsonObject.getJSONArray("products_ordered");

                        // Only the first ordered product supplies the name and image shown and
                        // passed to PayMethod.
                        orderInfo = (JSONObject) productsOrdered.get(0);

                        // j is the next free row index, so it always equals the count of unpaid
                        // installments kept so far.
                        int j = 0;
                        // Paid installments are skipped, and j packs the rest from index 0. For
                        // example, is_paid flags [true, false, false] give two rows holding the
                        // original items 1 and 2, with selectedFlags entries at 0 and 1.
                        for (int i = 0; i < allInstallments.length(); i++) {
                            installmentsItem = (JSONObject) allInstallments.get(i);
                            if (!installmentsItem.getBoolean("is_paid")) {

                                // Because j equals the current length, put(j, ...) appends.
                                newInstallments.put(j, installmentsItem);

                                selectedFlags.add(j, 0);
                                arrPenalty.add(j, "0");
                                j++;
                            }
                        }

                        // The pay total first shows installment_amount; it is replaced by priceSum
                        // once row 0 is drawn.
                        String amount = jsonObject.getString("installment_amount");
                        tvOrderPay.setText(amount);
                        initShow();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                dismissHud(null);
                ToastUtils.showToast("账单信息异常，请稍后再试！");
            }
        });
    }

    private void initView() {

        tvOrderItem = (TextView) findViewById(R.id.tv_order_item);
        tvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
        tvOrderPay = (TextView) findViewById(R.id.tv_order_pay);
        imgOrder = (ImageView) findViewById(R.id.img_order_item);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llSubmit = (LinearLayout) findViewById(R.id.ll_submit);
        listView = (ListView) findViewById(R.id.lv_check);

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newInstallments.length();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {

            Boolean isPastDue = false;
            ViewHolder vh;

            if (null == view) {
                // A view is inflated only when no recycled one is supplied; its holder is kept in
                // the tag for reuse.
                view = View.inflate(ctx, R.layout.order_check_item, null);
                vh = new ViewHolder();

                vh.rlCheck = (RelativeLayout) view.findViewById(R.id.rl_check);
                vh.tvPrice = (TextView) view.findViewById(R.id.tv_price);
                vh.tvPenalty = (TextView) view.findViewById(R.id.tv_penalty);
                vh.tvRepayDate = (TextView) view.findViewById(R.id.tv_repay_date);
                vh.imgTimeout = (ImageView) view.findViewById(R.id.img_timeout);
                vh.imgSelect = (ImageView) view.findViewById(R.id.img_select);
                vh.llPenalty = (LinearLayout) view.findViewById(R.id.ll_penalty);
                view.setTag(vh);

            } else {
                vh = (ViewHolder) view.getTag();
            }

            try {

                // Rows are recycled views, so the selected or unselected look is set again from
                // selectedFlags every time.
                if (selectedFlags.get(index) == 1) {
                    vh.rlCheck.setBackgroundColor(getResources().getColor(R.color.list_item_select));
                    vh.imgSelect.setImageResource(R.drawable.order_select);

                } else {
                    vh.rlCheck.setBackgroundColor(getResources().getColor(R.color.list_item_unselect));
                    vh.imgSelect.setImageResource(R.drawable.order_unselect);
                }

                JSONObject orderItem = (JSONObject) newInstallments.get(index);
                isPastDue = orderItem.getBoolean("is_past_due");

                if (isPastDue) {
                    vh.llPenalty.setVisibility(View.VISIBLE);
                    vh.imgTimeout.setVisibility(View.VISIBLE);
                    // The penalty field keeps the value of the row being drawn, and row 0 uses it
                    // just below when adding to the total.
                    penalty = orderItem.getString("penalty");
                    vh.tvPenalty.setText(penalty);
                    arrPenalty.set(index, penalty);
                } else {
                    // Rows that are not past due add no penalty.
                    arrPenalty.set(index, "0");
                    penalty = "0";
                    vh.llPenalty.setVisibility(View.GONE);
                    vh.imgTimeout.setVisibility(View.GONE);
                }

                // 第一期始终选中，只在首次显示时计入总额
                if (index == 0) {
                    // Row 0 is forced to the selected look regardless of selectedFlags, whose
                    // entry for it stays 0.
                    vh.imgSelect.setImageResource(R.drawable.order_select);
                    vh.rlCheck.setBackgroundColor(getResources().getColor(R.color.list_item_select));
                    // Without this flag, every redraw of row 0 (scrolling or relayout) would add
                    // its serial and amount again.
                    if (!isFirstRowCounted) {
                        arrInstallment.add(Integer.valueOf(orderItem.getString("installment_serial")));
                        addToSum(orderItem.getString("amount"), penalty);
                        isFirstRowCounted = true;
                    }
                    // Refreshes the total shown each time row 0 is drawn.
                    tvOrderPay.setText("" + String.valueOf(priceSum));

                }

                String amount = orderItem.getString("amount");

                vh.tvPrice.setText(amount);

                // Only the first 10 characters of due_date are shown, the date part of a date-time
                // string.
                vh.tvRepayDate.setText(orderItem.getString("due_date").substring(0, 10));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

    }

    public class ViewHolder {

        RelativeLayout rlCheck;
        TextView tvPrice;
        TextView tvPenalty;
        TextView tvRepayDate;
        ImageView imgTimeout;
        ImageView imgSelect;
        LinearLayout llPenalty;
    }

    private void addToSum(String amount, String penalty) {

        // Both strings are parsed with Float.valueOf, which throws NumberFormatException for
        // non-numeric text; e.g. "100.50" and "5" add 105.5.
        Float amountValue = Float.valueOf(amount).floatValue();
        Float penaltyValue = Float.valueOf(penalty).floatValue();

        priceSum = priceSum + amountValue + penaltyValue;
    }

    private void subtractFromSum(String amount, String penalty) {

        Float amountValue = Float.valueOf(amount).floatValue();
        Float penaltyValue = Float.valueOf(penalty).floatValue();

        // Mirror of addToSum: removes the same amount plus penalty that selecting the row added.
        priceSum = priceSum - (amountValue + penaltyValue);

    }

    @Override
    public void onBackPressed() {
        UMengUtil.billReturn(OrderCheck.this);
        super.onBackPressed();
    }

}
