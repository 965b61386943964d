package eu.ralvara.app.fragment;

import android.os.Bundle;

import eu.ralvara.common.model.BaseAsset;
import eu.ralvara.common.model.TemperatureAsset;

/**
 * The temperature log of one temperature asset, opened from the temperature view.
 */
public class TempLogFragment extends EventBusFragment {

    public static TempLogFragment newInstance(BaseAsset.AssetType assetType, String assetName, String assetId, int dataIndex,
                                              String obuSerialNumber, TemperatureAsset.AssetConnectionType connType, String btAddress,
                                              boolean isWithinDetailHistoryTimeRange, boolean isBleSearchActive) {
        TempLogFragment fragment = new TempLogFragment();
        Bundle args = new Bundle();
        args.putSerializable("assetType", assetType);
        args.putString("assetName", assetName);
        args.putString("assetId", assetId);
        args.putInt("dataIndex", dataIndex);
        args.putString("obuSerialNumber", obuSerialNumber);
        args.putSerializable("connType", connType);
        args.putString("btAddress", btAddress);
        args.putBoolean("isWithinDetailHistoryTimeRange", isWithinDetailHistoryTimeRange);
        args.putBoolean("isBleSearchActive", isBleSearchActive);
        fragment.setArguments(args);
        return fragment;
    }
}
