package com.talrelor.oversea.stNFC;

import android.nfc.Tag;
import android.os.AsyncTask;

import com.st.st25sdk.NFCTag;
import com.st.st25sdk.STException;
import com.st.st25sdk.TagHelper;
import com.st.st25sdk.type5.st25dvpwm.ST25DVPwmTag;

/**
 * Identifies a tag Android discovered through the ST25 SDK, off the main thread, and hands the
 * result to the listener on the main thread. A tag of a product this app has no class for comes back
 * as null with no exception.
 */
public class TagDiscovery extends AsyncTask<Tag, Void, NFCTag> {

    public interface onTagDiscoveryCompletedListener {
        void onTagDiscoveryCompleted(NFCTag nfcTag, TagHelper.ProductID productID, STException e);
    }

    private onTagDiscoveryCompletedListener mListener;
    private TagHelper.ProductID mProductID;
    private STException mSTException;

    public TagDiscovery(onTagDiscoveryCompletedListener listener) {
        mListener = listener;
    }

    @Override
    protected NFCTag doInBackground(Tag... tags) {
        Tag androidTag = tags[0];
        try {
            mProductID = TagHelper.identifyProduct(androidTag);
        } catch (STException e) {
            mSTException = e;
            return null;
        }
        switch (mProductID) {
            case PRODUCT_ST_ST25DV_PWM:
                return new ST25DVPwmTag(androidTag.getId());
            default:
                return null;
        }
    }

    @Override
    protected void onPostExecute(NFCTag nfcTag) {
        mListener.onTagDiscoveryCompleted(nfcTag, mProductID, mSTException);
    }
}
