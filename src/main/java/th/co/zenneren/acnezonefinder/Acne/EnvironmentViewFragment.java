/*
 * Shows four environment options as image buttons, keeps one selected, and on the next button
 * writes the chosen code into the model returned by Utils.getAcneAnsModel() before replacing
 * itself with the behavior step. A click on an option first restores the previously highlighted
 * button's plain icon, then highlights the clicked one and records its code. The inflated view is
 * cached in fragmentView, so listeners are attached only on the first onCreateView.
 */
package th.co.zenneren.acnezonefinder.Acne;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drivemode.android.typeface.TypefaceHelper;

import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Utils.CallbackAcneDiag;
import th.co.zenneren.acnezonefinder.Utils.MyAlertDialog;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

public class EnvironmentViewFragment extends BaseFragment implements View.OnClickListener{
    private CallbackAcneDiag callbackAcneDiag;
    /**
     * Currently highlighted option; null means nothing chosen yet, which the next button checks
     * before advancing.
     */
    private ImageView btnSelect;
    /**
     * Option code: urban 0, outdoor 1, extreme 2, suburban 3; read only when btnSelect is
     * non-null.
     */
    private int select;
    /**
     * Kept so a repeated next press can tear down the previous behavior fragment before a new one
     * is built.
     */
    private BehaviorViewFragment behaviorViewFragment;
    public EnvironmentViewFragment() {
        // Required empty public constructor
    }
    /**
     * The callback given here exists only on this instance; a fragment re-created by the system
     * goes through the empty constructor and has a null callback.
     */
    @SuppressLint("ValidFragment")
    public EnvironmentViewFragment(CallbackAcneDiag callbackAcneDiag) {
        this.callbackAcneDiag=callbackAcneDiag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (fragmentView != null) {
            // Reuse the cached view after detaching it from its previous parent
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_environment_view, container, false);
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");
            fragmentView.findViewById(R.id.btn_envir_urban).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_envir_outdoor).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_envir_suburban).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_envir_extreme).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btnSelect != null) {
                        // The event name embeds the code, so choosing extreme sends
                        // "acnediag_skin_environment_2_click".
                        Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "acnediag_skin_environment_" + select + "_click", null);
                        Utils.getAcneAnsModel().setEnvironmentType(select);
                        if (behaviorViewFragment != null) {
                            behaviorViewFragment.onDetach();
                            behaviorViewFragment.onDestroyView();
                        }
                        // The callback is handed on unchanged, so the next step reports to the
                        // same receiver.
                        behaviorViewFragment = new BehaviorViewFragment(callbackAcneDiag);
                        // Adding to the back stack lets back return here, where the cached view
                        // still shows the highlighted option.
                        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container_content, behaviorViewFragment).commit();

                    } else {
                        MyAlertDialog.show(getActivity(), "Please Select");
                    }
                }
            });
        }
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        clearSelect();
        // Resolves the clicked id within the cached view, giving the same button that was clicked.
        btnSelect =(ImageView)fragmentView.findViewById(v.getId());
        switch (v.getId()){
            case R.id.btn_envir_urban:
                select=0;
                btnSelect.setImageResource(R.mipmap.icon_envir_urban_select);
                break;
            case R.id.btn_envir_outdoor:
                select=1;
                btnSelect.setImageResource(R.mipmap.icon_envir_outdoor_select);
                break;
            case R.id.btn_envir_extreme:
                select=2;
                btnSelect.setImageResource(R.mipmap.icon_envir_extreme_select);
                break;
            case R.id.btn_envir_suburban:
                select=3;
                btnSelect.setImageResource(R.mipmap.icon_envir_suburban_select);
                break;
        }
    }
    private void clearSelect(){
        // On the first click nothing is highlighted yet, so there is no icon to restore.
        if(btnSelect!=null){
            switch (btnSelect.getId()){
                case R.id.btn_envir_urban:
                    btnSelect.setImageResource(R.mipmap.icon_envir_urban);
                    break;
                case R.id.btn_envir_outdoor:
                    btnSelect.setImageResource(R.mipmap.icon_envir_outdoor);
                    break;
                case R.id.btn_envir_extreme:
                    btnSelect.setImageResource(R.mipmap.icon_envir_extreme);
                    break;
                case R.id.btn_envir_suburban:
                    btnSelect.setImageResource(R.mipmap.icon_envir_suburban);
                    break;
            }
        }
    }

}
