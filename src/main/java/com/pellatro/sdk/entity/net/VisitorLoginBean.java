package com.pellatro.sdk.entity.net;

/**
 * Answer of a visitor login; the password is only sent when the server creates the visitor.
 */
public class VisitorLoginBean extends BaseBean<VisitorLoginBean.DetailData> {

    public class DetailData {
        private String uid;
        private String plat_user_name;
        private String password;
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

        public String getPassword() {
            return password;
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
