/*
 * Lets a signed-in user scan a product QR code and view that product's details, or sign out. The
 * scan button checks the camera permission and starts ScannerActivity. The scan result is parsed
 * as JSON, its reference number is checked against a pattern, and the product is kept in mValeo.
 * With a network, the submit service is started and a product-detail web call runs; its callbacks
 * show a loading dialog, write any returned PDFs to external storage and open ValeoViewActivity
 * with the filled mValeo. Without a network, ValeoDetailActivity opens at once with the scanned
 * data, and logout clears the stored user id and swaps in ValeoLoginFragment.
 */
package com.pribedor.placeapp.fragments.valeo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.valeo.ValeoDetailActivity;
import com.pribedor.placeapp.activities.valeo.ValeoViewActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.valeo.ValeoGetProductDetailWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Valeo;
import com.pribedor.placeapp.services.ValeoSubmitIntentService;
import com.pribedor.placeapp.utils.Base64;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ValeoFragment extends BaseFragment implements WebServiceCommunicatorListener {

    private TranslationsDataHelper mTATranslation;

    private Button mBtnScan;
    private Button mBtnLogout;
    private TextView mTvAccountName;

    /**
     * Product built from the last accepted scan; onConnectionDone fills the fetched details into
     * this same object, so a detail request may only start after it has been assigned.
     */
    private Valeo mValeo;

    /**
     * Progress dialog shown while the product-detail request runs and closed by either the error
     * or the done callback.
     */
    private LoadingDialog mLoadingDialog;

    private SessionManager mSessionManager;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_valeo, container, false);
        return v;
    }

    /**
     * Looks views up through getView(), so the layout from onCreateView must already exist; each
     * label comes from the translation helper, with the English text as fallback.
     */
    @Override
    protected void initComponents() {
        mTATranslation = TranslationsDataHelper.getInstance(getActivity());
        mSessionManager = new SessionManager(getActivity());

        mBtnScan = (Button)getView().findViewById(R.id.btn_scan);
        mBtnLogout = (Button) getView().findViewById(R.id.btn_logout);



        mTvAccountName = (TextView)getView().findViewById(R.id.tv_account_name);
        // Shows the account e-mail that ValeoLoginFragment stored after a successful sign-in.
        mTvAccountName.setText(mSessionManager.getValeoUserAccount());

        mBtnScan.setText(mTATranslation.getTranslation("Valeo_scan", "Scan").getValue());
        mBtnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scanner directly when the camera is allowed; otherwise it asks for the
                // permission with request code 10, and onRequestPermissionsResult resumes the scan
                // once it is granted.
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA);

                if(permissionCheck == PackageManager.PERMISSION_GRANTED){
                    onScan();
                }else{

                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            10);

                }
            }
        });


        mBtnLogout.setText(mTATranslation.getTranslation("valeo_logout", "Logout").getValue());
        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; the "no" button has no listener, so it only closes
                // the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(mTATranslation.getTranslation("valeo_logout", "Logout").getValue() + "?")
                        .setPositiveButton(mTATranslation.getTranslation("yes", "Yes").getValue(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the stored user id ends the session, because
                                // ValeoLoginFragment treats an empty id as not signed in; the
                                // login screen then replaces this one.
                                new SessionManager(getActivity()).setValeoUserId("");
                                ((BaseActivity) getActivity()).setNewPage(new ValeoLoginFragment());

                            }
                        }).setNegativeButton(mTATranslation.getTranslation("no", "No").getValue(), null);

                dialog.create().show();
            }
        });

        mLoadingDialog = new LoadingDialog(getActivity());
        // Not cancellable, so the user cannot dismiss it while a request is still pending.
        mLoadingDialog.setCancelable(false);
    }

    /**
     * Request code 1001 routes the scanner's result back to onActivityResult; mode 1 is passed to
     * ScannerActivity as is.
     */
    private void onScan() {
        Intent intent = new Intent(getActivity(), ScannerActivity.class);
        intent.putExtra("mode", 1);

        startActivityForResult(intent, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 10:
                // Scans only if the camera permission was granted; a denied or empty result does
                // nothing.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    onScan();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan is handled; a cancelled scan leaves mValeo as it was.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            String qrCode = data.getStringExtra("data");
            String productId, productReferenceNumber, productName;
            try {
                // The scanned text must be a JSON object with productId, productReferenceNumber
                // and productName strings; a non-JSON code or a missing key throws JSONException
                // and shows the "Product unknown" toast.
                JSONObject object = new JSONObject(qrCode);
                productId = object.getString("productId");
                productReferenceNumber = object.getString("productReferenceNumber");
                productName = object.getString("productName");

                if(isValidCode(productReferenceNumber)){
                    mValeo = new Valeo();
                    mValeo.setId(productId);
                    mValeo.setReferenceNumber(productReferenceNumber);
                    mValeo.setProductName(productName);
                    mValeo.setReferenceNumber(productReferenceNumber);
                    mValeo.setProductName(productName);

                    // Online, the submit service is started and the product detail is fetched, and
                    // the flow continues in the web-service callbacks below. Offline, the detail
                    // screen opens at once with only the scanned fields and has_network false.
                    if(Utils.isNetworkConnected(getActivity())){
                        getActivity().startService(new Intent(getActivity(), ValeoSubmitIntentService.class));
                        new ValeoGetProductDetailWSControl(getActivity(), this, productReferenceNumber).execute();
                    }else{
                        Intent intent = new Intent(getActivity(), ValeoDetailActivity.class);
                        intent.putExtra("valeo", mValeo);
                        intent.putExtra("has_network", false);
                        intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                        startActivity(intent);
                    }

                }else{
                    Toast.makeText(getActivity(), mTATranslation.getTranslation("", "Product unknown").getValue(), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getActivity(), mTATranslation.getTranslation("", "Product unknown").getValue(), Toast.LENGTH_LONG).show();
            }


        }
    }

    @Override
    protected void addListener() {

    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Only the product-detail request drives this screen; callbacks carrying other flags are
        // ignored.
        if (flag == WebServiceCommunicator.WebServiceFlag.VALEO_PRODUCT_DETAIL) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        if (flag == WebServiceCommunicator.WebServiceFlag.VALEO_PRODUCT_DETAIL) {
            mLoadingDialog.dismiss();
            // The loading dialog closes on every error, but the toast appears only when an error
            // message is given.
            if (error != null) {
                Toast.makeText(getActivity(), mTATranslation.getTranslation("web_connexion_problem", "Connection error").getValue(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        if (flag == WebServiceCommunicator.WebServiceFlag.VALEO_PRODUCT_DETAIL) {
            mLoadingDialog.dismiss();

            String productName, currentStatus, setUpPdf, keyPdf;
            try {
                // The reply must hold a "msg" object with product_name, current_status, setup_pdf
                // and key_pdf; any missing key ends in the "Product unknown" toast, and no screen
                // opens.
                JSONObject jsonObject = new JSONObject(response);
                JSONObject object = jsonObject.getJSONObject("msg");
                productName = object.getString("product_name");
                currentStatus = object.getString("current_status");
                setUpPdf = object.getString("setup_pdf");
                keyPdf = object.getString("key_pdf");

                mValeo.setProductName(productName);
                mValeo.setCurrentStatus(currentStatus);
                // Each non-empty PDF field is Base64 data written to a file, and only that file's
                // absolute path is stored in mValeo; an empty field or a failed write leaves the
                // path unset.
                if(!TextUtils.isEmpty(setUpPdf)) {
                    File setUpFile = encodeBase64(setUpPdf, "setup_pdf");
                    if (setUpFile != null)
                        mValeo.setSetUpPdf(setUpFile.getAbsolutePath());
                }
                if(!TextUtils.isEmpty(keyPdf)) {
                    File keyFile = encodeBase64(keyPdf, "key_pdf");
                    if (keyFile != null)
                        mValeo.setKeyPdf(keyFile.getAbsolutePath());
                }

                // The fetched details go to ValeoViewActivity with has_network true, whereas the
                // offline path opens ValeoDetailActivity.
                Intent intent = new Intent(getActivity(), ValeoViewActivity.class);
                intent.putExtra("valeo", mValeo);
                intent.putExtra("has_network", true);
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                startActivity(intent);

            } catch (JSONException e) {
                Toast.makeText(getActivity(), mTATranslation.getTranslation("", "Product unknown").getValue(), Toast.LENGTH_LONG).show();


            }
        }
    }

    /**
     * Decodes the Base64 text and writes the bytes to the external storage root as name plus
     * ".pdf"; for example, setup_pdf becomes setup_pdf.pdf, replacing any file of that name left
     * by an earlier scan. Returns the file, or null if opening or writing it throws IOException.
     */
    private File encodeBase64(String result, String name) {
        File file = null;
        try {
            // Convert base64 String to byte[]
            byte[] pdfAsBytes = Base64.decode(result.toString(), 0);


            file = new File(Environment.getExternalStorageDirectory() + "/" + name + ".pdf");

            FileOutputStream os = new FileOutputStream(file);
            os.write(pdfAsBytes);
            os.close();

        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }

        return file;
    }

    /**
     * Accepts, ignoring case, underscore-separated groups of three word characters that end in one
     * to five digits. For example, ABC_DEF_GHI_42 matches, while ABC_DEF_42 (too few groups) and
     * ABC_DEF_GHI_123456 (six digits) do not.
     */
    private boolean isValidCode(String qrcode) {
        Pattern pattern = Pattern.compile("^[\\w]{3}+_([\\w]{3})+_([\\w]{3})+_([\\d]{1,5})$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(qrcode);
        return matcher.matches();
    }
}
