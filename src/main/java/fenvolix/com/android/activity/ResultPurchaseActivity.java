/*
 * Shows the confirmation screen after an order or quotation is submitted. onCreate copies order
 * numbers, status, issue time, order type and a pay flag from the intent extras. It then calls
 * initial, initialEvent and initialValue in that order, because views must be found before
 * listeners and texts are set. Which blocks and labels appear depends on isPrompPlus() and
 * typeOrder. Both the finish button and the back key return to the main menu's product tab and
 * call resetShareData.
 */
package fenvolix.com.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;

public class ResultPurchaseActivity extends BaseOnActivity
{
    Button btnFinish, btnRequestPayment;

    TextView tvIdPurchase, tvMessage, tvTopicMessage, tvIdPurchaseRetail, tvMessageRetail;
    /**
     * Each of these fields keeps its empty or false default when the matching extra is absent.
     */
    String IdPurchase = "";
    String SaleOrderGUID = "";
    String IdPurchaseRetail = "";
    String issuedDateTime = "";
    String SaleOrderStatus = "";
    /**
     * Read from the boolean "PayType" extra; it only matters on the isPrompPlus path.
     */
    boolean isPayCash = false;
    String typeOrder = "";
    LinearLayout llRetail;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_purchase);

        //Bundle
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            if (b.containsKey("OrderNumber"))
            {
                IdPurchase = b.getString("OrderNumber");
            }

            if (b.containsKey("saleOrderGUID"))
            {
                SaleOrderGUID = b.getString("saleOrderGUID");
            }

            if (b.containsKey("IssuedDatetime"))
            {
                issuedDateTime = b.getString("IssuedDatetime");
            }


            if (b.containsKey("OrderNumberRetail"))
            {
                IdPurchaseRetail = b.getString("OrderNumberRetail");
            }

            if (b.containsKey("saleOrderStatus"))
            {
                SaleOrderStatus = b.getString("saleOrderStatus");
            }
            if (b.containsKey("typeOrder"))
            {
                typeOrder = b.getString("typeOrder");
            }
            if (b.containsKey("PayType"))
            {
                isPayCash = b.getBoolean("PayType");
            }
        }

        initial();
        initialEvent();
        initialValue();

    }

    private void initial()
    {
        btnFinish = (Button) findViewById(R.id.btnFinish);
        btnRequestPayment = (Button) findViewById(R.id.btnRequestPayment);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvTopicMessage = (TextView) findViewById(R.id.tvTopicMessage);
        // btnFinish was already found above; this finds the same view again.
        btnFinish = (Button) findViewById(R.id.btnFinish);

        tvIdPurchase = (TextView) findViewById(R.id.tvIdPurchase);

        //Retail
        llRetail = (LinearLayout) findViewById(R.id.llRetail);
        tvIdPurchaseRetail = (TextView) findViewById(R.id.tvIdPurchaseRetail);
        tvMessageRetail = (TextView) findViewById(R.id.tvMessageRetail);
    }

    private void initialEvent()
    {
        btnFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent mIntent = new Intent(ResultPurchaseActivity.this, TabMainMenuActivity.class);
                // NEW_TASK with CLEAR_TOP brings up the main menu and removes the screens above an
                // existing instance of it.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("tab", "TAB_PRODUCT");
                startActivity(mIntent);
                // Shared data is reset only after the main menu has been started, just before this
                // screen closes.
                resetShareData();
                finish();
            }
        });

        btnRequestPayment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the order's GUID, number, status and issue time to
                // PurchaseDetailActivity.
                Intent intent = new Intent(ResultPurchaseActivity.this, PurchaseDetailActivity.class);
                intent.putExtra("saleOrderGUID", SaleOrderGUID);
                intent.putExtra("saleOrderNumber", IdPurchase);
                intent.putExtra("saleOrderStatus", SaleOrderStatus);
                intent.putExtra("saleOrderDateTime", issuedDateTime);
                startActivity(intent);
            }
        });
    }

    private void initialValue()
    {
        // On the isPrompPlus path the retail block is hidden and the payment button appears only
        // when isPayCash is true. Otherwise the retail block is shown and the payment button
        // hidden.
        if (isPrompPlus())
        {
            btnRequestPayment.setVisibility(View.VISIBLE);
            llRetail.setVisibility(View.GONE);
            if (isPayCash)
            {

                btnRequestPayment.setVisibility(View.VISIBLE);
            }
            else
            {

                btnRequestPayment.setVisibility(View.GONE);
            }
        }
        else
        {
            llRetail.setVisibility(View.VISIBLE);
            btnRequestPayment.setVisibility(View.GONE);
        }

        // Only the exact, case-sensitive value "order" takes this branch. Any other value,
        // including the empty default, is shown as a quotation.
        if (typeOrder.equals("order"))
        {
            tvMessageRetail.setVisibility(View.VISIBLE);
            tvIdPurchaseRetail.setVisibility(View.VISIBLE);

            if (isPrompPlus())
            {
                tvMessage.setText("เลขที่ใบสั่งซื้อสินค้า");
                tvTopicMessage.setText("การสั่งซื้อสำเร็จเรียบร้อย");
            }
            else
            {
                tvMessage.setText("เลขที่ใบสั่งขายสินค้า");
                tvTopicMessage.setText("การสั่งขายสำเร็จเรียบร้อย");
            }
        }
        else
        {

            // Runs after the branch above, so the payment button is always hidden for quotations
            // whatever isPayCash says.
            btnRequestPayment.setVisibility(View.GONE);
            tvMessageRetail.setVisibility(View.GONE);
            tvIdPurchaseRetail.setVisibility(View.GONE);

            tvMessage.setText("เลขที่ใบเสนอราคา");
            tvTopicMessage.setText("การเสนอราคาสำเร็จเรียบร้อย");
        }


        tvIdPurchase.setText(IdPurchase);
        tvIdPurchaseRetail.setText(IdPurchaseRetail);

        // Checked last, so an empty retail number hides the retail block even when the branch
        // above showed it. For example, a missing OrderNumberRetail extra leaves "" and the block
        // is GONE.
        if (TextUtils.isEmpty(IdPurchaseRetail))
        {
            llRetail.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed()
    {
        // super.onBackPressed already closes this screen. The main menu is then started and shared
        // data reset, the same as the finish button.
        super.onBackPressed();
        Intent mIntent = new Intent(ResultPurchaseActivity.this, TabMainMenuActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("tab", "TAB_PRODUCT");
        startActivity(mIntent);
        resetShareData();
        finish();
    }
}
