/*
 * One page of the behaviour questions: it shows a single question and records a yes/no answer from
 * a horizontal fling over the button area rather than from taps. A fling to the left stores 1 for
 * this question number, and a fling to the right stores 0, each with an analytics event and a
 * slide animation on the switch icon. After a 200 ms delay the page asks its PagerCallback for the
 * next page. For question number 4, goToResult then clears the fragment back stack and shows
 * ResultViewFragment with the shared CallbackAcneDiag.
 */
package th.co.zenneren.acnezonefinder.Acne;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;

import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Utils.CallbackAcneDiag;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

public class ViewPagerBehavior extends BaseFragment {

    /**
     * The question number serves both as the index passed to setBehavior and as part of the
     * analytics event name, for example acnediag_q2_true_click.
     */
    private int noQuestion;
    private String txtQ;
    private TextView txtQuestion;
    private ImageView btnSwitch;
    private BehaviorViewFragment.PagerCallback callback;
    private ResultViewFragment resultViewFragment;
    private CallbackAcneDiag callbackAcneDiag;
    /**
     * Both limits are raw pixel values: a fling counts only if it moves more than 150 px
     * horizontally and its horizontal speed exceeds 150 px per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 150;
    private static final int SWIPE_THRESHOLD_VELOCITY = 150;


    public ViewPagerBehavior() {
    }

    @SuppressLint("ValidFragment")
    public ViewPagerBehavior(int position, String txtQuestion, CallbackAcneDiag callbackAcneDiag, BehaviorViewFragment.PagerCallback callback) {
        this.noQuestion = position;
        this.txtQ = txtQuestion;
        this.callback = callback;
        this.callbackAcneDiag = callbackAcneDiag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resetting the cached view means the else branch is the one that runs, so every call
        // inflates a new layout and binds the current question text.
        fragmentView = null;
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_view_pager_behavior, container, false);
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");

            final GestureDetector gestureDetector = new GestureDetector(new GestureListener());

            // Returning true consumes every event on the area, so the detector receives the down
            // event and the later moves it needs in order to report a fling.
            fragmentView.findViewById(R.id.container_button_area).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            btnSwitch = (ImageView) fragmentView.findViewById(R.id.icon_switch);
            txtQuestion = (TextView) fragmentView.findViewById(R.id.txt_question);
            txtQuestion.setText(txtQ);
        }

        return fragmentView;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final Animation ltr = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.left_to_right);
            final Animation rtl = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.right_to_left);

            // e1 is where the gesture started and e2 is where it ended. Starting at x=400 and
            // ending at x=200 gives 200 > 150, a right-to-left swipe. Vertical movement is not
            // checked.
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                Log.e("gesture", "R T L");
                Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "acnediag_q"+noQuestion+"_true_click", null);
                Utils.getAcneAnsModel().setBehavior(noQuestion, 1);
                btnSwitch.startAnimation(rtl);
                Handler handler = new Handler();
                // The Handler is created on the UI thread where touch events arrive, so this runs
                // there after 200 ms, letting the switch animation show before the pager advances.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.nextPager();
                        goToResult();
                    }
                }, 200);
            } else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                Log.e("gesture", "L T R");
                Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "acnediag_q"+noQuestion+"_false_click", null);
                Utils.getAcneAnsModel().setBehavior(noQuestion, 0);
                btnSwitch.startAnimation(ltr);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.nextPager();
                        goToResult();
                    }
                }, 200);
            }
            // The answer is already recorded at this point, and the touch listener ignores this
            // return value.
            return false;
        }
    }

    // After the last question, clear the whole back stack and show the result
    private void goToResult() {
        if(noQuestion == 4) {
            resultViewFragment = new ResultViewFragment(callbackAcneDiag);
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back stack
            // entry, so Back from the result cannot step through the questionnaire again. The
            // result is then added as a new entry.
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container_content, resultViewFragment).commit();
        }
    }

}
