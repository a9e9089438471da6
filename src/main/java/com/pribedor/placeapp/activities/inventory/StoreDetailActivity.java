/*
 * Shows the inventory lines of one store and opens the item detail screen for a tapped row, or for
 * the row whose box matches a scanned code. mSelectedItemPos links the two screens: it is set just
 * before the detail screen starts. onResume then reloads that single item from the database, so
 * edits made there show in the list. Scanning asks for the camera permission first, then waits for
 * the scanner's result under request code 1001. The ApiListener callbacks show and dismiss a
 * non-cancelable loading dialog, with a network error alert on failure.
 */
package com.pribedor.placeapp.activities.inventory;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.adapters.inventory.InventoryAdapter;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.objects.inventory.Inventory;
import com.pribedor.placeapp.objects.inventory.Store;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;

public class StoreDetailActivity extends BaseFragmentActivity implements ApiListener{
    RecyclerView mListItems;
    InventoryAdapter mAdapter;
    Button mBtnScan;
    /**
     * Adapter position of the row opened in the detail screen, or -1 when no reload is pending.
     */
    int mSelectedItemPos = -1;

    Store mStore;
    LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the intent extra. The store is read before super.onCreate so it is
        // already set if the base class builds the screen there.
        if (savedInstanceState != null) {
            mStore = (Store) savedInstanceState.getSerializable("store");
        } else {
            mStore = (Store) getIntent().getSerializableExtra("store");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("store", mStore);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from the detail screen reloads a row. The item is fetched again by item
        // code and store location and, if still found, replaces the old copy in the adapter's
        // list. The marker is cleared either way, so later resumes do nothing.
        if (mSelectedItemPos >= 0) {
            Inventory inventory = InventoryTableAdapter.getInstance(this).getByItemCode(mAdapter.getItem(mSelectedItemPos).getItemCode(), mStore.getLocation());
            if (inventory != null) {
                mAdapter.getData().set(mSelectedItemPos, inventory);
                mAdapter.notifyDataSetChanged();
            }
            mSelectedItemPos = -1;
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_inventory_detail;
    }

    @Override
    protected void initComponents() {
        setNavTitle(mStore.getLocation());
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);
        mBtnScan = (Button) findViewById(R.id.btn_scan);
        mListItems = (RecyclerView) findViewById(R.id.listItem);
        mListItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListItems.addItemDecoration(new DividerDecoration(this, 1));

        // Translate headers
        mBtnScan.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_scanner", mBtnScan.getText().toString()).getValue());
        TextView tvHeaderDate = (TextView) findViewById(R.id.tv_header_date);
        tvHeaderDate.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_date_inventory_short", tvHeaderDate.getText().toString()).getValue());

        TextView tvHeaderQuantity = (TextView) findViewById(R.id.tv_header_quantity);
        tvHeaderQuantity.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_quantity_short", tvHeaderQuantity.getText().toString()).getValue());

        TextView tvHeaderSync = (TextView) findViewById(R.id.tv_header_sync);
        tvHeaderSync.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_conform_short", tvHeaderSync.getText().toString()).getValue());

        // The list is built from the inventories carried in the store object, not from the
        // database.
        if (mStore != null)
            mListItems.setAdapter(mAdapter = new InventoryAdapter(mStore.getInventories(), new InventoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Remembers the row so onResume can refresh it after the detail screen closes.
                    mSelectedItemPos = position;
                    Intent intent = new Intent(StoreDetailActivity.this, InventoryItemDetailActivity.class);
                    intent.putExtra("inventory", mAdapter.getItem(position));
                    intent.putExtra("store", mStore);
                    startActivity(intent);
                }
            }));
    }

    @Override
    protected void addListener() {
        mBtnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning needs the camera. Without the permission it is requested under code 10,
                // and onRequestPermissionsResult starts the scan once it is granted.
                if (ContextCompat.checkSelfPermission(StoreDetailActivity.this, android.Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    onScan();
                } else {
                    ActivityCompat.requestPermissions(StoreDetailActivity.this, new String[]{android.Manifest.permission.CAMERA}, 10);
                }
            }
        });
    }

    private void onScan() {
        Intent intent = new Intent(StoreDetailActivity.this, ScannerActivity.class);
        intent.putExtra("mode", 2);
        // Request code 1001 is the one onActivityResult matches when the scanner returns; the
        // scanner gets mode 2 as an extra.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                // A denied or dismissed request, which gives an empty grant array, starts nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onScan();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onConnectionOpen(BaseTask task) {
        // Ties a task's run to the loading dialog, which the user cannot cancel, set in
        // initComponents.
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
        mLoadingDialog.dismiss();
    }

    @Override
    public void onConnectionError(BaseTask task, Exception exception) {
        mLoadingDialog.dismiss();
        showNetworkError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled scan leaves the screen as it is.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 1001: {
                        // The scanned text is compared with each item's box. The first match opens
                        // its detail screen and the break leaves the loop, so later matches are
                        // ignored; indexOf finds that row again for the refresh in onResume.
                        String qrCode = data.getStringExtra("data");
                        boolean isFound = false;
                        for (Inventory inventory : mAdapter.getData()) {
                            if (qrCode.equals(inventory.getBox())) {
                                isFound = true;
                                mSelectedItemPos = mAdapter.getData().indexOf(inventory);
                                Intent intent = new Intent(StoreDetailActivity.this, InventoryItemDetailActivity.class);
                                intent.putExtra("inventory", inventory);
                                intent.putExtra("store", mStore);
                                startActivity(intent);
                                break;
                            }
                        }
                        // When no box matched, the translated scan error is shown and no screen
                        // opens.
                        if (!isFound) {
                            showAlert(mTATranslations.getTranslation("max_error_scan","max_error_scan").getValue());
                        }
                    }
                    break;
                }
            }
        }
    }
}
