/*
 * Tab screen that adds a single "PR" tab with the system location icon. createTabContent supplies
 * that tab's content as an empty TextView.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.TabActivity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

public class FloatActivity extends TabActivity implements TabHost.OnTabChangeListener ,TabHost.TabContentFactory  {

    /**
     * Nine tag/label pairs indexed together; onCreate uses only index 0.
     */
    private static final String[] TAB = {"tab1", "tab2", "tab3","tab4","tab5","tab6","tab7","tab8","tab9"};
    private static final String[] LABEL = {"PR", "HotApps Ranking", "GameRanking","StaffReview","Close","PrivacyPolicy","Opt-out", "Agreement","StaffDetail"};
    
    TabHost tabHost;
    TabHost.TabSpec tab1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabHost = getTabHost();

        tabHost.setOnTabChangedListener(this);
        
        tabHost.setBackgroundColor(Color.parseColor("#FFFFFF"));
        
        tab1 = tabHost.newTabSpec(TAB[0]);
        Drawable d1 = getResources().getDrawable(android.R.drawable.ic_menu_mylocation);
        tab1.setIndicator(LABEL[0], d1);
        // This activity is the tab content factory; createTabContent gives the tab a plain view.
        tab1.setContent(this);
        tabHost.addTab(tab1);
    }

    @Override
    public void onTabChanged(String tabId) {
    }

	@Override
	public View createTabContent(String tag) {
		// Any tag gets a new empty TextView.
		return new TextView(this);
	}

}
