/*
 * Second step of the acne questionnaire: it asks whether the skin is sensitive, using yes and no
 * image buttons that swap to their selected icons when tapped. onClick stores the answer in select
 * and sets isBtnSelect. The Next button then logs an analytics event, writes the answer into the
 * shared answer model from Utils.getAcneAnsModel(), and replaces the content container with
 * EnvironmentViewFragment, passing on the same CallbackAcneDiag. Until one of the two buttons has
 * been pressed, Next only shows a prompt.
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

public class SensitiveSkinViewFragment extends BaseFragment implements View.OnClickListener {

    private ImageView btnYes, btnNo;
    private EnvironmentViewFragment environmentViewFragment;
    private CallbackAcneDiag callbackAcneDiag;
    /**
     * Answer code is 1 for yes and 0 for no. Because it starts at 0, isBtnSelect, not select,
     * tells whether the user has answered.
     */
    private int select;
    private boolean isBtnSelect = false;

    public SensitiveSkinViewFragment() {
    }

    @SuppressLint("ValidFragment")
    public SensitiveSkinViewFragment(CallbackAcneDiag callbackAcneDiag) {
        this.callbackAcneDiag = callbackAcneDiag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment comes back from the back stack, the view built earlier is reused, so
        // the chosen icon and the listeners are kept. It is first detached from its old parent
        // because a view can have only one parent.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_sensitive_skin_view, container, false);
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");

            btnYes = (ImageView) fragmentView.findViewById(R.id.btn_yes);
            btnNo = (ImageView) fragmentView.findViewById(R.id.btn_no);

            fragmentView.findViewById(R.id.btn_yes).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_no).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without this guard an untouched screen would silently store 0 (no) and log
                    // the false event.
                    if (isBtnSelect) {
                        if(select == 0) {
                            Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "acnediag_skin_allergy_false_click", null);
                        } else {
                            Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "acnediag_skin_allergy_true_click", null);
                        }
                        Utils.getAcneAnsModel().setSentsitiveSkin(select);
                        environmentViewFragment = new EnvironmentViewFragment(callbackAcneDiag);
                        // Adding the transaction to the back stack lets Back return to this
                        // screen, whose kept view still shows the earlier answer.
                        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container_content, environmentViewFragment).commit();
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
        switch (v.getId()) {
            case R.id.btn_yes:
                select = 1;
                isBtnSelect = true;
                // Each tap sets both images, so exactly one of the pair shows its selected icon
                // and switching answers reverses them.
                btnYes.setImageResource(R.mipmap.icon_sensitive_yes_select);
                btnNo.setImageResource(R.mipmap.icon_sensitive_no);
                break;
            case R.id.btn_no:
                select = 0;
                isBtnSelect = true;
                btnYes.setImageResource(R.mipmap.icon_sensitive_yes);
                btnNo.setImageResource(R.mipmap.icon_sensitive_no_select);
                break;
        }
    }
}
