// Stand-in for the billing SDK's pay helper: only its result callback is used.
package com.mibelor.maid.download;

public class PayHelper {

    public interface PaySuccessCallback {
        void onPayResult(int status);
    }
}
