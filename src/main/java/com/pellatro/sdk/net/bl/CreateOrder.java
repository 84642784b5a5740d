package com.pellatro.sdk.net.bl;

import com.pellatro.sdk.common.CallbackManager;
import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.entity.net.CreateOrderBean;
import com.pellatro.sdk.feature.base.handler.PayDataHandler;
import com.pellatro.sdk.net.BaseRequest;
import com.pellatro.sdk.utils.RequestParamsUtils;
import com.pellatro.sdk.utils.RequestUtils;
import com.pellatro.sdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单生成：SDK服务器记下订单后返回订单号，再进入Google支付
 */
public class CreateOrder extends BaseRequest {

    @Override
    public void onNext(Object obj) {
        CreateOrderBean createOrderBean = (CreateOrderBean) obj;
        String code = createOrderBean.getCode();
        //状态码异常
        if (!code.equals("0")) {
            ToastUtils.showWhenDebug("状态码异常");
            ToastUtils.show(createOrderBean.getMessage());
            CallbackManager.getInstance().pellatroPayFail(createOrderBean.getMessage());
        } else {
            EventBus.getDefault().post(new PayDataHandler.OrderEventWrap(createOrderBean));
        }
    }

    @Override
    public Map<String, String> getURLParam() {
        Map<String, String> params = new HashMap<>();
        params.putAll(RequestParamsUtils.getBaseCommonParams());
        params.putAll(extraParams);
        params.put("sign", RequestUtils.buildSign(params, SdkConfig.getgLoginKey()));
        return params;
    }

    @Override
    protected String getURLAction() {
        return "api/order/create";
    }
}
