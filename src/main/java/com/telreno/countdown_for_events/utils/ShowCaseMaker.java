/*
 * Builds the first-run walkthrough overlays that point at controls of the event editor and the
 * main screen, using the ShowcaseView library. The editor tour is a chain. displayFirstShowcase is
 * its only public entry, and each step's did-hide callback hides its own view and then builds the
 * next step: the date picker button, then the icon button, then the floating action button. That
 * last step registers no listener, so the chain ends there. displayMainActivityShowCase stands
 * apart and hands its view back to the caller. Every step moves its dismiss button with one of two
 * layout-parameter helpers, which offset it by a 12 dp margin plus the system navigation bar
 * height.
 */
package com.telreno.countdown_for_events.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telreno.countdown_for_events.R;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ShowCaseMaker {
    /**
     * Each step has its own single-shot id, so the library records each step as shown separately;
     * sharing an id would let one step's record stop another step from appearing.
     */
    private static final int SINGLE_SHOT_ID_ONE = 11;
    private static final int SINGLE_SHOT_ID_TWO = 22;
    private static final int SINGLE_SHOT_ID_THREE = 33;
    private static final int SINGLE_SHOT_ID_FOUR = 44;
    private static final int SINGLE_SHOT_ID_FIVE = 55;
    /**
     * The Activity whose views are targeted and whose resources supply strings, styles and
     * dimensions; every builder runs against it.
     */
    Activity activity;

    public ShowCaseMaker(Context context) {
        // The cast throws ClassCastException unless the caller passes an Activity, so an
        // application context cannot be used here.
        this.activity = (Activity) context;
    }

    /**
     * Starts the editor tour; it needs the editor layout already set on this activity, since each
     * ViewTarget looks up its view id there.
     */
    public void displayFirstShowcase() {
        final ShowcaseView singleShotFirst = new ShowcaseView.Builder(activity)
                .singleShot(SINGLE_SHOT_ID_ONE)
                .withMaterialShowcase()
                .setTarget(new ViewTarget(R.id.event_title_edit_text, activity))
                .setContentTitle(this.activity.getString(R.string.show_case_select_title))
                .setStyle(R.style.CustomShowcaseTheme)
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        // Hides the finished overlay first, so it does not remain on screen under
                        // the next step.
                        showcaseView.setVisibility(View.GONE);
                        // Advancing from the did-hide callback rather than onShowcaseViewHide
                        // starts the next step only after this one has finished hiding.
                        displaySecondShowcase();
                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {
                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                    }
                })
                .build();
        final Resources resources = activity.getResources();
        // The button is placed after build, bottom-right, with the offset for the current
        // orientation's navigation bar.
        singleShotFirst.setButtonPosition(getRightParam(resources));
    }


    private void displaySecondShowcase() {
        final ShowcaseView secondShowCase = new ShowcaseView.Builder(activity)
                .setTarget(new ViewTarget(R.id.event_date_picker_button, activity))
                .withMaterialShowcase()
                .setContentTitle(this.activity.getString(R.string.show_case_select_date))
                .setStyle(R.style.CustomShowcaseTheme)
                .singleShot(SINGLE_SHOT_ID_TWO)
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        showcaseView.setVisibility(View.GONE);
                        displayThirdShowCase();
                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                    }
                })
                .build();
        final Resources resources = activity.getResources();
        secondShowCase.setButtonPosition(getRightParam(resources));
    }

    private void displayThirdShowCase() {
        final ShowcaseView thirdShowCase = new ShowcaseView.Builder(activity)
                .setTarget(new ViewTarget(R.id.event_icon_image_button, activity))
                .withMaterialShowcase()
                .setContentTitle(this.activity.getString(R.string.show_case_select_icon))
                .setStyle(R.style.CustomShowcaseTheme)
                .singleShot(SINGLE_SHOT_ID_THREE)
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        showcaseView.setVisibility(View.GONE);
                        displayFourthShowCase();
                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                    }
                })
                .build();
        final Resources resources = activity.getResources();
        thirdShowCase.setButtonPosition(getRightParam(resources));
    }

    private void displayFourthShowCase() {
        // Last step of the editor tour: it adds content text and has no event listener, so nothing
        // follows it.
        final ShowcaseView forthShowCase = new ShowcaseView.Builder(activity)
                .setTarget(new ViewTarget(R.id.one_event_fab, activity))
                .withMaterialShowcase()
                .setContentTitle(this.activity.getString(R.string.show_case_select_done))
                .setContentText(activity.getString(R.string.show_case_select_other_options_done))
                .setStyle(R.style.CustomShowcaseTheme)
                .singleShot(SINGLE_SHOT_ID_FOUR)
                .build();
        final Resources resources = activity.getResources();
        // Bottom-left placement; it differs from getRightParam only in the anchored side and in
        // adding no navigation-bar offset in non-tablet landscape.
        forthShowCase.setButtonPosition(getParamForFinalCaseShow(resources));
    }

    /**
     * One-time hint on the main screen's floating button; hideOnTouchOutside lets a tap anywhere
     * dismiss it, and the view is returned to the caller.
     */
    public ShowcaseView displayMainActivityShowCase() {
        final ShowcaseView showCaseMain = new ShowcaseView.Builder(activity)
                .singleShot(SINGLE_SHOT_ID_FIVE)
                .withMaterialShowcase()
                .setTarget(new ViewTarget(R.id.main_activity_fab, activity))
                .setContentTitle(activity.getString(R.string.show_case_select_new_event))
                .setContentText(activity.getString(R.string.show_case_select_new_event_subtext))
                .setStyle(R.style.CustomShowcaseTheme)
                .hideOnTouchOutside()
                .build();
        final Resources resources = activity.getResources();
        showCaseMain.setButtonPosition(getParamForFinalCaseShow(resources));
        return showCaseMain;
    }

    /**
     * Looks up the platform's own navigation bar dimension by name: the portrait name when
     * screenOrientation is ORIENTATION_PORTRAIT, the landscape name for any other value.
     * getIdentifier returns 0 when the name is absent, and that case and each caught exception
     * yield 0, so callers then add no offset.
     */
    public int getNavigationBarHeight(int screenOrientation) {
        try {
            Resources resources = activity.getResources();
            int id = resources.getIdentifier(
                    screenOrientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape",
                    "dimen", "android"
            );
            if (id > 0) {
                return resources.getDimensionPixelSize(id);
            }
        } catch (NullPointerException | IllegalArgumentException | Resources.NotFoundException ex) {
            return 0;
        }
        return 0;
    }

    public RelativeLayout.LayoutParams getRightParam(Resources resources) {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        float pixelDensity = resources.getDisplayMetrics().density;
        // 12 dp in pixels, truncated: density 2.0 gives 24 px, density 2.625 gives 31.5, truncated
        // to 31.
        int margin = Float.valueOf(12 * pixelDensity).intValue();
        int navBarHeight;
        int orientation = resources.getConfiguration().orientation;
        navBarHeight = getNavigationBarHeight(orientation);
        // R.bool.isTablet is a resource flag and only changes the result in landscape.
        boolean isTablet = resources.getBoolean(R.bool.isTablet);
        // Portrait and tablet landscape push the button up by the bar height: a 24 px margin and a
        // 96 px bar give a bottom margin of 120. Non-tablet landscape adds the bar height to the
        // right margin instead.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lps.setMargins(margin, margin, margin, margin + navBarHeight);
        } else {
            if (isTablet) {
                lps.setMargins(margin, margin, margin, margin + navBarHeight);
            } else {
                lps.setMargins(margin, margin, margin + navBarHeight, margin);
            }
        }
        return lps;
    }

    public RelativeLayout.LayoutParams getParamForFinalCaseShow(Resources resources) {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Anchored bottom-left instead of bottom-right.
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        float pixelDensity = resources.getDisplayMetrics().density;
        int margin = Float.valueOf(12 * pixelDensity).intValue();
        int navBarHeight;
        int orientation = resources.getConfiguration().orientation;
        navBarHeight = getNavigationBarHeight(orientation);
        boolean isTablet = resources.getBoolean(R.bool.isTablet);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lps.setMargins(margin, margin, margin, margin + navBarHeight);
        } else {
            if (isTablet) {
                lps.setMargins(margin, margin, margin, margin + navBarHeight);
            } else {
                // In non-tablet landscape all four margins are the plain value, with no
                // navigation-bar offset on any side.
                lps.setMargins(margin, margin, margin, margin);
            }
        }
        return lps;
    }
}
