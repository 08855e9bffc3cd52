/*
 * Gson model of a VM config response: a code, a message and a data object whose fields map the
 * JSON keys ver, md5, size, durl, up_mode and alert_msg.
 */
package com.mibelor.maid.process;

import com.google.gson.annotations.SerializedName;

public class VmConfigBean {

    /**
     * Gson fills the fields through their SerializedName keys; a key missing from the JSON leaves
     * its field at the default, null or 0.
     */
    @SerializedName("data")
    private DataDTO data;
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints the nested data through its own toString, or null when the response had no data.
        return "VmConfigBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataDTO {

        @SerializedName("ver")
        private int version;
        @SerializedName("md5")
        private String md5;
        @SerializedName("size")
        private int size;
        @SerializedName("durl")
        private String downloadUrl;
        @SerializedName("up_mode")
        private int upMode;
        @SerializedName("alert_msg")
        private String alertMsg;

        public int getVersion() {
            return version;
        }

        public String getMd5() {
            return md5;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        /**
         * Returns the raw up_mode value unchanged; no mapping of its values is done here.
         */
        public int getForceUpdate() {
            return upMode;
        }

        public String getAlertMsg() {
            return alertMsg;
        }

        @Override
        public String toString() {
            return "DataDTO{" +
                    "ver=" + version +
                    ", md5='" + md5 + '\'' +
                    ", size=" + size +
                    ", durl='" + downloadUrl + '\'' +
                    ", up_mode=" + upMode +
                    ", alert_msg='" + alertMsg + '\'' +
                    '}';
        }
    }
}
