/* Stand-in for the PayPal SDK (com.paypal.android.sdk.payments.PaymentConfirmation); not the SDK. */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** The proof of an approved payment, in the SDK's JSON shape ("response" and "response_type"). */
public final class PaymentConfirmation implements Parcelable {

    private final String mId, mIntent, mCreateTime;

    PaymentConfirmation(String id, String intent, String createTime) {
        mId = id;
        mIntent = intent;
        mCreateTime = createTime;
    }

    /**
     * The state is always "approved", and there is no "client" object, which the SDK's JSON
     * carries beside "response".
     */
    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("response_type", "payment").put("response", new JSONObject()
                    .put("id", mId).put("state", "approved").put("intent", mIntent).put("create_time", mCreateTime));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mIntent);
        dest.writeString(mCreateTime);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), in.readString(), in.readString());
        }

        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
