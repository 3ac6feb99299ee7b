/*
 * Shows several subfile screens as tabs in one activity, each tab running its own child activity
 * launched from an Intent. onCreate builds the first tab from the launching intent's subfile id,
 * label key and icon key. Later tabs come from the Menu activity's result or from openSubfile and
 * openBoundSubfile. Every addFrame overload ends in the five-argument one, which numbers the frame
 * and tags its intent with the frame id, this desktop and the session. It also records the tab in
 * four lists that must stay index-aligned with the tab host. Search, settings and refresh are
 * forwarded to the activity in the selected tab.
 */
package sk.galsato.esocrm;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import sk.galsato.esocrm.subfile.SubfileOpen;
import sk.galsato.esocrm.util.ResourceUtil;
import sk.galsato.esocrm.util.ui.UIUtil;
import sk.galsato.esocrm.views.BoundSubfileView;
import sk.galsato.esocrm.views.SubfileView;

/**
 * Serializable because the desktop itself is put into child intents as an extra. The transient
 * lists hold views and tab specs, which the language skips during serialization.
 */
public class Desktop extends TabActivity implements Serializable {

    private static final long serialVersionUID = -4168795179851670974L;

    public static final String ATTR_TAB_LABEL_ID = "tabLabId";
    public static final String ATTR_FRAME_ID = "frameId";
    public static final String ATTR_SUBFILE_ID = "subfileId";
    public static final String ATTR_TAB_ICON_ID = "tabIconId";
    public static final String ATTR_DESKTOP = "desktop";
    public static final String ATTR_INTENT = "intent";
    public static final String ACTION_SELECT_SUBFILE = "selectSubfile";
    /**
     * Incremented before each use, so the first frame id is "1". It is never decremented, so ids
     * stay unique after tabs are removed.
     */
    private int frameIndex = 0;
    /**
     * The four lists are parallel: index i in each describes the tab at position i of the tab
     * host. addFrame appends to all four and removeFrame removes from all four.
     */
    transient private ArrayList<TabHost.TabSpec> tabs = new ArrayList<TabHost.TabSpec>();
    transient private ArrayList<TextView> tabHeaders = new ArrayList<TextView>();
    private ArrayList<String> tabIds = new ArrayList<String>();
    private ArrayList<String> tabSubfileIds = new ArrayList<String>();
    private String searchtext;
    /**
     * Read once when the options menu is built. The value "L" turns on filtering at every
     * keystroke.
     */
    private String searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desktop);
        TabHost tabHost = getTabHost();
        
        tabHost.setup();

        Intent intent = getIntent();
        
        // Only the subfile id, label key and icon key are copied into the new SubfileView intent.
        // The session is attached later in addFrame.
        Intent subfileViewIntent = createSubfileViewIntent(intent);

        addFrame(subfileViewIntent);
    
        // initialize the text in the action bar based on the initial subfileview
        initActionBar(intent);
        
        // Relies on each indicator view from UIUtil.createTabHostIndicatorView containing a view
        // with id android.R.id.title. Its text becomes the action bar subtitle each time the
        // selected tab changes.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                TabHost tabHost = getTabHost();
                View ll = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());
                TextView tv = (TextView) ll.findViewById(android.R.id.title);

                getActionBar().setSubtitle(tv.getText());
            }
        });
        
    }

    // -----------------------------------------------------------------------------------------
    // MENU RELATED
    // -----------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // set the colors
        ActionBar actionBar = this.getActionBar();
        // The home-as-up arrow is set only on API 18 (JELLY_BEAN_MR2) and newer, where
        // setHomeAsUpIndicator exists.
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.primary)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_left);

        // load the menu from the xml resource
        getMenuInflater().inflate(R.menu.desktop_actionbar, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        setupUpSearchView(item);
		return true;
	}

    /**
     * Submitting a query always filters the current tab's table. A text change filters only when
     * the text becomes empty, which restores the full table, or on every change when searchType is
     * "L". With "L" and empty text, filterTable runs twice with "".
     */
    private void setupUpSearchView(MenuItem searchItem) 
    {
    	searchType = GlobalSettings.getSearchType(this);

		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setQueryHint(getString(R.string.search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				SubfileView sView = getCurrentSubfileView();
				sView.filterTable(query);
				// Returning false leaves the SearchView's default submit handling in place.
				return false;
			}


			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.equals(""))
            		((SubfileView)getCurrentSubfileView()).filterTable(newText);
				
				if("L".equals(searchType)){
                	((SubfileView)getCurrentSubfileView()).filterTable(newText);
                }
				return false;
			}
		}); 
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the whole desktop with all its tabs. Settings and refresh go to the
        // current tab's activity. The new-tab action opens Menu. Every item still reaches super.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break; 
        case R.id.action_settings:
            settings();
            break; 
        case R.id.action_refresh: 
            refresh();
            break;
        case R.id.action_new_tab:
            selectNextFrame();
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void settings() {
        getCurrentSubfileView().onSettings(null);
    }

    private void refresh() {
        getCurrentSubfileView().refresh();
    }
    
    private SubfileView getCurrentSubfileView() {
        // Returns whichever child activity the LocalActivityManager reports as current, which is
        // the selected tab's content, cast to SubfileView.
        return (SubfileView) getLocalActivityManager().getCurrentActivity();
    }

	public String getSearchText() {
	
		return searchtext;
	}

    
    /**
     * Initializes the action bar for the desktop
     */
    private void initActionBar(Intent intent) {
        // The label key is a resource name looked up among R.string ids, so the action bar title
        // matches the first tab's label.
        String tabLabelId = intent.getStringExtra(ATTR_TAB_LABEL_ID);
        int tabLabIdr = R.string.char_questionmark; // fallback to ? if no label specified
        if (tabLabelId != null) {
           tabLabIdr = ResourceUtil.getResId(tabLabelId, this, R.string.class);
        }
        UIUtil.initActionBar(getActionBar(), getResources().getString(tabLabIdr));
    }
    
    private Intent createSubfileViewIntent(Intent intent) {

        String subfileId = intent.getStringExtra(ATTR_SUBFILE_ID);
        String tabLabId = intent.getStringExtra(ATTR_TAB_LABEL_ID);
        String tabIconId = intent.getStringExtra(ATTR_TAB_ICON_ID);

        Intent subfileViewIntent = new Intent(Desktop.this, SubfileView.class);
        // pass the attributes of the subfile to the intent
        subfileViewIntent.putExtra(ATTR_SUBFILE_ID, subfileId);
        subfileViewIntent.putExtra(ATTR_TAB_LABEL_ID, tabLabId);
        subfileViewIntent.putExtra(ATTR_TAB_ICON_ID, tabIconId);

        return subfileViewIntent;
    }
    
    /**
    * Adds a frame to this desktop based on the given Intent. Intent is expected to contain the SubfileId, TabLabelId and TabIconId
     * attributes which will be used to add the new frame to this Desktop.
     */
    public void addFrame(Intent intent) {

        // obtain the attributes necessary
        String subfileId = intent.getStringExtra(ATTR_SUBFILE_ID);
        // Example: an intent with subfile id "A" and no label or icon keys yields the "?" string
        // and the general icon.
        String tabLabId = intent.getStringExtra(ATTR_TAB_LABEL_ID);
        String tabIconId = intent.getStringExtra(ATTR_TAB_ICON_ID);

        // now convert label and icon id to resource ids
        int tabLabIdr = R.string.char_questionmark; // fallback to ? if no label specified
        int tabIconIdr = R.drawable.icon; // fallback to general icon if no icon specified

        if (tabLabId != null) {
            tabLabIdr = ResourceUtil.getResId(tabLabId, this, R.string.class);
        } 
        if (tabIconId != null) {
            tabIconIdr = ResourceUtil.getResId(tabIconId, this, R.drawable.class);
        } 

        // add the frame using the non intent-based method
        addFrame(subfileId, tabLabIdr, tabIconIdr, intent);
    }
    

    /**
     * Adds a frame (in the form of TAB) to the desktop
     */
    public void addFrame(String subfileId, int tabLabRId, int tabIconRId, Intent iContent) {

        Resources res = getResources();
        String text = res.getString(tabLabRId);
        Drawable d = res.getDrawable(tabIconRId);

        // resId 0 is passed because it is read only when iContent is null, and this path supplies
        // an intent.
        addFrame(subfileId, text, d, iContent, 0);
    }
    
    public void addFrame(String subfileId, String tabLabel, Drawable tabIcon, Intent iContent, int resId) {
        TabHost tabHost = getTabHost();

        int idx = 0;
        // Serializes addFrame calls, so each frame id is taken and its four list entries are
        // appended as one step.
        synchronized (this) {
            idx = ++frameIndex;
            String frameId = idx + "";

            View layout = getLayoutInflater().inflate(R.layout.frametab, null);
            TextView tv = (TextView) layout.findViewById(R.id.tabName);
            ColorStateList csl = getResources().getColorStateList(R.color.detail_tab);

            tv.setTextColor(csl);
            tv.setText(tabLabel);

            TabHost.TabSpec tabSpec;
            if (iContent != null) {
                // The literal keys equal ATTR_FRAME_ID and ATTR_DESKTOP. The child receives the
                // frame id, which removeFrame accepts. It also receives this desktop and the
                // session from the desktop's own launching intent.
                iContent.putExtra("frameId", frameId);
                iContent.putExtra("desktop", this);
                iContent.putExtra("session", getIntent().getSerializableExtra("session"));
            
                tabSpec = tabHost.newTabSpec(frameId).setIndicator(UIUtil.createTabHostIndicatorView(this, tabLabel)).setContent(iContent);
            } else {
                tabSpec = tabHost.newTabSpec(frameId).setIndicator(UIUtil.createTabHostIndicatorView(this, tabLabel)).setContent(resId);
            }

            // The tab is appended at the end of the tab host, so appending to each list keeps the
            // index alignment.
            tabIds.add(frameId);
            tabHeaders.add(tv);
            tabs.add(tabSpec);
            tabSubfileIds.add(subfileId);
            tabHost.addTab(tabSpec);
            // indexOf picks the first tab with this subfile id. Example: if tabSubfileIds is [A,
            // B, A] after a second A is added, tab 0 is selected rather than the new one.
            setTabSelected(subfileId);
            // The tab strip is shown only while more than one tab is open.
            reinitTabs();
        }
    }

    public void selectNextFrame() {
        showMenu();
    }
    
    private void showMenu() {
        // The Menu activity gets this desktop as an extra. Its OK result comes back to
        // onActivityResult with request code 1.
        Intent myIntent = new Intent(Desktop.this, Menu.class);
        myIntent.putExtra(Desktop.ATTR_DESKTOP, this);
        startActivityForResult(myIntent, 1);
    }
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever the request code, adds a tab. The result intent must therefore
        // carry the subfile id, label and icon keys.
        if (resultCode == Activity.RESULT_OK) {
           addFrame(createSubfileViewIntent(data));
        }
    }



    /**
     * Opens the subfile - creates a new intent and adds a new tab to the desktop (tabhost).
     */
    public void openSubfile(SubfileOpen openInt) {
        Intent intent = createIntent(openInt, false);
        addFrame(intent);
    }
    
    /**
     * Opens the bound subfile - creates a new intent and adds a new tab to the desktop (tabhost).
     */
    public void openBoundSubfile(SubfileOpen openInt) {
        Intent intent = createIntent(openInt, true);
        addFrame(intent);
    }
    
    /**
     * bound chooses BoundSubfileView over SubfileView. Title and icon are resource names that
     * addFrame(Intent) resolves.
     */
    private Intent createIntent(SubfileOpen openInt, boolean bound) {
        String tabLabId = openInt.getTitle();
        String tabIconId = openInt.getIcon();
        
        Intent intent = new Intent(Desktop.this, bound ? BoundSubfileView.class : SubfileView.class);
        
        intent.putExtra(ATTR_SUBFILE_ID, openInt.getSubfileId());
        intent.putExtra(ATTR_TAB_LABEL_ID, tabLabId);
        intent.putExtra(ATTR_TAB_ICON_ID, tabIconId);
        intent.putExtra("selectionFilter", openInt.getSelectionExpression());
        intent.putExtra("userFilter", openInt.getUserExpression());
        intent.putExtra("parentBoundValues", openInt.getParentBoundValues());
        
        if (openInt.getInitProperties() != null) {
            // Init properties are put after the standard extras, so a property with the same key,
            // such as "subfileId", replaces it. Each value must be Serializable or the cast
            // throws.
            for (String key : (Set<String>) openInt.getInitProperties().keySet()) {
                intent.putExtra(key, (Serializable) openInt.getInitProperties().get(key));
            }
        }
        
        return intent;
    }
    
    /**
     * Null or unknown frame ids are ignored, and removing the only tab finishes the desktop. The
     * tab to select afterwards keeps position i if a tab still sits there, otherwise the new last
     * tab. Example: with ids [1,2,3], removing "3" (i=2) leaves two tabs and selects index 1.
     * Removing "1" (i=0) selects index 0, the former second tab.
     */
    public void removeFrame(String frameId) {
        if (frameId == null) {
            return;
        }
        if (tabIds.contains(frameId)) {
            if (tabIds.size() == 1) {
                // if we are removing the last tab, then we close the desktop
                finish();
                return;
            }
            int i = tabIds.indexOf(frameId);
            tabs.remove(i);
            // Removal by value hits the same entry as index i because frame ids are unique.
            tabIds.remove(frameId);
            tabSubfileIds.remove(i);
            tabHeaders.remove(i);

            int t = 0;
            if (tabIds.size() > i) {
                t = i;
            } else {
                t = i - 1;
            }
            TabHost host = getTabHost();
            host.setCurrentTab(0);
            // TabHost has no call to remove a single tab. All tabs are cleared and the remaining
            // specs re-added in list order, which keeps positions equal to list indices.
            host.clearAllTabs();
            for (TabHost.TabSpec t1 : tabs) {
                host.addTab(t1);
            }
            host.setCurrentTab(t);
            reinitTabs();
        }
    }

    public int getTabIndex(String subfileId) {
        // Returns -1 when the subfile has no tab, and the first index when several tabs show the
        // same subfile.
        if (tabSubfileIds == null)
            return -1;
        return tabSubfileIds.indexOf(subfileId);
    }
    
    public void setTabSelected(String subfileId) {
        int idx = tabSubfileIds.indexOf(subfileId);
        if (idx > -1) {
            TabHost host = getTabHost();
            host.setCurrentTab(idx);
        }
    }

    private void reinitTabs() {
        TabHost host = getTabHost();
        host.getTabWidget().setVisibility(host.getTabWidget().getChildCount() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * This is the last issued frame number, not the tab count. Example: after opening three tabs
     * and closing one, it is still 3.
     */
    public int getFrameIndex() {
        return frameIndex;
    }
    
    
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		// The platform search button and search text views are found by their internal resource
		// names via getIdentifier. The magnifier is replaced, and the hint becomes a one-space
		// span drawn as the search icon. Any exception, such as a view not found, is caught, and
		// the search view keeps its default look.
		try{
	   	MenuItem searchItem = menu.findItem(R.id.action_search);
	   	SearchView searchView = (SearchView) searchItem.getActionView();
	   	int id = this.getResources().getIdentifier ("android:id/search_button", null, null);
        ImageView magImage = (ImageView) searchView.findViewById(id);
        magImage.setImageResource(R.drawable.ic_action_search);
        
        SpannableStringBuilder ssb = new SpannableStringBuilder(" ");
        Drawable searchIcon = getResources().getDrawable(R.drawable.ic_action_search);
    		TextView searchTextView = (TextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));

        	// The span covers the single space, index 0 to 1, so only the icon shows as hint text.
        	ssb.setSpan(new ImageSpan(searchIcon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	searchTextView.setHint(ssb);
		}catch(Exception e){}
		
		return super.onPrepareOptionsMenu(menu);
	}

    
}
