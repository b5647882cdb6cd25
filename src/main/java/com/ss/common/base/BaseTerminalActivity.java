/*
 * Hosts one fragment chosen at runtime by class name from the "fragment" extra, inside a toolbar
 * layout styled by bit flags from the "theme" extra. launch and launchByName build those extras;
 * onCreate sets the layout, instantiates the fragment reflectively, wires the toolbar, then
 * applies the flags. A fragment implementing IMenu supplies a menu resource that
 * onPrepareOptionsMenu inflates, and option items other than Home are offered to the fragment
 * before the base class.
 */
package com.ss.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ss.common.R;

public class BaseTerminalActivity extends BaseActivity {

    /**
     * Fragment built from the intent; stays null if creating it failed.
     */
    protected Fragment fragment;
    protected Toolbar toolbar;
    /**
     * Menu resource taken from an IMenu fragment; 0 means there is no menu to inflate.
     */
    private int menuResId = 0;

    /**
     * Starts clsActivity explicitly, with NEW_TASK so a non-activity context can start it. The
     * entries in data are added last, so a "fragment" or "theme" key in it overwrites the values
     * set here.
     */
    public static void launch(Context context,
                              Class<? extends BaseTerminalActivity> clsActivity,
                              Class<? extends Fragment> clsFragment,
                              Bundle data,
                              int flags) {
        Intent intent = new Intent(context, clsActivity);
        intent.putExtra("fragment", clsFragment.getName());
        intent.putExtra("theme", flags);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null) intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * Resolves the activity through the implicit action instead of a class; unlike launch it sets
     * no NEW_TASK flag.
     */
    public static void launchByName(Context context, String clsFragment, Bundle data, int flags) {
        Intent intent = new Intent("com.ss.aris.terminal");
        intent.putExtra("fragment", clsFragment);
        intent.putExtra("theme", flags);
        if (data != null) intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * True only when every bit of flag is set in flags, and a zero flag never matches; e.g. flags
     * 4097 matches 4096 and 1 but not 16.
     */
    private boolean hasFlag(int flag, int flags) {
        return flag != 0 && (flags & flag) == flag;
    }

    /**
     * Replaces whatever sits in the placeholder without adding to the back stack.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.terminal_placeholder, fragment).commit();
    }

    /**
     * Shows the fragment over the current one; Back returns to the one below.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.terminal_placeholder, fragment)
                .addToBackStack(null).commit();
    }

    // applies the theme flags passed in the "theme" extra
    private void applyThemeFlags(int flags) {
        // Checks run in this order, so with bits 16 and 4096 both set the default theme is applied
        // before the transparent one.
        if (hasFlag(1048576, flags)) {
            hideToolbar();
        }
        if (hasFlag(256, flags)) {

        }
        if (hasFlag(16, flags)) {
            applyDefaultTheme();
        }
        if (hasFlag(4096, flags)) {
            applyTransparentTheme();
        }
        // Bit 1 applies the dim style again even if bit 16 already did so through
        // applyDefaultTheme.
        if (hasFlag(1, flags)) {
            applyDimStyle();
        }
    }

    private void applyTransparentTheme() {
        AppThemeHelper.applyTransparentTheme(this);
    }

    /**
     * The default theme always includes the dim style.
     */
    private void applyDefaultTheme() {
        AppThemeHelper.applyDefaultTheme(this);
        applyDimStyle();
    }

    /**
     * Instantiates the named class through its no-argument constructor and passes it all intent
     * extras as arguments. The three reflection failures are only printed, leaving fragment null
     * and menuResId 0.
     */
    private void initFragment() {
        Intent intent = getIntent();
        String fragmentName = getFragmentName(intent);
        try {
            Fragment fragment = (Fragment) Class.forName(fragmentName).newInstance();
            fragment.setArguments(intent.getExtras());
            showFragment(fragment);
            this.fragment = fragment;
            // The menu id is read once here and used later by onPrepareOptionsMenu.
            if (fragment instanceof IMenu) {
                menuResId = ((IMenu) fragment).getMenuId();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses can override this to choose the fragment another way.
     */
    protected String getFragmentName(Intent intent) {
        return intent.getStringExtra("fragment");
    }


    protected void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Gives the toolbar the dim transparent color and removes the padding of the fragment
     * container.
     */
    protected void applyDimStyle() {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.dim_transparent));
        View view = findViewById(R.id.terminal_placeholder);
        if (view != null) {
            view.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra the flags are 0, which matches no flag.
        int flags = getIntent().getIntExtra("theme", 0);
        setContentView(R.layout.activity_terminal);

        initFragment();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Runs last because hideToolbar and applyDimStyle need the toolbar assigned above.
        applyThemeFlags(flags);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home button closes the activity instead of reaching the fragment.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        if (fragment.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared on each call so inflating again does not duplicate items.
        menu.clear();

        // With no menu id the base behavior runs on the emptied menu.
        if (menuResId == 0) {
            return super.onPrepareOptionsMenu(menu);
        }

        getMenuInflater().inflate(menuResId, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
