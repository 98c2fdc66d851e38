/*
 * Only when a user is logged in, posts a JSON body built from IKickOutRequest.keys to the kick-out
 * endpoint through the default service. Both listener callbacks are empty, so the call's outcome
 * is not acted on.
 */
package com.ym.ecpark.logic.kickout;

import com.ym.ecpark.logic.kickout.protocol.IKickOutRequest;

import com.ym.ecpark.logic.base.AppContext;
import app.net.ApiLogic;
import app.network.retrofit.NetworkError;
import app.network.retrofit.NetworkListener;

public class KickOutManager extends ApiLogic {

    public void kickOut() {
        if (!AppContext.getInstance().getUserManager().isLogin()) {
            return;
        }
        String body = buildJsonBody(IKickOutRequest.keys);
        enqueue(createDefaultService(IKickOutRequest.class).checkKickOut(body), new NetworkListener() {
            @Override
            public void onError(NetworkError error) {
            }

            @Override
            public void onMessage(String info) {
            }
        });
    }

}
