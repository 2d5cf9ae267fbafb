package ctrip.sender.widget;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ctrip.base.crash.CrashUtilsTest;
import ctrip.sender.SenderResultModel;
import ctrip.viewcache.widget.H5PipeCachebean;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlatformPiplineRequestSenderTest {

    @Test
    public void pipePassesTheServiceAnswerIntoTheCacheBean() throws Exception {
        StandInServer server = StandInServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("SystemParams", Context.MODE_PRIVATE).edit()
                .putString("androidPhoneEnvIP", "127.0.0.1").putInt("androidPhoneEnvPort", server.port()).commit();
        server.platform.experiments.put("170101_pipe", new String[]{"D"});
        final H5PipeCachebean bean = new H5PipeCachebean();
        PlatformPiplineRequestSender sender = PlatformPiplineRequestSender.getInstance();
        // Arguments are the bean that receives the answer, the service path, the head JSON and the
        // body JSON.
        SenderResultModel model = sender.sendGetPlatformPiplineResponse(bean, "10290/abtest.json", "{\"syscode\":\"32\"}",
                "{\"clientID\":\"32001000000000009\",\"expCodes\":\"170101_pipe\"}");
        // isCanSender only says the request was accepted for sending; the answer arrives later.
        assertTrue(model.isCanSender());
        // resultBody is filled asynchronously, so the test polls it with a limit of 8000.
        assertTrue(CrashUtilsTest.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return bean.resultBody.length() > 0;
            }
        }, 8000));
        assertEquals(0, bean.result);
        // The head given to the request comes back unchanged in resultHead.
        assertEquals("{\"syscode\":\"32\"}", bean.resultHead);
        // The body's "result" field is itself a JSON array string, so it is parsed a second time;
        // its first element carries the version configured for "170101_pipe".
        String result = JSON.parseObject(bean.resultBody).getString("result");
        assertEquals("D", JSON.parseArray(result).getJSONObject(0).getString("expVersion"));

        // An empty head makes the sender refuse at once, so the same bean is left as it was.
        assertFalse(sender.sendGetPlatformPiplineResponse(bean, "10290/abtest.json", "", "{}").isCanSender());
    }
}
