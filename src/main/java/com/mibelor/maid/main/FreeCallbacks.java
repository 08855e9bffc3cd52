package com.mibelor.maid.main;

/**
 * Callbacks of the free trial requests (FreeTrialApi).
 */
public class FreeCallbacks {

    public interface StatusCallback {
        void onError();

        void onSuccess();

        void onSuccessWithState(boolean isOpenFreePay, boolean isPay);
    }

    /** 1 granted, 2 not granted, 3 error. */
    public interface PayStatusCallback {
        void onResult(int result);
    }

    public interface TimeoutCallback {
        void onError();

        void onSuccess();

        void onVIPFreeTimeOut();

        void onMultiFreeTimeOut();

        void onNoAdFreeTimeOut();

        void onSuccessWithVIPFreeStatus(boolean isOpenFreePay, boolean isPay);

        void onSuccessWithMultiFreeStatus(boolean isOpenFreePay, boolean isPay);

        void onSuccessWithNoAdFreeStatus(boolean isOpenFreePay, boolean isPay);

        void onSuccessWithStatusChange();
    }

    public interface NoAdCallback {
        void onStatus(boolean isOpenFreePay, boolean isPay);
    }
}
