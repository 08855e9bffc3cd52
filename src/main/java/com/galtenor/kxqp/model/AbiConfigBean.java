package com.galtenor.kxqp.model;

import java.util.List;

/**
 * The ABI config from the server: which packages have a 64-bit or a 32-bit build on offer, and
 * for each of them the version and where to download it.
 */
public class AbiConfigBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<String> support64pkg;
        private List<String> support32pkg;
        private List<PkgBean> pkg64List;
        private List<PkgBean> pkg32List;

        public List<String> getSupport64pkg() {
            return support64pkg;
        }

        public List<String> getSupport32pkg() {
            return support32pkg;
        }

        public List<PkgBean> getPkg64List() {
            return pkg64List;
        }

        public List<PkgBean> getPkg32List() {
            return pkg32List;
        }

        public static class PkgBean {
            private String pkg;
            // decimal version code
            private String ver;
            private String url;
            private String md5;

            public String getPkg() {
                return pkg;
            }

            public String getVer() {
                return ver;
            }

            public String getUrl() {
                return url;
            }

            public String getMd5() {
                return md5;
            }

            @Override
            public String toString() {
                return "PkgBean{pkg=" + pkg + ", ver=" + ver + "}";
            }
        }
    }
}
