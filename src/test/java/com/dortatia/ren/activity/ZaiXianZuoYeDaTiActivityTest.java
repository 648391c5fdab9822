/*
 * Robolectric tests for the homework answering screen. Each test opens the screen with a homework
 * entity that carries only a class id. The test edits the stub backend's paper 1 in place so its
 * first question contains '#' and '%'. It then checks the question list, the encoding of the
 * per-row web view content, and the toast shown for a paper the backend does not know.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.GetAssignedHomework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZaiXianZuoYeDaTiActivityTest {

    /**
     * Opens the answering screen with a GetAssignedHomework whose only set field is
     * homework_class_id, passed under the "zuoye_detail" extra.
     */
    private ZaiXianZuoYeDaTiActivity answer(String homeworkClassId) {
        GetAssignedHomework homework = new GetAssignedHomework();
        homework.setHomework_class_id(homeworkClassId);
        return open(ZaiXianZuoYeDaTiActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZaiXianZuoYeDaTiActivity.class).putExtra("zuoye_detail", homework));
    }

    @Test
    public void paperQuestionsShowByTypeAndAnUnknownPaperIsReported() throws Exception {
        login("chenxg");
        // Gets the first question of paper 1 straight from the backend's data, so the edit changes
        // what the next request returns.
        com.alibaba.fastjson.JSONObject first = backend.Backend.data().getJSONObject("papers").getJSONObject("1").getJSONArray("questions").getJSONObject(0);
        first.put("questionContent", "#1 50%");
        ZaiXianZuoYeDaTiActivity screen = answer("1");
        // This toast appears as soon as the screen opens, before any paper data arrives.
        assertEquals("答题功能还在研发中，敬请期待~", ShadowToast.getTextOfLatestToast());
        ListView questions = screen.findViewById(R.id.lv_timu);
        // Paper 1 yields three rows once loaded; "B.2" is an option text in one of them.
        await(() -> questions.getAdapter().getCount() == 3 && findText(questions, "B.2") != null);
        // Restores the shared backend data right after loading and before any assertion, so a
        // failure cannot leave the edit behind for other tests.
        first.put("questionContent", "1+1=?");
        // The page reaches the web view percent-encoded, '#' and '%' as well.
        String page = shadowOf((android.webkit.WebView) AppTestSupport.rowWith(questions, "B.2").findViewById(R.id.wv_content)).getLastLoadData().data;
        // A raw '#' would make the web view treat the rest of the data as a fragment. The data
        // must contain none, and decoding it must give back the edited content.
        assertTrue(page.indexOf('#') < 0 && android.net.Uri.decode(page).contains("<body>#1 50%</body>"));
        assertNotNull(findText(questions, "A.1"));
        assertNotNull(findText(questions, "请按时完成练习"));
        assertNotNull(findText(questions, "写出三个带“木”字旁的字。"));

        // An id with no paper makes the response handling fail, which is reported by toast.
        answer("no-such-paper");
        await(() -> "getPaperAndAnswer数据处理失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
