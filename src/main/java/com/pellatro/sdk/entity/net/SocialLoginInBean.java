/*
 * Holds a social login response: BaseBean is parameterized with the inner DetailData, which keeps
 * seven String fields of user and session data behind getters.
 */
package com.pellatro.sdk.entity.net;

public class SocialLoginInBean extends BaseBean<SocialLoginInBean.DetailData> {

    public class DetailData {
        private String login_time;
        private String plat_user_name;
        private String ctime;
        private String uid;
        private String game_id;
        private String token;
        private String display_name;
        public String getLogin_time() {
            return login_time;
        }

        public String getToken() {
            return token;
        }

        public String getPlat_user_name() {
            return plat_user_name;
        }

        public String getUid() {
            return uid;
        }

        public String getCtime() {
            return ctime;
        }

        public String getGame_id() {
            return game_id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        /**
         * This is the only setter in the class, so a caller can replace the display name after the
         * payload is read; every other field stays read-only.
         */
        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }
    }
}
