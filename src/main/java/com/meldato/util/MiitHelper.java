package com.meldato.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Asks the MSA SDK for the OAID and hands it to an AppIdsUpdater.
 */
public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater mListener;

    public MiitHelper(AppIdsUpdater listener) {
        mListener = listener;
    }

    /**
     * Returns the SDK's code; ErrorCode.INIT_ERROR_RESULT_DELAY means the ids come later through OnSupport.
     */
    public int getDeviceIds(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (mListener != null) {
            mListener.OnIdsAvalid(supplier == null ? "" : supplier.getOAID());
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }
}
