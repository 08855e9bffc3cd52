package com.galtenor.kxqp.model;

/**
 * The assistant package's update info: version code, force mode ("1" may be skipped, "2"
 * always asked), download URL, message and size, all as the server sends them (strings).
 */
public class AssistantInfoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String ver_code;
        private String is_force;
        private String down_url;
        private String up_msg;
        private String size;

        public String getVer_code() {
            return ver_code;
        }

        public String getIs_force() {
            return is_force;
        }

        public String getDown_url() {
            return down_url;
        }

        public String getUp_msg() {
            return up_msg;
        }

        public String getSize() {
            return size;
        }
    }
}
