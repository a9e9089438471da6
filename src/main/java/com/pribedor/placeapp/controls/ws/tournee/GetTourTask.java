package com.pribedor.placeapp.controls.ws.tournee;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.tournee.Tour;

import java.util.ArrayList;

/**
 * Searches the work orders of a labor code planned within 8 days from the given date.
 */
public class GetTourTask extends BaseTourneeTask<ArrayList<Tour>> {
    String mLaborCode;
    long mDate;

    public GetTourTask(Context context, @Nullable ApiListener<ArrayList<Tour>> listener, String laborCode, long date) {
        super(context, listener);
        mLaborCode = laborCode;
        mDate = date;
    }

    @Override
    protected ArrayList<Tour> callApiMethod() throws Exception {
        // Both values are passed unchanged. The 8-day window and any time-zone handling are left
        // to getTour.
        return mApi.getTour(mLaborCode, mDate);
    }
}
