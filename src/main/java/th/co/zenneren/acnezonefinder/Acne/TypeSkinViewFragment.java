/*
 * First step of the acne questionnaire: the user picks one of four skin types, each a
 * RelativeLayout that gets a light-blue bordered background while selected. onClick maps the
 * tapped id to a numeric code, and onButtonClick moves the highlight. The Next button logs the
 * choice, stores it with setTypeSkin on the shared answer model, and replaces the content
 * container with SensitiveSkinViewFragment, handing on the CallbackAcneDiag. Pressing Next before
 * any type is chosen shows a prompt instead.
 */
package th.co.zenneren.acnezonefinder.Acne;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drivemode.android.typeface.TypefaceHelper;

import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Utils.CallbackAcneDiag;
import th.co.zenneren.acnezonefinder.Utils.MyAlertDialog;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

public class TypeSkinViewFragment extends BaseFragment implements View.OnClickListener {

    private SensitiveSkinViewFragment sensitiveSkinViewFragment;
    /**
     * Holds the currently highlighted type button. It is null until the first tap, which is why
     * Next tests it rather than select.
     */
    private RelativeLayout btnSelect;
    private CallbackAcneDiag callbackAcneDiag;
    /**
     * Skin type code as set in onClick: dry 0, normal 1, combination 2, oil 3.
     */
    private int select;

    public TypeSkinViewFragment() {
    }

    @SuppressLint("ValidFragment")
    public TypeSkinViewFragment(CallbackAcneDiag callbackAcneDiag) {
        this.callbackAcneDiag = callbackAcneDiag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view built earlier is reused when returning from the back stack, which keeps the
        // highlight. It is detached from its old parent first because a view can belong to only
        // one parent.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_type_skin_view, container, false);
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");

            fragmentView.findViewById(R.id.btn_skin_normal).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_skin_combin).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_skin_dry).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_skin_oil).setOnClickListener(this);

            fragmentView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btnSelect != null) {
                        // The code is embedded in the event name, so picking oil sends
                        // acnediag_skin_3_click.
                        Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "acnediag_skin_"+select+"_click", null);
                        Utils.getAcneAnsModel().setTypeSkin(select);
                        sensitiveSkinViewFragment = new SensitiveSkinViewFragment(callbackAcneDiag);
                        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container_content, sensitiveSkinViewFragment).commit();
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
            case R.id.btn_skin_normal:
                select = 1;
                onButtonClick(v.getId());
                break;
            case R.id.btn_skin_combin:
                select = 2;
                onButtonClick(v.getId());
                break;
            case R.id.btn_skin_dry:
                select = 0;
                onButtonClick(v.getId());
                break;
            case R.id.btn_skin_oil:
                select = 3;
                onButtonClick(v.getId());
                break;
        }
    }

    /**
     * Clears the previous button's background (resource 0 removes it) before highlighting the new
     * one, so at most one type appears selected. Tapping the same button again just re-applies the
     * highlight.
     */
    private void onButtonClick(int res) {
        if (btnSelect != null) {
            btnSelect.setBackgroundResource(0);
        }
        btnSelect = (RelativeLayout) fragmentView.findViewById(res);
        btnSelect.setBackgroundResource(R.drawable.backgroud_corner_lightblue_border_lightblue);

    }
}
