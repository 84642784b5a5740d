/*
 * Holds the response of an SDK initialization call. BaseBean is parameterized with the inner
 * DetailData class, whose private fields can only be read through getters. The getters return the
 * stored array, list and maps themselves, so a caller that edits them changes the bean's own data.
 */
package com.pellatro.sdk.entity.net;

import com.pellatro.sdk.entity.CountryCodeBean;

import java.util.HashMap;
import java.util.List;

public class InitSdkBean extends BaseBean<InitSdkBean.DetailData> {

    /**
     * DetailData is a non-static inner class, so plain Java code can only construct it through an
     * enclosing InitSdkBean instance.
     */
    public class DetailData {
        private String csrftoken;

        private int floatwin_status;

        private String[] other_login;
        private List<CountryCodeBean> top_country_code;

        private String and_review_url;

        private String contact_us_url;

        private String pre_register_pid;
        private HashMap<String, String> adjust_config;

        /**
         * The values are typed Object, so callers must cast each entry to the type they expect.
         */
        private HashMap<String, Object> report_config;

        public String getCsrftoken() {
            return csrftoken;
        }

        public int getFloatwin_status() {
            return floatwin_status;
        }

        public List<CountryCodeBean> getTop_country_code() {
            return top_country_code;
        }

        public String[] getOther_login() {
            return other_login;
        }

        public String getAnd_review_url() {
            return and_review_url;
        }

        public String getContact_us_url() {
            return contact_us_url;
        }

        public HashMap<String, String> getAdjust_config() {
            return adjust_config;
        }

        public String getPre_register_pid() {
            return pre_register_pid;
        }

        public HashMap<String, Object> getReport_config() {
            return report_config;
        }
    }
}
