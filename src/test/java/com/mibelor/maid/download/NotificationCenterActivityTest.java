package com.mibelor.maid.download;

import static com.mibelor.maid.download.UserCentreDriver.open;
import static com.mibelor.maid.download.UserCentreDriver.started;
import static com.mibelor.maid.download.UserCentreDriver.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

import com.android.spush.PushCleaner;
import com.android.spush.PushMessageCenter;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.nxkj.bb18.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    @Test
    public void listsTitlesOpensAMessageAsItsNotificationAndMarksItRead() throws Exception {
        ProcessRestart.run();
        Context app = RuntimeEnvironment.getApplication();
        PushMessageCenter.getInstance().receive(app, new JSONObject(
                "{\"pushId\":11,\"type\":\"target\",\"title\":\"新功能上线\",\"content\":\"双开应用启动更快了。\"}"));
        PushMessageCenter.getInstance().receive(app, new JSONObject("{\"pushId\":12,\"type\":\"vip\",\"title\":\"会员限时优惠\"}"));
        ActivityController<NotificationCenterActivity> controller =
                Robolectric.buildActivity(NotificationCenterActivity.class).setup();
        NotificationCenterActivity centre = controller.get();
        ListView list = centre.findViewById(R.id.f_list);
        assertEquals(List.of("[未读] 新功能上线", "[未读] 会员限时优惠"), rows(list));

        list.performItemClick(null, 1, 1);
        assertEquals(12, started(centre, PayMoreCountsActivity.class).getIntExtra("index", 0));
        list.performItemClick(null, 0, 0);
        InfoDetailActivity detail = open(centre, InfoDetailActivity.class);
        assertEquals("双开应用启动更快了。", text(detail.getWindow().getDecorView(), R.id.tv_message_content).toString());

        controller.pause().resume();
        assertEquals(List.of("新功能上线", "[未读] 会员限时优惠"), rows(list));
        PushCleaner.cleanup(app);
        controller.pause().resume();
        assertEquals(List.of("[未读] 会员限时优惠"), rows(list));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i).toString());
        }
        return rows;
    }
}
