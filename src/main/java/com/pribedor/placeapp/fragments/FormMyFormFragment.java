/*
 * Shows the user's saved form responses in an expandable list grouped by status: group 0 holds
 * status 0, group 1 holds status 1, and group 2 holds every other status. Each resume reloads the
 * list. When a network is available, the list comes from the web service, and onConnectionDone
 * merges the server state into the local saved-forms table before grouping. When offline, or when
 * the request fails, the locally saved rows are grouped and shown as they are. Tapping an entry in
 * group 0 opens the question screen, and tapping any other entry opens the review screen.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.FormQuestionsActivity;
import com.pribedor.placeapp.activities.FormReviewQuestionsActivity;
import com.pribedor.placeapp.adapters.MyFormAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.FormsSaveTableAdapter;
import com.pribedor.placeapp.controls.db.FormsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetFormWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class FormMyFormFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, WebServiceCommunicatorListener {

    private ExpandableListView mListView;
    private View mLayoutProgressBar;
    private TextView mTvNodata;

    /**
     * Three (title, forms) groups currently shown. onChildClick indexes this with the list's group
     * and child positions, so it must always match the adapter set on mListView.
     */
    private List<Pair<String, List<Form>>> mForms;
    private TranslationsDataHelper mTATranslations;

    /**
     * Writes server forms that are new to the device into the form table.
     */
    private FormsTableAdapter mFormTableAdapter;
    /**
     * Table of saved responses. It is the offline source of truth, and its rows are updated or
     * added from the server response.
     */
    private FormsSaveTableAdapter mFormSaveTableAdapter;

    private SessionManager mSessionManager;

    /**
     * Created in onActivityCreated and released in onDestroyView, so loadData relies on it being
     * non-null between those two points.
     */
    private GetFormWSControl mWSGetForms;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myform, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mWSGetForms = new GetFormWSControl(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from a question or review screen shows
        // the statuses as they are now.
        loadData();
    }

    protected void initComponents() {
        mListView = (ExpandableListView)getView().findViewById(R.id.list);

        mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);

        mTvNodata = (TextView)getView().findViewById(R.id.tv_nodata);

        mFormTableAdapter = new FormsTableAdapter(getActivity());
        mFormSaveTableAdapter = new FormsSaveTableAdapter(getActivity());

        mSessionManager = new SessionManager(getActivity());

        mTATranslations = TranslationsDataHelper.getInstance(getActivity());

        // The second argument is the fallback text used for the no_form key.
        mTvNodata.setText(mTATranslations.getTranslation("no_form", "No data available").getValue());
    }

    protected void addListener() {
        mListView.setOnChildClickListener(this);
    }

    public void loadData() {
        // This local read is only used on the offline path. The online path fetches the rows again
        // once the response arrives.
        List<Form> forms = mFormSaveTableAdapter.getAll();

        if(Utils.isNetworkConnected(getActivity())) {// on check si le telephone est connecté à un reseau
            // The device's ANDROID_ID is sent along with the app code to identify this device to
            // the web service.
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // The result arrives asynchronously through onConnectionOpen, then onConnectionDone or
            // onConnectionError. Nothing is shown until one of these runs.
            mWSGetForms.getMyFormList(mSessionManager.getAppCode(), android_id);//on fait un appel au webservice
        }else {
            showForms(forms);
        }

    }

    /**
     * The group order fixes how status maps to position. For example, a form with status 1 goes to
     * items.get(1), while a form with status 3 or -1 falls through to items.get(2).
     */
    private void showForms(List<Form> forms) {
        List<Pair<String, List<Form>>> items = new ArrayList<Pair<String, List<Form>>>();
        items.add(new Pair<String, List<Form>>(mTATranslations.getTranslation("statut_reponse0", "statut_reponse0").getValue(), new ArrayList<Form>()));
        items.add(new Pair<String, List<Form>>(mTATranslations.getTranslation("statut_reponse1", "statut_reponse1").getValue(), new ArrayList<Form>()));
        items.add(new Pair<String, List<Form>>(mTATranslations.getTranslation("statut_reponse2", "statut_reponse2").getValue(), new ArrayList<Form>()));

        for (Form form : forms)
        {
            if(form.getStatus() == 0)
            {
                items.get(0).second.add(form);
            }else if(form.getStatus() == 1)
            {
                items.get(1).second.add(form);
            }else
            {
                items.get(2).second.add(form);
            }
        }

        setAdapter(items);
    }

    /**
     * Callers in this class always pass three groups, so the list branch is the one taken, even
     * when all three groups are empty.
     */
    private void setAdapter(List<Pair<String, List<Form>>> forms) {
        mForms = forms;
        if(forms.size() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
        }else {
            mTvNodata.setVisibility(View.GONE);
            mListView.setAdapter(new MyFormAdapter(getActivity() , forms, mListView));
            mListView.setVisibility(View.VISIBLE);
        }

        // Group 0, the status-0 forms, is expanded after a 200 ms delay, once the newly set
        // adapter is in place.
        mListView.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                mListView.expandGroup(0);
            }
        }, 200);
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // The list is made INVISIBLE rather than GONE, so it keeps its layout space while the
        // progress bar shows.
        mLayoutProgressBar.setVisibility(View.VISIBLE);
        mTvNodata.setVisibility(View.GONE);
        mListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mLayoutProgressBar.setVisibility(View.GONE);
        // On failure, the screen falls back to the locally saved rows, as in the offline case.
        showForms(mFormSaveTableAdapter.getAll());
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mLayoutProgressBar.setVisibility(View.GONE);

        if(flag == WebServiceCommunicator.WebServiceFlag.GET_MY_FORM_LIST) {
            List<Form> svForms = mWSGetForms.parseMyForms(response);//Recuperation des données du serveur
            List<Form> localForms = mFormSaveTableAdapter.getAll();//Recuperation les données du device

            // Local rows with status 0 are skipped, so server forms are compared only against
            // local rows whose status is non-zero. Each local row matches at most one server form,
            // because of the break.
            for (int i = 0; i < localForms.size(); i++) {
                Form localForm = localForms.get(i);//Une boucle sur les données du device

                if (localForm.getStatus() == 0) {//Si le status est 0-->continue
                    continue;
                }

                for (int j = 0; j < svForms.size(); j++) {
                    Form svForm = svForms.get(j);//Une boucle sur les données du serveur

                    if (localForm.getResponseId().equals(svForm.getResponseId())) {//Si resId(devce) == resId(serveur)
                        // Trace: a local row with response id A and status 1 meets a server form A
                        // with status 2. The table row and the in-memory row both become status 2,
                        // with the server's exchange flag and date.
                        mFormSaveTableAdapter.updateStatus(localForm.getSavedId(), svForm.getStatus());//Mettre a jour les données (status,answerDate,echange)
                        mFormSaveTableAdapter.updateExchangeAndDate(localForm.getSavedId(), svForm.isEchange(), svForm.getResponseDate());

                        localForm.setEchange(svForm.isEchange());
                        localForm.setResponseDate(svForm.getResponseDate());
                        localForm.setStatus(svForm.getStatus());
                        // A matched server form is removed, so whatever is left in svForms after
                        // this loop is treated as new to the device.
                        svForms.remove(svForm);//On le supprime le tableau svForm
                        j--;
                        break;
                    }
                }

            }

            for (Form form : svForms) {// Une boucle sur les nouveaux données restant dans le tableau
                mFormTableAdapter.add(form);//on insere ds la table (form) les nvx données
                // The add returns the new saved-row id, and a null scan result is stored as an
                // empty string.
                long savedId = mFormSaveTableAdapter.add(form.getId(),//on insere ds la table (formsave) les nvx données
                        form.getResponseId(),
                        form.getScanResult() == null ? "" : form.getScanResult(),
                        form.getStatus(),
                        form.isEchange(),
                        form.getResponseDate());

                // The row id is copied onto the form so that the inserted form can be tracked like
                // the forms read from the table.
                form.setSavedId(savedId);
                // New forms are appended to the local list, so the grouping below shows both
                // updated and newly inserted entries.
                localForms.add(form);
            }

            List<Pair<String, List<Form>>> items = new ArrayList<Pair<String, List<Form>>>();
            items.add(new Pair<String, List<Form>>(mTATranslations.getTranslation("statut_reponse0", "statut_reponse0").getValue(), new ArrayList<Form>()));//Pour stocker le status 0
            items.add(new Pair<String, List<Form>>(mTATranslations.getTranslation("statut_reponse1", "statut_reponse1").getValue(), new ArrayList<Form>()));//Pour stocker le status 1
            items.add(new Pair<String, List<Form>>(mTATranslations.getTranslation("statut_reponse2", "statut_reponse2").getValue(), new ArrayList<Form>()));//Pour stocker les autres status

            for (Form form : localForms) {
                //on stock les donnees selon le status sate
                if (form.getStatus() == 0) {
                    items.get(0).second.add(form);
                } else if (form.getStatus() == 1) {
                    items.get(1).second.add(form);
                } else {
                    items.get(2).second.add(form);
                }
            }

            setAdapter(items);

        }
    }

    public void onDestroyView()
    {
        // Cancelling stops a pending request from calling back into views that are being
        // destroyed.
        if(mWSGetForms != null) {
            mWSGetForms.cancel();
        }
        mWSGetForms = null;
        super.onDestroyView();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // Group and child positions index straight into mForms, which setAdapter keeps in sync
        // with the adapter.
        Form form = mForms.get(groupPosition).second.get(childPosition);

        if(groupPosition == 0) {// si le status est 0
            Intent intent = new Intent(getActivity(), FormQuestionsActivity.class);//on stock ds l'intent une cle(form) ainsi que les données
            intent.putExtra("form", form);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else
        {//si c'est different de 0
            Intent intent = new Intent(getActivity(), FormReviewQuestionsActivity.class);
            intent.putExtra("form", form);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // Returning false leaves the click as not consumed by this handler.
        return false;
    }
}
