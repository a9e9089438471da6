/*
 * Shows one inventory line of a store and lets the user record it. Items whose isTournant() is
 * true get a conformity toggle and a comment. Other items get a quantity field with plus and minus
 * buttons. The store and item arrive as serializable extras, are kept across recreation through
 * the saved state, and are copied into the views by showData from initComponents. A text watcher
 * keeps the quantity field from going empty or keeping a redundant leading zero. Register writes
 * the conformity or the quantity, with the comment, through InventoryTableAdapter, keyed by item
 * code and store code, then closes the screen.
 */
package com.pribedor.placeapp.activities.inventory;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.dialogs.inventory.InventoryInputDialog;
import com.pribedor.placeapp.objects.inventory.Inventory;
import com.pribedor.placeapp.objects.inventory.Store;
import com.pribedor.placeapp.utils.InventoryUtils;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

public class InventoryItemDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView mTvDescripton, mTvItemCode, mTvUnit, mTvCriticity, mTvRefSNCF, mTvRefConstructor, mTvLot, mTvSerinumber;
    EditText mEdtComment, mEdtQuantity;
    ImageView mImgPhoto;
    /**
     * mCbConformity is a plain View used as a checkbox: its selected state holds the conformity
     * value and is flipped in onClick.
     */
    View mCbConformity, mLayoutConformity, mLayoutSerinumber, mLayoutQuantity;
    Button mBtnRegister, mBtnIncreaseQuantity, mBtnDecreaseQuantity;

    /**
     * Item shown and saved; when it is null the detail views keep their layout contents and
     * Register just closes the screen.
     */
    Inventory mItem;
    /**
     * Store whose location titles the screen; initComponents reads it without a null check.
     */
    Store mStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent extras, so a recreated screen restores the
        // same store and item.
        if (savedInstanceState != null) {
            mStore = (Store) savedInstanceState.getSerializable("store");
            mItem = (Inventory) savedInstanceState.getSerializable("inventory");
        } else {
            mStore = (Store) getIntent().getSerializableExtra("store");
            mItem = (Inventory) getIntent().getSerializableExtra("inventory");
        }

        // The fields are assigned before super.onCreate so they are already set if the base class
        // builds the screen during its own onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both objects are written under the same keys that onCreate reads back, "store" and
        // "inventory".
        outState.putSerializable("store", mStore);
        outState.putSerializable("inventory", mItem);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_inventory_item_detail;
    }

    @Override
    protected void initComponents() {
        setNavTitle(mStore.getLocation());
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        // The back button gets the image configured under PlaceBackLogo together with the ic_back
        // drawable, and tapping it behaves like the system back key.
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mBtnIncreaseQuantity = (Button) findViewById(R.id.btn_increase_quantity);
        mBtnDecreaseQuantity = (Button) findViewById(R.id.btn_decrease_quantity);
        mLayoutSerinumber = findViewById(R.id.layout_serinumnber);
        mLayoutConformity = findViewById(R.id.layout_conformity);
        mLayoutQuantity = findViewById(R.id.layout_quantity);
        mEdtComment = (EditText) findViewById(R.id.edt_comment);
        mEdtQuantity = (EditText) findViewById(R.id.edt_quantity);
        // Shows a numeric keyboard with a decimal point. Typed text passes CustomInputFilter and
        // then a 9-character cap, and 9 digits always fit the long parse used by the buttons and
        // Register.
        mEdtQuantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEdtQuantity.setFilters(new InputFilter[] {new InventoryInputDialog.CustomInputFilter(),
                new InputFilter.LengthFilter(9)});
        mTvDescripton = (TextView)findViewById(R.id.tv_description);
        mTvItemCode = (TextView)findViewById(R.id.tv_item_code);
        mTvUnit = (TextView)findViewById(R.id.tv_exit_unit);
        mTvCriticity = (TextView)findViewById(R.id.tv_criticity);
        mTvRefSNCF = (TextView)findViewById(R.id.tv_ref_sncf);
        mTvRefConstructor = (TextView)findViewById(R.id.tv_ref_constructor);
        mTvLot = (TextView)findViewById(R.id.tv_lot);
        mTvSerinumber = (TextView)findViewById(R.id.tv_serinumnber);
        mCbConformity = findViewById(R.id.cb_conformity);
        mImgPhoto = (ImageView)findViewById(R.id.img_inventory_image);


        // Translate the headers
        mEdtComment.setHint(TranslationsDataHelper.getInstance(this).getTranslation("max_comment", mEdtComment.getHint().toString()).getValue());

        // Every label here follows one pattern: a translation key, with the text already in the
        // layout passed as the default value.
        mBtnRegister.setText((TranslationsDataHelper.getInstance(this).getTranslation("max_save", mBtnRegister.getText().toString())).getValue());

        TextView tvUnitHeader = (TextView)findViewById(R.id.tv_exit_unit_header);
        tvUnitHeader.setText((TranslationsDataHelper.getInstance(this).getTranslation("max_exit_unit",tvUnitHeader.getText().toString())).getValue());

        TextView tvCriticityHeader = (TextView)findViewById(R.id.tv_criticity_header);
        tvCriticityHeader.setText((TranslationsDataHelper.getInstance(this).getTranslation("max_criticity",tvCriticityHeader.getText().toString())).getValue());

        TextView tvRefSNCFHeader = (TextView)findViewById(R.id.tv_ref_sncf_header);
        tvRefSNCFHeader.setText((TranslationsDataHelper.getInstance(this).getTranslation("max_ref_sncf",tvRefSNCFHeader.getText().toString())).getValue());

        TextView tvRefConstructor= (TextView)findViewById(R.id.tv_ref_constructor_header);
        tvRefConstructor.setText((TranslationsDataHelper.getInstance(this).getTranslation("max_ref_contructor",tvRefConstructor.getText().toString())).getValue());

        TextView tvLotHeader= (TextView)findViewById(R.id.tv_lot_header);
        tvLotHeader.setText((TranslationsDataHelper.getInstance(this).getTranslation("max_lot",tvLotHeader.getText().toString())).getValue());

        TextView tvSerinumberHeader= (TextView)findViewById(R.id.tv_serinumnber_header);
        tvSerinumberHeader.setText((TranslationsDataHelper.getInstance(this).getTranslation("max_serial_number",tvSerinumberHeader.getText().toString())).getValue());

        TextView tvConformityHeader= (TextView)findViewById(R.id.tv_conformity_header);
        tvConformityHeader.setText((TranslationsDataHelper.getInstance(this).getTranslation("max_conforme",tvConformityHeader.getText().toString())).getValue());

        TextView tvQuantityHeader= (TextView)findViewById(R.id.tv_quantity_header);
        tvQuantityHeader.setText((TranslationsDataHelper.getInstance(this).getTranslation("max_quantity",tvQuantityHeader.getText().toString())).getValue());


        // Without an item only the translated labels are filled in.
        if (mItem != null)
            showData();
    }

    /**
     * Copies the item into the views and picks the sections to show: conformity and serial number
     * when isTournant() is true, the quantity field otherwise.
     */
    private void showData() {
        mTvDescripton.setText(mItem.getDescription());
        mTvItemCode.setText(mItem.getItemCode());
        mTvUnit.setText(mItem.getUnit());
        mTvCriticity.setText(mItem.getCriticity());
        // The unit row is hidden only when both unit and criticity are empty, and nothing here
        // shows it again.
        if (TextUtils.isEmpty(mItem.getUnit()) && TextUtils.isEmpty(mItem.getCriticity()))
            findViewById(R.id.layout_unit).setVisibility(View.GONE);
        mTvRefSNCF.setText((mItem.getRefSNCF()));
        mTvRefConstructor.setText(mItem.getConstructor());
        mTvLot.setText((mItem.getLot()));
        mTvSerinumber.setText(mItem.getSerialNumber());
        mEdtComment.setText(mItem.getComment());

        if (mItem.isTournant()) {
            mLayoutConformity.setVisibility(View.VISIBLE);
            mLayoutSerinumber.setVisibility(View.VISIBLE);
            mLayoutQuantity.setVisibility(View.GONE);
            // The view's selected state stands for the conformity flag, and onClick and Register
            // read it back from there.
            mCbConformity.setSelected(mItem.isConformity());
        } else {
            mLayoutConformity.setVisibility(View.GONE);
            mLayoutSerinumber.setVisibility(View.GONE);
            mLayoutQuantity.setVisibility(View.VISIBLE);
            // Whole quantities are shown without decimals: 3.0 becomes "3", which keeps the field
            // in the dot-free form the buttons parse as a long. A value such as 2.5 goes through
            // InventoryUtils.toString.
            if (mItem.getQuantity() == (int) mItem.getQuantity()) {
                mEdtQuantity.setText(String.valueOf((int) mItem.getQuantity()));
            } else {
                mEdtQuantity.setText(InventoryUtils.toString(mItem.getQuantity()));
            }
        }
        if (!TextUtils.isEmpty(mItem.getPhoto()))
            ImageLoader.getInstance().displayImage("file://" + mItem.getPhoto(), mImgPhoto);

        // Unlike the unit row, the lot row is set visible or gone on every call.
        if (TextUtils.isEmpty(mItem.getLot()))
            findViewById(R.id.layout_lot).setVisibility(View.GONE);
        else
            findViewById(R.id.layout_lot).setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListener() {
        // The activity handles all four clicks itself, dispatched by view id in onClick.
        mBtnRegister.setOnClickListener(this);
        mBtnIncreaseQuantity.setOnClickListener(this);
        mBtnDecreaseQuantity.setOnClickListener(this);
        mCbConformity.setOnClickListener(this);


        // Normalises the quantity text as the user types. setText and append inside the watcher
        // re-enter onTextChanged, which then finds nothing left to change.
        mEdtQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field becomes "0", so it never holds empty text. The appended "0"
                // re-enters with length 1 and is left alone.
                if (mEdtQuantity.getText().length() == 0) {
                    mEdtQuantity.append("0");
                } else if (s.toString().indexOf('0') == 0 && s.length() > 1) {
                    // Only text of two or more characters starting with '0' gets here, e.g. "05",
                    // "00" or "0.5". Text that does not parse as a number is left unchanged.
                    double number;
                    try {
                        number = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // A zero value with no dot, such as "00", collapses to "0" with the cursor
                    // after it. "0." and "0.0" keep their dot so the user can go on typing
                    // decimals.
                    if (number == 0 && s.toString().indexOf('.') < 0) {
                        mEdtQuantity.setText("0");
                        mEdtQuantity.setSelection(1);
                    }
                    else {
                        try {
                            // Drops the leading zero when the rest is an integer equal to the
                            // value: "05" gives 5 and becomes "5", and "007" gives 7 and becomes
                            // "7". For "0.5" the rest ".5" fails to parse, so the text stays.
                            int numberInt = Integer.parseInt(s.toString().substring(1));

                            if (number == numberInt) {
                                mEdtQuantity.setText(String.valueOf(numberInt));
                                mEdtQuantity.setSelection(mEdtQuantity.getText().length());
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register: {
                if (mItem != null) {
                    if (mItem.isTournant()) {
                        // A non-conforming item cannot be saved without a comment, and whitespace
                        // alone counts as empty. After the alert the screen stays open.
                        if (!mCbConformity.isSelected() && mEdtComment.getText().toString().trim().length() == 0) {
                            showAlert(mTATranslations.getTranslation("max_comment_compulsory", "Please enter your comment").getValue());
                            return;
                        }

                        // Saves the conformity flag and the comment for this item code in this
                        // store code, then closes the screen.
                        InventoryTableAdapter.getInstance(getApplicationContext()).updateConformity(mItem.getItemCode()
                                , mItem.getStoreCode(), mCbConformity.isSelected(), mEdtComment.getText().toString());
                        finish();
                    } else {
                        // Text that does not parse, such as "1,5", is not saved and the screen
                        // stays open.
                        if (mEdtQuantity.getText().toString().length() > 0 && !isQuantity(mEdtQuantity.getText().toString()))
                            return;
                        // An empty field counts as 0. Text with a dot is read as a double,
                        // otherwise as a long: "12" gives 12 and "2.5" gives 2.5.
                        double quantity;
                        if (mEdtQuantity.getText().toString().length() == 0) {
                            quantity = 0;
                        } else if (mEdtQuantity.getText().toString().contains(".")) {
                            quantity = Double.parseDouble(mEdtQuantity.getText().toString());
                        } else {
                            quantity = Long.parseLong(mEdtQuantity.getText().toString());
                        }

                        // A negative value is not written, yet the screen still closes below.
                        if (quantity >= 0) {
                            InventoryTableAdapter.getInstance(this).updateQuantity(mItem.getItemCode()
                                    , mItem.getStoreCode(), quantity, mEdtComment.getText().toString());
                        }

                        finish();
                    }
                } else {
                    // With no item there is nothing to save.
                    finish();
                }
            }
            break;

            case R.id.cb_conformity:
                mCbConformity.setSelected(!mCbConformity.isSelected());
                break;

            case R.id.btn_decrease_quantity:
                // Text that does not parse, such as "1,5", is left as it is.
                if (!isQuantity(mEdtQuantity.getText().toString()))
                    break;
                // Decimal text steps down by one and is rounded to two decimals: "2.5" gives
                // round(150)/100f = 1.5. Anything under 1, such as "0.5", becomes "0", so the
                // value never goes below zero.
                if (mEdtQuantity.getText().toString().contains(".")) {
                    double quantity = Double.parseDouble(mEdtQuantity.getText().toString());
                    if (quantity >= 1) {
                        quantity = Math.round((quantity - 1) * 100) / 100f;
                        mEdtQuantity.setText(InventoryUtils.toString(quantity));
                    } else {
                        mEdtQuantity.setText("0");
                    }
                } else {
                    // Whole numbers step down by one and stop at 0: "1" gives "0", and "0" stays
                    // "0".
                    long quantity = Long.parseLong(mEdtQuantity.getText().toString());
                    if (quantity >= 1) {
                        quantity--;
                        mEdtQuantity.setText(String.valueOf(quantity));
                    } else {
                        mEdtQuantity.setText("0");
                    }
                }
                break;

            case R.id.btn_increase_quantity:
                // Text that does not parse, such as "1,5", is left as it is.
                if (!isQuantity(mEdtQuantity.getText().toString()))
                    break;
                // Decimal text steps up by one and is rounded to two decimals, so "2.25" becomes
                // 3.25. Whole numbers go up by one, e.g. "9" gives "10".
                if (mEdtQuantity.getText().toString().contains(".")) {
                    double quantity = Double.parseDouble(mEdtQuantity.getText().toString());
                    quantity++;
                    quantity = Math.round(quantity * 100) / 100f;
                    mEdtQuantity.setText(InventoryUtils.toString(quantity));
                } else {
                    long quantity = Long.parseLong(mEdtQuantity.getText().toString());
                    mEdtQuantity.setText(String.valueOf(++quantity));
                }
                break;
        }
    }

    /**
     * Whether the quantity text parses as the buttons read it: with a dot as a double, otherwise
     * as a long. Text such as "1,5" does not.
     */
    private static boolean isQuantity(String text) {
        // The parse results are discarded; only whether an exception is thrown matters.
        try {
            if (text.contains("."))
                Double.parseDouble(text);
            else
                Long.parseLong(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
