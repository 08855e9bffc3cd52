package com.mibelor.maid.download;

import static com.mibelor.maid.download.UserCentreDriver.started;
import static com.mibelor.maid.download.UserCentreDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.nxkj.bb18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoDetailActivityTest {

    @Test
    public void showsTheMessagePartsSentThenFeedbackAndBack() {
        Intent message = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class)
                .putExtra("message_title", "新功能").putExtra("message_content", "分身支持加锁");
        InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, message).setup().get();
        View page = detail.getWindow().getDecorView();
        assertEquals("新功能", text(page, R.id.tv_message_title).toString());
        assertEquals("分身支持加锁", text(page, R.id.tv_message_content).toString());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_message_tail).getVisibility());

        detail.findViewById(R.id.iv_go_feed).performClick();
        started(detail, FeedbackActivity.class);
        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
    }
}
