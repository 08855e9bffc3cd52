package com.mibelor.maid.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.encrypt.AES;
import com.mibelor.maid.BaseActivity;
import com.mibelor.maid.ad.banner.EngineChecker;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons. Opened with "ticketsJsonArray" (from the pay screen) it lists those and
 * returns the chosen usable one as the "ticketBean" result; otherwise it loads them from the
 * coupon server.
 */
public class MyTicketActivity extends BaseActivity {

    private final List<TicketBean> tickets = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_list);
        findViewById(R.id.f_tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.f_tv_title)).setText(R.string.f_my_ticket);
        emptyView = findViewById(R.id.f_tv_empty);
        ListView listView = findViewById(R.id.f_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);

        String json = getIntent().getStringExtra("ticketsJsonArray");
        if (json != null) {
            listView.setOnItemClickListener((parent, view, position, id) -> {
                TicketBean ticket = tickets.get(position);
                if (ticket.canUse()) {
                    setResult(RESULT_OK, new Intent().putExtra("ticketBean", ticket));
                    finish();
                }
            });
            List<TicketBean> list = null;
            try {
                list = new Gson().fromJson(json, new TypeToken<List<TicketBean>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            showTickets(list);
        } else {
            loadTickets(this);
        }
    }

    private void loadTickets(final Context context) {
        if (!ConfigHelper.getInstance().isLogin(context)) {
            showTickets(null);
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String params = UserUtil.getInstance().buildRequestParams(sp, context);
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, AES.encryptToBase64(params == null ? "" : params),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        TicketResponseBean bean = parseResponse(EngineChecker.decrypt(response, CommonData.AESKey, "utf-8"));
                        showTickets(bean == null ? null : bean.getTickets());
                    }

                    @Override
                    public void onFailed(String message) {
                        showTickets(null);
                        ToastUtil.showToastRes(context, R.string.f_request_failed);
                    }
                });
    }

    private void showTickets(List<TicketBean> list) {
        tickets.clear();
        adapter.clear();
        if (list != null) {
            for (TicketBean ticket : list) {
                tickets.add(ticket);
                String label = ticket.getTicketText() + "  " + ticket.getStartTime() + " - " + ticket.getEndTime();
                adapter.add(ticket.canUse() ? label : label + getString(R.string.f_ticket_unusable));
            }
        }
        emptyView.setVisibility(tickets.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The decrypted coupon server reply, or null when it is not readable. */
    public static TicketResponseBean parseResponse(String json) {
        try {
            return new Gson().fromJson(json, TicketResponseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
