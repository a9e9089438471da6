/*
 * Shows one scanned intranet contact, passed in the launching intent under "contact", and lets the
 * user copy it into the device address book. initComponents reads the contact and fills the
 * labels. addListener wires the add button, whose handler reads the name, address, city and
 * country labels back, so those labels must be filled before a click. The handler opens the system
 * insert-contact screen. onActivityResult closes this screen with RESULT_OK when an OK result
 * comes back.
 */
package com.pribedor.placeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.objects.IntranetContact;
import com.sollatra.cemacsf.R;

public class ScanContactDetailActivity extends BaseActivity {

    /**
     * Read from the intent in initComponents, and its getters are called with no null check, so a
     * launch without the "contact" extra stops there.
     */
    private IntranetContact mContact;
    private Button mBtnAddToContact;
    TextView tvName, tvCompany,tvFunction,tvAddress,tvAddress2,tvCity,tvCountry,tvTel,tvEmail;
    @Override
    protected int initLayout() {
        return R.layout.activity_scancontact_detail;
    }

    @Override
    protected void initComponents() {

        setNavTitle(mTAConfigs.getConfig("TabScanContact", mTATranslations.getTranslation("menu_scancontact","menu_scancontact").getValue()));
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        // The back button uses the configured "PlaceBackLogo" image with ic_back as the drawable,
        // and a click acts like the system back key.
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mContact = (IntranetContact) getIntent().getSerializableExtra("contact");

        tvName = (TextView) findViewById(R.id.tv_contact_name);
        tvCompany = (TextView) findViewById(R.id.tv_contact_company);
        tvFunction = (TextView) findViewById(R.id.tv_contact_function);
        tvAddress = (TextView) findViewById(R.id.tv_contact_address1);
        tvAddress2= (TextView) findViewById(R.id.tv_contact_address2);
        tvCity = (TextView) findViewById(R.id.tv_contact_city);
        tvCountry = (TextView) findViewById(R.id.tv_contact_country);
        tvTel = (TextView) findViewById(R.id.tv_contact_phone);
        tvEmail = (TextView) findViewById(R.id.tv_contact_email);

        tvName.setTextColor(getTextColor());
        tvCompany.setTextColor(getTextColor());
        tvFunction.setTextColor(getTextColor());
        tvAddress2.setTextColor(getTextColor());
        tvCity.setTextColor(getTextColor());
        tvCountry.setTextColor(getTextColor());
        tvTel.setTextColor(getTextColor());
        tvEmail.setTextColor(getTextColor());

        // Joins first and last name with a space, using whichever one is present when the other is
        // null: first "Ann" and last null gives "Ann". The add-button handler reuses this
        // displayed text as the contact name.
        tvName.setText(mContact.getFirstName() == null ? mContact.getLastName() : (mContact.getLastName() == null ? mContact.getFirstName()
                : (mContact.getFirstName()+" "+mContact.getLastName())));
        tvCompany.setText(mContact.getCompany());
        tvFunction.setText(mContact.getFunction());
        tvAddress.setText(mContact.getAddress());
        tvAddress2.setText(mContact.getAddress2());
        // Same rule for zip and city: zip Z and city C give "Z C", and a null zip gives just C, so
        // this label already carries the zip.
        tvCity.setText(mContact.getZip() == null ? mContact.getCity() : (mContact.getCity() == null ? mContact.getZip()
                : (mContact.getZip()+" "+mContact.getCity())));
        tvCountry.setText(mContact.getCountry());
        // The translated label goes on its own line with the number below it, and a null number
        // leaves only the label line.
        tvTel.setText(mTATranslations.getTranslation("tel", "Tel").getValue()+"\n");
        tvTel.append(mContact.getTel() == null ? "" : mContact.getTel());
        tvEmail.setText(mTATranslations.getTranslation("contact_mail", "Email").getValue()+"\n");
        tvEmail.append(mContact.getEmail() == null ? "" : mContact.getEmail());

        mBtnAddToContact = (Button) findViewById(R.id.btn_add);
        setBtnBackground(mBtnAddToContact);
        mBtnAddToContact.setText(mTATranslations.getTranslation("add_my_contact","Add to My Contact").getValue());
    }

    @Override
    protected void addListener() {
        mBtnAddToContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RawContacts.CONTENT_TYPE with ACTION_INSERT asks the contacts app for a
                // new-contact editor, prefilled from the extras below.
                Intent intent = new Intent(Intent.ACTION_INSERT);

                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                // POSTAL joins four displayed labels with ", ", so an empty label still leaves its
                // separator: an empty second address line gives "A, , Z C, Country". The last
                // three keys are plain strings, not ContactsContract constants.
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mContact.getEmail())
                        .putExtra(ContactsContract.Intents.Insert.PHONE, mContact.getTel())
                        .putExtra(ContactsContract.Intents.Insert.NAME, tvName.getText().toString())
                        .putExtra(ContactsContract.Intents.Insert.JOB_TITLE,mContact.getFunction())
                        .putExtra(ContactsContract.Intents.Insert.COMPANY, mContact.getCompany())
                .putExtra(ContactsContract.Intents.Insert.POSTAL, tvAddress.getText() + ", " +
                        tvAddress2.getText() + ", " + tvCity.getText() + ", " + tvCountry.getText())
                .putExtra("postal_country",tvCountry.getText())
                        .putExtra("postal_zipcode",mContact.getZip())
                        .putExtra("postal_city",mContact.getCity());

                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result passes RESULT_OK on to the caller and closes this screen. The keyboard
        // is hidden in either case.
        if(resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        hideKeyboard();

    }
}
