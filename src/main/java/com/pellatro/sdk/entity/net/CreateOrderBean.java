package com.pellatro.sdk.entity.net;

/**
 * Response envelope for order creation: the order number the server gave the order, and the
 * product it is for.
 */
public class CreateOrderBean extends BaseBean<CreateOrderBean.DetailData> {

    public class DetailData {
        private String order_id;
        private String product_id;

        public String getOrder_id() {
            return order_id;
        }

        public String getProduct_id() {
            return product_id;
        }
    }
}
