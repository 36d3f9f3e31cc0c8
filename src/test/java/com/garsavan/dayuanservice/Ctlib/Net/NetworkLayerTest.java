package com.garsavan.dayuanservice.Ctlib.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestLgLogin;
import com.garsavan.dayuanservice.Ctlib.Utils.DyEncrypt;
import com.garsavan.dayuanservice.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Every job rests on this: a reply that isn't 200, or no server, ends as a failed request, and a reply that parses as a success. */
public class NetworkLayerTest extends ServerTestBase {

    @Test
    public void aParsedReplySucceedsNon200AndNoServerFail() {
        AtomicInteger parsed = new AtomicInteger();
        Result state = new Result();
        Map<String, String> params = new HashMap<>();
        params.put("route", "no/such/route");
        new DyNetHttpReqBase().requestWithMethod(DyNetHttpReqBase.RequestMethodTypePost,
                "http://service.example/dy_project/user/", params, new DyNetHttpReqCallback() {
                    @Override
                    public void onFinished(int s) {
                        state.onFinished(s);
                    }

                    @Override
                    public Object onParserData(JSONObject json) {
                        parsed.incrementAndGet();
                        return json;
                    }
                });
        assertEquals(DyNetHttpReqCallback.NET_HTTP_REQ_CALLBACK_FINISHED_FAILED, (int) (Integer) state.await());
        assertEquals(0, parsed.get());

        Result answered = new Result();
        params.put("route", DyRequestLgLogin.ROUTE_VALUE);
        new DyNetHttpReqBase().requestWithMethod(DyNetHttpReqBase.RequestMethodTypePost,
                "http://service-host.example/dy_project/user/", params, new DyNetHttpReqCallback() {
                    @Override
                    public void onFinished(int s) {
                        answered.onFinished(s);
                    }

                    @Override
                    public Object onParserData(JSONObject json) {
                        return json;
                    }
                });
        assertEquals(DyNetHttpReqCallback.NET_HTTP_REQ_CALLBACK_FINISHED_SUCCESS, (int) (Integer) answered.await());

        server.stop();
        Result login = new Result();
        new DyRequestLgLogin(login::onFinished, "13800000001", DyEncrypt.Md5("123456"), "257");
        assertNull(login.await());
    }
}
