/*
 * Holds a purchase response: BaseBean is parameterized with the inner DetailData, whose five
 * String fields, including the amount and currency, can only be read through getters.
 */
package com.pellatro.sdk.entity.net;

public class PurchaseBean extends BaseBean<PurchaseBean.DetailData> {

    public class DetailData {
        private String purchaceToken;
        private String productId;
        /**
         * The amount is kept as a String, so any arithmetic on it needs a parse by the caller
         * first.
         */
        private String charge_money;
        private String charge_cp_order;
        private String charge_currency;

        public String getPurchaceToken() {
            return purchaceToken;
        }

        public String getProductId() {
            return productId;
        }

        public String getCharge_money() {
            return charge_money;
        }

        public String getCharge_cp_order() {
            return charge_cp_order;
        }

        public String getCharge_currency() {
            return charge_currency;
        }
    }
}
