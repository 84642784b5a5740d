package com.pellatro.sdk.entity.net;

/**
 * Answer of a visitor login (the password the server sends for a new visitor is kept by
 * VisitorLoginIn.apply).
 */
public class VisitorLoginBean extends BaseBean<VisitorLoginBean.DetailData> {

    /**
     * Field names mirror the answer's keys as sent, such as plat_user_name, login_time and ctime.
     */
    public class DetailData {
        private String uid;
        private String plat_user_name;
        private String token;
        private String login_time;
        private String ctime;
        private String game_id;

        public String getUid() {
            return uid;
        }

        public String getPlat_user_name() {
            return plat_user_name;
        }

        public String getToken() {
            return token;
        }

        public String getLogin_time() {
            return login_time;
        }

        public String getCtime() {
            return ctime;
        }

        public String getGame_id() {
            return game_id;
        }
    }
}
